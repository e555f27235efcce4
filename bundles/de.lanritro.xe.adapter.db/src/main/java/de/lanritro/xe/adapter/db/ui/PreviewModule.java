/*
 * Builds the preview section of the database reader editor and runs two previews of the adapter's
 * result: as raw XML and as an HTML table. Each preview runs as a background Job that has the
 * adapter generate its XML into an in-memory buffer and writes a file to the shared temp folder.
 * That Job then schedules a UIJob that opens the browser view on the file's URL. Both actions are
 * created in init, ahead of the superclass, and the same instances are placed on the section
 * toolbar, the form toolbar and the FormText hyperlinks. A pair of radios and a spinner write the
 * preview row limit back to the adapter, with 0 stored when all rows is chosen.
 */
package de.lanritro.xe.adapter.db.ui;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.db.DBReaderAdapter;
import de.lanritro.xe.adapter.db.DriverClassNotFoundException;
import de.lanritro.xe.adapter.db.TableData;
import de.lanritro.xe.adapter.db.msg.Messages;
import de.lanritro.xe.adapter.ui.AdapterEditor;
import de.lanritro.xe.views.XEBrowserView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.SQLException;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.progress.UIJob;

/**
 * Typed on DBReaderAdapter, so getAdapter() gives the reader with its selected table, columns, SQL
 * and limit.
 */
public class PreviewModule extends DatabaseAdapterModule<DBReaderAdapter> {

	
	/**
	 * Shared action instances: each is added to two toolbars and also run from a hyperlink, so
	 * every entry point does the same work.
	 */
	Action  previewTableAction;
	Action  previewXmlAction;
	
	/**
	 * Shows the result as an HTML table by running the buffered XML through an XSL stylesheet.
	 */
	private class PreviewTableAction extends Action {
		protected PreviewTableAction() {
			setImageDescriptor(CommonIcon.TABLE.getImageDescriptor());
			setText(Messages.DatabaseReadEditor_table);
			setToolTipText(Messages.DatabaseSectionFactory_table_preview);
		}

		@Override
		public void run() {
			
			// The query and the transform run off the UI thread; only the browser display is
			// handed back to it through a UIJob.
			new Job(Messages.PreviewModule_preview_result) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					FileOutputStream os = null;
					InputStream is = null;
					DBReaderAdapter adapter = PreviewModule.this.getAdapter();
					try {
						is = getResultSet();
						// The selection only matters in table mode; when a free query string is
						// used the check is skipped.
						if (!adapter.isUseQueryString()) {
							TableData selectedTable = adapter
									.getSelectedTable();
							int selectedColumnsSize = adapter
									.getSelectedColumns().size();
							if (selectedTable == null
									|| selectedColumnsSize == 0) {
								CommonActivator
										.openError(
												XSLEasy.getActiveWorkbenchShell(),
												Messages.PreviewModule_preview_error,
												Messages.PreviewModule_table_or_column_has_no_selection);
								// Returns OK rather than an error status, so the dialog above is
								// the only feedback the user gets.
								return Status.OK_STATUS;
							}
						}

						// Fixed file name, so every table preview overwrites the previous one in
						// the shared temp folder.
						File docTmp = new File(CommonActivator.TMP_FILE,
								"dbAdapterTmp.html"); //$NON-NLS-1$
						// transform closes is but leaves os open; os is closed in the finally
						// block below.
						os = new FileOutputStream(docTmp);

						//transform to html table
						transform(is, "/data/Xml2HtmlTable.xsl", os); //$NON-NLS-1$

						// docTmp is captured by the anonymous UIJob, which runs later on the UI
						// thread; transform has already flushed os by then.
						new UIJob(Messages.PreviewModule_view_result) {

							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								// The cast assumes the view shown under this id is an
								// XEBrowserView, otherwise a ClassCastException is thrown here.
								XEBrowserView browser = (XEBrowserView) CommonActivator
										.showView(
												"de.lanritro.xe.views.xebrowser", //$NON-NLS-1$
												XEBrowserView.NAME);
								try {
									// The temp file is turned into a file URL string for the
									// browser widget.
									browser.getBrowser()
											.setUrl(
													docTmp.toURI()
															.toURL()
															.toString());
								} catch (MalformedURLException e) {
									CommonActivator.openError(CommonActivator
											.getActiveWorkbenchShell(),
											Messages.PreviewModule_preview_error, e
													.getMessage());
									XSLEasy.logException(e);
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					} catch (DriverClassNotFoundException e) {
						// Driver errors get a hint appended to the driver's own message and,
						// unlike the other failures, are not logged.
						CommonActivator
								.openError(CommonActivator
										.getActiveWorkbenchShell(),
										Messages.PreviewModule_driver_not_found, e.getMessage()
												+ Messages.Module_make_sure_correct_driver_available);
					} catch (SQLException e) {
						// The SQL that was used is shown before the database message, so the user
						// can see which query failed.
						CommonActivator
								.openError(CommonActivator
										.getActiveWorkbenchShell(),
										Messages.PreviewModule_sql_error,
										Messages.PreviewModule_query_used
												+ adapter.getSql()
												+ "\n\n" //$NON-NLS-1$
												+ e.getMessage());
						XSLEasy.logException(e);
					} catch (Exception e) {
						// Catches any other failure, including a TransformerException thrown by
						// transform.
						CommonActivator.openError(
								CommonActivator.getActiveWorkbenchShell(),
								Messages.PreviewModule_preview_error, e.getMessage());
						XSLEasy.logException(e);
					} finally {
						// Only os is closed here; is has been closed by transform, or is an
						// in-memory stream on the early return.
						Utils.closeStream(os);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * Shows the result as XML: the buffered stream is parsed with dom4j and written out again to a
	 * temp file.
	 */
	private class PreviewXmlAction extends Action {
		protected PreviewXmlAction() {
			setImageDescriptor(CommonIcon.XML_ICON_TINY
					.getImageDescriptor());
			setText(Messages.DatabaseReadEditor_xml);
			setToolTipText(Messages.DatabaseSectionFactory_xml_preview);
		}

		@Override
		public void run() {
			new Job(Messages.PreviewModule_preview_result) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					FileOutputStream os = null;
					XMLWriter xmlWriter = null;
					InputStream is = null;
					DBReaderAdapter adapter = PreviewModule.this.getAdapter();
					try {
						is = getResultSet();
						if (!adapter.isUseQueryString()) {
							TableData selectedTable = adapter
									.getSelectedTable();
							int selectedColumnsSize = adapter
									.getSelectedColumns().size();
							if (selectedTable == null
									|| selectedColumnsSize == 0) {
								CommonActivator
										.openError(
												XSLEasy.getActiveWorkbenchShell(),
												Messages.PreviewModule_preview_error,
												Messages.PreviewModule_table_or_column_has_no_selection);
								return Status.OK_STATUS;
							}
						}

						// A parse failure of the generated XML ends up in the generic Exception
						// handler below.
						Document doc = new SAXReader()
								.read(is);

						// Uses a .xml name distinct from the table preview, so the two previews do
						// not overwrite each other.
						File docTmp = new File(CommonActivator.TMP_FILE,
								"dbAdapterTmp.xml"); //$NON-NLS-1$
						os = new FileOutputStream(docTmp);
						xmlWriter = new XMLWriter(os);
						xmlWriter.write(doc);
						new UIJob(Messages.PreviewModule_view_result) {

							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								XEBrowserView browser = (XEBrowserView) CommonActivator
										.showView(
												"de.lanritro.xe.views.xebrowser", //$NON-NLS-1$
												XEBrowserView.NAME);
								try {
									browser.getBrowser()
											.setUrl(
													docTmp.toURI()
															.toURL()
															.toString());
								} catch (MalformedURLException e) {
									CommonActivator.openError(
											XSLEasy.getActiveWorkbenchShell(),
											Messages.PreviewModule_preview_error, e
													.getMessage());
									XSLEasy.logException(e);
								}
								return Status.OK_STATUS;
							}
						}.schedule();

					} catch (DriverClassNotFoundException e) {
						CommonActivator
								.openError(CommonActivator
										.getActiveWorkbenchShell(),
										Messages.PreviewModule_driver_not_found, e.getMessage()
												+ Messages.Module_make_sure_correct_driver_available);
					} catch (SQLException e) {
						CommonActivator
								.openError(XSLEasy.getActiveWorkbenchShell(),
										Messages.PreviewModule_sql_error,
										Messages.PreviewModule_query_used + adapter
												.getSql()
												+ "\n\n" //$NON-NLS-1$
												+ e.getMessage());
						XSLEasy.logException(e);
					} catch (IOException e) {
						// Reached when the file cannot be opened or written; the user sees a fixed
						// message and the cause goes only to the log.
						CommonActivator
								.openError(
										XSLEasy.getActiveWorkbenchShell(),
										Messages.DatabaseSectionFactory_temporary_saving_error,
										Messages.DatabaseSectionFactory_could_not_write_xml);
						XSLEasy.logException(e);
					} catch (Exception e) {
						CommonActivator.openError(
								XSLEasy.getActiveWorkbenchShell(),
								Messages.PreviewModule_preview_error, e.getMessage());
						XSLEasy.logException(e);
					} finally {
						// The writer is closed before os; is is closed here because this path,
						// unlike the table preview, never passes it to transform.
						Utils.closeXMLWriter(xmlWriter);
						Utils.closeStream(is);
						Utils.closeStream(os);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	
	/**
	 * All arguments go straight to the superclass; the actions are built later, in init.
	 */
	public PreviewModule(DBReaderAdapter adapter, FormToolkit toolkit, ScrolledForm form,  AdapterEditor adapterEditor, int style) {
		super(adapter, toolkit, form, adapterEditor, style);
	}
	
	/**
	 * Adds the same two actions to the editor form's own toolbar; update(true) forces the toolbar
	 * to rebuild so the new items appear.
	 */
	public void contributeToFormToolBar() {
		getForm().getToolBarManager().add(previewXmlAction);
		getForm().getToolBarManager().add(previewTableAction);
		
		getForm().getToolBarManager().update(true);
	}
	
	/**
	 * Creates a Composite for the hyperlinks belonging to this section.
	 * 
	 * @param parent
	 *            the parent object
	 */
	private void createPreviewHyperlinksComposite(Composite parent) {
		Composite previewHyperlinksComposite = getToolkit().createComposite(
				parent);
		GridLayout gridLayout = new GridLayout();
		previewHyperlinksComposite.setLayout(gridLayout);
		GridData gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		previewHyperlinksComposite.setLayoutData(gd);
		// ------------ add hyperlinks ----------------
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		FormText previewText = getToolkit().createFormText(
				previewHyperlinksComposite, true);
		// Markup is parsed as tags and URLs are expanded; the hrefs compared in the listener below
		// and the image keys set next must match the markup in this message.
		previewText.setText(
				Messages.DatabaseReadEditor_you_can_show_result_in_different_ways, true,
				true);
		previewText.setLayoutData(gd);
		// Images are registered under each action's display text, so the markup refers to them by
		// those keys.
		previewText.setImage(previewXmlAction.getText(), CommonIcon.XML_ICON_TINY.getImage());
		previewText.setImage(previewTableAction.getText(), CommonIcon.TABLE.getImage());

		previewText.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Any href other than the two known ones is ignored; running the action is what
				// starts the background job.
				Object href = e.getHref();
				if (href.equals(Messages.DatabaseReadEditor_xmlPreview)) {
					previewXmlAction.run();
				} else if (href.equals(Messages.DatabaseReadEditor_tablePreview)) {
					previewTableAction.run();
				}
			}
		});

	}

	/**
	 * Creates the preview section.
	 * 
	 * @param style
	 *            the style
	 * @return The created section
	 */
	private Section createPreviewSection(int style) {
		// TableWrapData means the form body is laid out with TableWrapLayout; the section fills
		// and grabs the full width.
		Section previewSection = getToolkit().createSection(getForm().getBody(), style);
		previewSection.setText(Messages.PreviewModule_preview);
		previewSection.setDescription(
				Messages.DatabaseReadEditor_description_of_this_section);

		TableWrapData td = new TableWrapData();
		td.align = TableWrapData.FILL;
		td.grabHorizontal = true;
		previewSection.setLayoutData(td);

		previewSection.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Reflow lets the scrolled form recompute its size after the section expands or
				// collapses.
				getForm().reflow(false);
			}
		});
		return previewSection;
	}

	/**
	 * Creates the row selection composite.
	 * 
	 * @param parent
	 *            the SWT parent object
	 */
	private void createRowSelectionComposite(Composite parent) {
		// Keys under which SWTBot tests find these widgets.
		final String SWTBOT_ROWLIMIT_BUTTON_ID = "de.lanritro.xe.adapter.db.limitedRowsRadio"; //$NON-NLS-1$

		final String SWTBOT_ALLROWS_BUTTON_ID = "de.lanritro.xe.adapter.db.allRowsRadio"; //$NON-NLS-1$

		final String SWTBOT_ROWLIMIT_SPINNER_ID = "de.lanritro.xe.adapter.db.spinner"; //$NON-NLS-1$

		final Spinner spinner;

		Composite rowSelectionComposite = getToolkit().createComposite(parent);
		GridLayout gridLayout = new GridLayout(2, false);
		rowSelectionComposite.setLayout(gridLayout);

		Label rowsLabel = getToolkit().createLabel(rowSelectionComposite,
				Messages.PreviewModule_rows_on_preview);
		rowsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		// A stored limit of 0 is read as all rows; any other value selects the limited radio and
		// seeds the spinner.
		int storedLimit = getAdapter().getLimit();

		final Button limitedRowsRadio = getToolkit().createButton(
				rowSelectionComposite, Messages.DatabaseReadEditor_limited_rows, SWT.RADIO);
		limitedRowsRadio.setData("org.eclipse.swtbot.widget.key", SWTBOT_ROWLIMIT_BUTTON_ID); //$NON-NLS-1$
		limitedRowsRadio.setSelection(storedLimit == 0 ? false : true);

		spinner = new Spinner(rowSelectionComposite, SWT.BORDER);
		spinner.setData("org.eclipse.swtbot.widget.key" , SWTBOT_ROWLIMIT_SPINNER_ID); //$NON-NLS-1$
		spinner.setEnabled(limitedRowsRadio.getSelection());
		spinner.setMinimum(1);
		spinner.setMaximum(50);
		// Example: a stored 0 gives all rows selected and a disabled spinner showing 10; a stored
		// 25 gives limited selected with 25 shown. The minimum and maximum are set first, so the
		// spinner bounds the shown value to 1 to 50.
		spinner.setSelection(storedLimit == 0 ? 10 : storedLimit);
		spinner.setIncrement(1);
		spinner.setPageIncrement(5);
		spinner.pack();

		// adapt gives the plain SWT spinner the toolkit's form look, since it was not created
		// through the toolkit.
		getToolkit().adapt(spinner);

		final Button allRowsRadio = getToolkit().createButton(
				rowSelectionComposite, Messages.DatabaseReadEditor_all_rows, SWT.RADIO);
		allRowsRadio.setData("org.eclipse.swtbot.widget.key", SWTBOT_ALLROWS_BUTTON_ID); //$NON-NLS-1$
		allRowsRadio.setSelection(storedLimit == 0 ? true : false);

		// Shared by both radios: it enables the spinner only when limited is chosen, then stores
		// the spinner value, or 0 for all rows. Switching to all rows writes 0, and switching back
		// writes the spinner's current number, e.g. 10.
		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				spinner.setEnabled(limitedRowsRadio.getSelection());
				try {

					// The text is parsed rather than read with getSelection, so an empty or partly
					// typed value throws; the error is logged and the adapter keeps its previous
					// limit.
					int limit = Integer.parseInt(spinner.getText());
					getAdapter()
							.setLimit(spinner.isEnabled() ? limit : 0);
					markDirty();
				} catch (NumberFormatException ex) {
					CommonActivator.logException(ex);
				}
			}
		};

		// Fires on every edit of the spinner text; while the spinner is disabled it writes 0, so
		// it cannot override the all-rows choice.
		spinner.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				try {

					int limit = Integer.parseInt(spinner.getText());
					getAdapter()
							.setLimit(spinner.isEnabled() ? limit : 0);
					markDirty();
				} catch (NumberFormatException ex) {
					CommonActivator.logException(ex);
				}
			}
		});

		limitedRowsRadio.addSelectionListener(listener);
		allRowsRadio.addSelectionListener(listener);
	}

	/**
	 * Create the result section with all widgets.
	 * 
	 * @param style
	 *            the style of the section
	 * @return the section
	 */
	@Override
	protected Section createSection(int style) {
		
		// The section is built first; its client composite has two columns, filled side by side by
		// the row controls and the hyperlink area.
		Section previewSection = createPreviewSection(style);

		Composite resultSectionComposite = getToolkit().createComposite(
				previewSection);
		GridLayout sectionLayout = new GridLayout(2, false);
		resultSectionComposite.setLayout(sectionLayout);
		previewSection.setClient(resultSectionComposite);

		createRowSelectionComposite(resultSectionComposite);
		createPreviewHyperlinksComposite(resultSectionComposite);
		// The toolbar uses the actions created in init, so init must have run before this.
		createToolBar(previewSection);

		return previewSection;
	}
	
	@Override
	protected void createToolBar(Section section) {
		// The preview actions are appended after whatever the superclass puts on the toolbar.
		super.createToolBar(section);
		getToolBarManager().add(previewXmlAction);
		getToolBarManager().add(previewTableAction);
		getToolBarManager().update(true);
		
	}

	/**
	 * The whole result is held in memory: generatePreview writes the XML into out, and the bytes
	 * are wrapped in a fresh stream that the caller reads after the adapter is done. Any failure
	 * from generatePreview, such as SQLException or DriverClassNotFoundException, reaches the
	 * caller unchanged.
	 */
	InputStream getResultSet() throws Exception {
		// buffer the generated preview in memory and hand it out as a new stream
		ByteArrayOutputStream out = new ByteArrayOutputStream(0);

		getAdapter().generatePreview(out);

		byte[] data = out.toByteArray();
		return new ByteArrayInputStream(data);
	}
	
	@Override
	protected void init() {
		// The actions must exist before createSection, createToolBar or contributeToFormToolBar
		// read them, so they are created ahead of super.init().
		previewXmlAction = new PreviewXmlAction();
		previewTableAction = new PreviewTableAction();
		super.init();
	}

	/**
	 * The stylesheet is loaded from the classpath relative to this class. Both input streams are
	 * closed here, but out is left open for the caller. A failed transform reaches the caller.
	 */
	void transform(InputStream xmlInput,  String xsltFile, OutputStream out) throws TransformerException {
		// A leading slash makes the path absolute from the classpath root of this class's loader.
		InputStream xslStream = getClass().getResourceAsStream(xsltFile);
		Source xmlSource = new StreamSource(xmlInput);
		Source xsltSource = new StreamSource(xslStream);
		// A new factory and transformer are made on every call; nothing is cached between
		// previews.
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = factory.newTransformer(xsltSource);
			transformer.transform(xmlSource, new StreamResult(out));
			// An IOException can only come from this flush; it is logged and swallowed, while a
			// TransformerException propagates to the caller.
			out.flush();
		} catch (IOException e) {
			CommonActivator.logException(e);
		} finally {
			Utils.closeStream(xmlInput);
			Utils.closeStream(xslStream);
		}

	}


}
