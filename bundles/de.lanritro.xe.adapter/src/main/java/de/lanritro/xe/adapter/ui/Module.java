/*
 * Base class for form sections that edit one adapter inside an AdapterEditor. The constructor
 * stores the adapter, toolkit and form, then calls init, which refreshes the form toolbar. It then
 * calls the subclass's createSection with the button flags, so createSection runs before any
 * subclass field initializers. Helper methods create labels, text fields and buttons styled by the
 * toolkit. markDirty forwards edits to the owning editor.
 */
package de.lanritro.xe.adapter.ui;

import de.lanritro.xe.adapter.Adapter;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class Module<A extends Adapter> {

	A adapter;
	private AdapterEditor adapterEditor;
	ScrolledForm form;

	ToolBarManager toolBarManager;
	FormToolkit toolkit;

	protected Module(A adapter, FormToolkit toolkit, ScrolledForm form, AdapterEditor adapterEditor, int buttons) {
		setAdapter(adapter);
		setToolkit(toolkit);
		setForm(form);
		this.adapterEditor = adapterEditor;
		// Subclasses that override init are also called from within this constructor.
		init();
		createSection(buttons);
	}

	protected void contributeToFormToolBar() {
		getForm().getToolBarManager().update(true);
	}

	protected Button createButton(Composite parent, String label) {
		// Fills its cell horizontally, sits at the top, and claims no extra space.
		Button button = getToolkit().createButton(parent, label, SWT.PUSH);
		GridData buttonData = new GridData(SWT.FILL, SWT.TOP,
				false, false);
		button.setLayoutData(buttonData);
		return button;
	}

	protected Label createLabel(Composite parent, String label) {
		return getToolkit().createLabel(parent, label);
	}

	protected abstract Section createSection(int buttons);

	protected Text createTextWithLabel(Composite parent, int style, Object layoutData, String label) {
		createLabel(parent, label);
		// SWT.BORDER is always added to the caller's style, and the field starts empty.
		Text text = getToolkit().createText(parent, "", style | SWT.BORDER); //$NON-NLS-1$
		text.setLayoutData(layoutData);
		return text;
	}

	protected void createToolBar(Section section) {
		setToolBarManager(new ToolBarManager(SWT.FLAT));
		ToolBar toolbar = getToolBarManager().createControl(section);
		// Uses the current display, so this must be called on the UI thread.
		final Cursor handCursor = new Cursor(Display.getCurrent(),
				SWT.CURSOR_HAND);
		toolbar.setCursor(handCursor);
		// Cursor needs to be explicitly disposed
		toolbar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if ((handCursor != null) && (handCursor.isDisposed() == false)) {
					handCursor.dispose();
				}
			}
		});
		// Places the toolbar in the section header beside its title.
		section.setTextClient(toolbar);
	}

	protected A getAdapter() {
		return adapter;
	}

	protected ScrolledForm getForm() {
		return form;
	}

	protected ToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	protected FormToolkit getToolkit() {
		return toolkit;
	}

	protected void init(){
		// Forces the form's toolbar manager to rebuild its controls.
		contributeToFormToolBar();
	}

	protected void markDirty() {
		adapterEditor.markDirty();
	}

	protected void setAdapter(A adapter) {
		this.adapter = adapter;
	}

	protected void setForm(ScrolledForm form) {
		this.form = form;
	}

	protected void setToolBarManager(ToolBarManager toolBarManager) {
		this.toolBarManager = toolBarManager;
	}

	protected void setToolkit(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

}
