package de.lanritro.xe.actions;

import de.lanritro.common.lang.CommonMessages;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action for sending an email to support when user wants to report a bug 
 */
public class ReportBug implements IWorkbenchWindowActionDelegate 
{
	private static final String OS_VERSION="os.version";
	private static final String OS_NAME="os.name";

	/**
	 * A percent-encoded line feed, so each line of platform info stays on its own line once the
	 * mailto URI is decoded.
	 */
	private static final String NEXT_LINE    = "%0A";
	private static final String MAILTO	   = "mailto:";
	private static final String SUBJECT    = "?subject=";
	private static final String BODY       = "&body=";
	
	private String message;

	/**
	 * Constructor
	 */
	public ReportBug()
	{};

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(final IAction action)
	{
		// Program.launch passes the mailto URI to the operating system, which opens the default
		// mail client with the subject and a body holding the platform info.
		Program.launch(MAILTO + "support@vendor.example" + SUBJECT + "Report Error / Bug" + BODY + getPlatformInfo());
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * Sets the message.
	 *
	 * @param message the new message
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, final ISelection selection){}	

	/**
	 * Returns the current platform information.
	 *
	 * @return string containing the platform information
	 */
	private String getPlatformInfo()
	{
		// The initial capacity of 250 characters is only a starting size; the buffer grows if the
		// text is longer.
		StringWriter   stringWriter = new StringWriter( 250 );
		PrintWriter    writer       = new PrintWriter( stringWriter );

		// Every line, including the last, ends with the encoded line feed.
		writer.print(CommonMessages.MainPreferencePage_Product + ": " + CommonMessages.Editor_Name_Long + NEXT_LINE);
		// Reads the Bundle-Version manifest header of the de.lanritro.xe bundle; a missing header
		// appears as "null".
		writer.print(CommonMessages.MainPreferencePage_ProductVersion + ": " + Platform.getBundle("de.lanritro.xe").getHeaders().get("Bundle-Version") + NEXT_LINE);
		writer.print(CommonMessages.MainPreferencePage_OSName + ": " + System.getProperty(OS_NAME) + NEXT_LINE);
		writer.print(CommonMessages.MainPreferencePage_OSArchitecture + ": " + Platform.getOSArch() + NEXT_LINE);
		writer.print(CommonMessages.MainPreferencePage_OSVersion + ": " + System.getProperty(OS_VERSION) + NEXT_LINE);

		return stringWriter.toString();
	}
}
