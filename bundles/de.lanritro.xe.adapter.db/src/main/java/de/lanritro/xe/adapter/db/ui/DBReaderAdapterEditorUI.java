/*
 * Editor page for the database reader adapter. init creates the adapter from the stored XML
 * element and must run before createUI, which passes that adapter and the editor to the
 * connection, SQL and preview modules it builds on a scrolled form. The SQL module is registered
 * to hear connection test outcomes from the connection module. save writes the adapter's current
 * configuration back into the same element.
 */
package de.lanritro.xe.adapter.db.ui;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.actions.HelpAction;
import de.lanritro.xe.adapter.db.DBReaderAdapter;
import de.lanritro.xe.adapter.db.msg.Messages;
import de.lanritro.xe.adapter.ui.AdapterEditor;
import de.lanritro.xe.adapter.ui.AdapterEditorUI;

import org.dom4j.Element;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class DBReaderAdapterEditorUI implements AdapterEditorUI {

    private FormToolkit      toolkit;
    private ScrolledForm     form;
    private Element          adapterElement;
    private DBReaderAdapter  adapter;
    private AdapterEditor    adapterEditor;

    private ConnectionModule con;
    private SQLModule        sql;
    
    /**
     * Help page opened from the form's global toolbar.
     */
    private final HelpAction helpAction = new HelpAction("/de.lanritro.xe.help/dbreader-adapter-editor.html");

    public DBReaderAdapterEditorUI() {
    }
    

    public void createUI(Composite parent) {

        this.toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        // The toolkit's colours are released with the form.
        form.addDisposeListener(e -> toolkit.dispose());
        form.setText(Messages.DatabaseReadEditor_db_read_adapter);
        form.setImage(CommonIcon.FUNC_ADPTR_ICON_SMALL.getImage());
        TableWrapLayout layout = new TableWrapLayout();
        layout.leftMargin=10;
        layout.rightMargin=10;
        form.getBody().setLayout(layout);
    
        // The connection and preview sections get a twistie and start expanded; the SQL section
        // has no twistie, so it stays open.
        con = new ConnectionModule(adapter, toolkit, form, adapterEditor, Section.DESCRIPTION|Section.TITLE_BAR|
                Section.TWISTIE|Section.EXPANDED);

        sql = new SQLModule(adapter, toolkit, form, adapterEditor, Section.DESCRIPTION|Section.TITLE_BAR);

        // Only constructed here; no reference to the preview module is kept.
        new PreviewModule(adapter, toolkit, form, adapterEditor, Section.DESCRIPTION|Section.TITLE_BAR|
                Section.TWISTIE|Section.EXPANDED);

        

        // Global buttons
        form.getToolBarManager().add(helpAction);
        form.getToolBarManager().update(true);
        
        // Registered after all modules exist, so the SQL module hears every test run from the
        // connection section.
        con.registerConnectionTestEventListener(sql);
        CommonActivator.helpSystem.setHelp(parent,"de.lanritro.xe.help.help_DBReaderAdapterEditor");
    }

    public void init(Element root, AdapterEditor editor) throws CoreException {
        this.adapterEditor = editor;
        this.adapterElement = root;
        AdapterFactoryEclipse factory = new AdapterFactoryEclipse();
        // A failure to create the adapter reaches the editor, which then does not open.
        adapter = (DBReaderAdapter) factory.makeAdapter(root);
    }

    public Element save() {
        // The old children and text are removed first, so repeated saves do not pile up copies of
        // the configuration.
        adapterElement.clearContent();
        adapter.saveConfiguration(adapterElement);
        return adapterElement;
    }

    /**
     * Both checks report true without inspecting the adapter, so they never block the editor.
     */
    public boolean isCorrect() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

}
