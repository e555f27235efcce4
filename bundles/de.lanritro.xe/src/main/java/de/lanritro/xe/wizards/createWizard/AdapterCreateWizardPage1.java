/*
 * Lets the user choose one adapter from the list AdapterFactoryEclipse returns, shown in a
 * read-only combo and in a tree, and shows the chosen adapter's name and description below them.
 * The two controls stay in step. Picking in the combo sets the tree's selection. The tree's
 * listener then stores the AdapterInfo in the wizard, updates the combo text and refreshes the
 * description. The page is complete only while something is selected in the tree, and showing this
 * page again marks page 2 incomplete.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.AdapterInfo;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the <code>AdapterCreateWizard</code>
 *
 * @see de.lanritro.xe.wizards.createWizard.AdapterCreateWizard
 */
public class AdapterCreateWizardPage1 extends WizardPage {
	private AdapterContentProvider contentProvider;
	AdapterCreateWizard createWizard;
	private AdapterLabelProvider labelProvider;
	private Text parameterDescription;
	private Text parameterName;
	Combo adapterCombo;
	TreeViewer viewer;

	/**
	 * Loaded once per page. The combo items, the tree input and the combo index lookups all use
	 * this list, so its order must stay fixed.
	 */
	final List<AdapterInfo> adapterInfoList;

	public AdapterCreateWizardPage1(String pageName, String description) {
		super(pageName);
		setTitle(pageName);
		setDescription(description);
		adapterInfoList = new AdapterFactoryEclipse().getAvailableAdapters();
	}

	public void createControl(Composite parent) {

		labelProvider = new AdapterLabelProvider();
		contentProvider = new AdapterContentProvider();

		createWizard = (AdapterCreateWizard) getWizard();
		Composite container = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);

		Label adapterLabel = new Label(container, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		adapterLabel.setLayoutData(gd);
		adapterLabel.setText(CommonMessages.AdapterCreateWizardPage_adapterLabel + ":");

		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION;
		adapterCombo = new Combo(container, SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		adapterCombo.setLayoutData(gd);
		adapterCombo.setData(adapterInfoList);
		adapterCombo.setVisibleItemCount(12);
		adapterCombo.setItems(getAdapterNames());

		viewer = new TreeViewer(container, style);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 500;
		gd.heightHint = 250;
		viewer.getControl().setLayoutData(gd);

		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(adapterInfoList);

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// If the selection is cleared or is a non-AdapterInfo element from the content
				// provider, the page becomes incomplete. The wizard keeps whatever adapter info it
				// last stored.
				TreeSelection selection = (TreeSelection) event.getSelection();
				Object first = selection.getFirstElement();
				boolean updateFlag = first instanceof AdapterInfo;
				setPageComplete(updateFlag);
				if (updateFlag) {
					AdapterInfo adapterInfo = (AdapterInfo) first;
					createWizard.setAdapterInfo(adapterInfo);

					adapterCombo.setText(adapterInfo.getDisplayName());
					updateDescription(adapterInfo);
				}
			}
		});

		adapterCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);

			}

			public void widgetSelected(SelectionEvent e) {
				// Combo items were built from adapterInfoList in the same order, so the combo
				// index is also the list index, e.g. index 2 is adapterInfoList.get(2).
				AdapterInfo selectedAdapter = adapterInfoList.get(adapterCombo.getSelectionIndex());
				// setSelection on the viewer fires its selection listeners, so the tree listener
				// above also stores this adapter in the wizard and sets page completion.
				viewer.setSelection(new StructuredSelection(selectedAdapter));
				updateDescription(selectedAdapter);
			}
		});

		viewer.expandAll();
		// Preselects the first name. Combo.select ignores out-of-range indices, so an empty list
		// leaves the combo empty.
		adapterCombo.select(0);
		createDescriptionGroup(container);
		setControl(container);
	}

	private String[] getAdapterNames() {
		String[] adapterNames = new String[adapterInfoList.size()];
		// Index i of the returned array matches index i of adapterInfoList, which the combo
		// listener relies on.
		for (int i = 0; i < adapterInfoList.size(); i++)
			adapterNames[i] = adapterInfoList.get(i).getDisplayName();
		return adapterNames;
	}

	private void createDescriptionGroup(Composite composite) {
		Group container = new Group(composite, SWT.NONE);

		container.setText(CommonMessages.DESCRIPTION);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		parameterName = new Text(container, SWT.READ_ONLY);
		parameterName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Uses the current font's face at size 10, bold, for the adapter name.
		parameterName.setFont(CommonActivator.initFont(parameterName.getFont().getFontData()[0].getName(), 10, SWT.BOLD));

		parameterDescription = new Text(container, SWT.READ_ONLY | SWT.WRAP);
		parameterDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Sets the <code>PageVisisble</code> flag.
	 *
	 * @param visible
	 *            the <code>PageVisisble</code> flag.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible == true) {
			// Looks up page 2 by its page name, which equals AdapterCreateWizardPage2.PAGE_ID.
			// Marking it incomplete keeps Finish disabled until page 2 is shown again and
			// revalidates.
			WizardPage page2 = (WizardPage) createWizard.getPage("adapterCreateWizardPage2");
			if (page2 != null) {
				page2.setPageComplete(false);
			}
			// Unlike the tree listener, any non-empty selection counts here, not only an
			// AdapterInfo.
			setPageComplete(viewer.getSelection() != null && !viewer.getSelection().isEmpty());
		}
		super.setVisible(visible);

	}

	void updateDescription(AdapterInfo adapterInfo) {
		String name = adapterInfo.getDisplayName();
		String description = adapterInfo.getDescription();
		parameterName.setText(name);
		// SWT Text rejects a null string, so a missing description shows as empty.
		parameterDescription.setText(description != null ? description : "");

	}
}
