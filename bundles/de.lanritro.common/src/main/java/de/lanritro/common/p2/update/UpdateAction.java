/*
 * Runs a p2 update check in a background user job. The job borrows the provisioning agent service,
 * resolves an UpdateOperation for the running profile and leads the user through modal dialogs,
 * which open shows on the UI thread. The agent is released when update returns. A restart is
 * queued only after an install that did not fail or get cancelled, and only if the user agrees to
 * it.
 */
package de.lanritro.common.p2.update;

import de.lanritro.common.CommonActivator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Help &gt; Update: checks the repositories of the running installation for updates with p2,
 * installs them when the user agrees and reports the outcome.
 */
public class UpdateAction extends Action {

	public static final String ID = "de.lanritro.common.p2.update.UpdateAction";

	private static final String TITLE = "Update";

	private final Image image;

	/**
	 * @param image the icon of the action's dialogs
	 */
	public UpdateAction(Image image) {
		super("&Update...");
		this.image = image;
		setId(ID);
		setToolTipText("Check for updates");
	}

	@Override
	public void run() {
		Job job = new Job("Checking for updates") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				BundleContext context = CommonActivator.getDefault().getBundle().getBundleContext();
				ServiceReference<IProvisioningAgent> reference = context.getServiceReference(IProvisioningAgent.class);
				// When no agent is registered, agent stays null and update then reports that there
				// is no profile.
				IProvisioningAgent agent = reference == null ? null : context.getService(reference);
				try {
					update(agent, monitor);
				} finally {
					// Only a service that was actually obtained is released, and the finally block
					// releases it even when update throws.
					if (agent != null) {
						context.ungetService(reference);
					}
				}
				// Each outcome has already been shown in a dialog, so the job itself always
				// reports OK.
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	private void update(IProvisioningAgent agent, IProgressMonitor monitor) {
		IProfileRegistry registry = agent == null ? null : (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		// A missing agent, a missing profile registry and a missing SELF profile all end here,
		// before any operation is built.
		if (registry == null || registry.getProfile(IProfileRegistry.SELF) == null) {
			open(MessageDialog.INFORMATION, "This installation has no p2 profile, so there is nothing to update.");
			return;
		}
		UpdateOperation operation = new UpdateOperation(new ProvisioningSession(agent));
		IStatus status = operation.resolveModal(monitor);
		// The nothing-to-update code is tested before the severities, so this case gets its own
		// message.
		if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			open(MessageDialog.INFORMATION, "No updates were found.");
		} else if (status.getSeverity() == IStatus.CANCEL) {
			// A cancelled resolution ends quietly, with no dialog.
			return;
		} else if (status.getSeverity() == IStatus.ERROR) {
			open(MessageDialog.ERROR, "Checking for updates failed: " + status.getMessage());
		} else if (open(MessageDialog.QUESTION, "Updates are available. Install them now?")) {
			ProvisioningJob job = operation.getProvisioningJob(monitor);
			// Without a provisioning job, the resolution result is used as the outcome of the
			// install.
			IStatus result = job == null ? operation.getResolutionResult() : job.runModal(monitor);
			if (result.getSeverity() == IStatus.ERROR) {
				open(MessageDialog.ERROR, "Installing the updates failed: " + result.getMessage());
			} else if (result.getSeverity() != IStatus.CANCEL
					&& open(MessageDialog.QUESTION, "The updates were installed. Restart now to apply them?")) {
				// The restart is queued with asyncExec, so it runs on the UI thread without this
				// job waiting for it.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						PlatformUI.getWorkbench().restart();
					}
				});
			}
		}
	}

	/**
	 * Opens a message dialog on the UI thread.
	 * @return true if the user pressed the first button (OK or Yes)
	 */
	private boolean open(final int kind, final String message) {
		final boolean[] result = new boolean[1];
		// update runs on the job's thread, so the dialog is built and opened on the UI thread and
		// the answer is handed back through the array.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				String[] buttons = kind == MessageDialog.QUESTION
						? new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }
						: new String[] { IDialogConstants.OK_LABEL };
				MessageDialog dialog = new MessageDialog(CommonActivator.getActiveWorkbenchShell(), TITLE, image, message, kind, 0, buttons);
				// Button 0 is OK or Yes; pressing No, or closing the dialog without pressing a
				// button, gives false.
				result[0] = dialog.open() == 0;
			}
		});
		return result[0];
	}
}
