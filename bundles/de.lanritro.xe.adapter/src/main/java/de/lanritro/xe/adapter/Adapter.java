/*
 * Defines what every adapter shares: it reads its settings from a dom4j Element through configure,
 * writes them back through saveConfiguration, reports whether its settings are usable and which
 * AdapterType it has, and lists the file extensions it commonly handles. The string constants are
 * names and values for XML elements and attributes; as interface fields they are implicitly public
 * static final.
 */
package de.lanritro.xe.adapter;

import java.util.List;

import org.dom4j.Element;

/**
 * 
 * Interface for all adapters (input and output adapters)
 * 
 *
 */
public interface Adapter 
{
	public String COMMENT = "comment";
	public String CATEGORIES = "Categories";
	public String CATEGORY = "category";
	public String EDITORCLASS = "editorclass";
	public String TYPE = "type";
	public String ICON = "icon";
	public String CLASS = "class";
	public String ADAPTER_TYPE = "adapterType";
	public String CONFIG = "AdapterConfig";
	public String DATABASE = "Provider";
	
	public String FILE = "File";
	public String TRANSFER = "Route";
	
	public String STATES ="states";
	public String ALLOWABLEVALUES ="AllowableValues";
	public String IXNAME = "iXname";
	
	public String CODE = "code";
	public String NAME ="name";
	public String DESCRIPTION = "description";
	public String INPUT = "INPUT";
	public String OUTPUT = "OUTPUT";
	
	public String DEPRECATEDTEXT = "deprecatedtext";
	public String DEPRECATED = "deprecated";
	public String YES = "yes";
	public String VALUE1 = "value";
	public String VALUE2 = "Value";
	public String ARRAY = "array";
	
	public String STRING = "string";
	public String INTEGER = "integer";
	public String BOOLEAN = "boolean";
	public String DEFAULT_VALUE = "default_value";
	
	public String USER_COMMENT = "user_comment";
	
	public String DATATYPE = "data_type";
	public String OPTIONAL = "optional";
	public String ENCRYPT = "encrypt";
	
	/**
	 * As a regular expression the escaped bar matches a literal '|' character, so it suits
	 * String.split and not plain string comparison.
	 */
	public String PIPE = "\\|";
	public String PARAMETERS = "parameters";
	public String PARAMETER = "Parameter";
	public String FUNCTIONADAPTERS = "FunctionAdapters";
	public String MISC = "Misc";
	public String FUNCTIONADAPTER = "FunctionAdapter";
	public String ACTIONS = "actions";
	public String FA_SORT_TRANSFORM = "/data/mappings/SortDefinition.xsl"; //$NON-NLS-1$
	public String DEFINITION_PATH = "/data/definition.xml"; //$NON-NLS-1$
	
	public String EXTENSION = "xea";
	
	/**
	 * Counterpart of configure: saveAdapter calls it with a fresh root element named Adapter whose
	 * class attribute is already set.
	 */
	public void saveConfiguration (Element elementToConfigure);
	
	/**
	 * Both factories call it right after instantiation, passing the element the class name came
	 * from, so implementations read their settings from that element.
	 */
	public void configure (Element configuration);
	
	public boolean isValid();
	
	public AdapterType getType();
	
	/**
	 * 
	 * @return a list with commonly used file extensions. must not be null
	 */
	public List<String> getCommonFileExtensions();
}
