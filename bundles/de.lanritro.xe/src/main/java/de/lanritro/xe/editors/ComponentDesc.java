package de.lanritro.xe.editors;

/**
 * The components of a pipeline. The id is the name of the component's element below the root of
 * a pipeline file; title and description are shown by the pipeline editor.
 */
public enum ComponentDesc {
	INPUT_DOCUMENT("InputDocument", "Input document", //$NON-NLS-1$
			"The document the pipeline reads, e.g. a CSV or XML file."),
	INPUT_ADAPTER("InputAdapter", "Input adapter", //$NON-NLS-1$
			"Turns the input document into XML, e.g. a CSV adapter (*.xea)."),
	MAPPING("Mapping", "Mapping", //$NON-NLS-1$
			"The XSLT stylesheet (*.xsl) that maps the input XML to the output XML."),
	OUTPUT_ADAPTER("OutputAdapter", "Output adapter", //$NON-NLS-1$
			"Turns the XML result of the mapping into the output format (*.xea)."),
	OUTPUT_DOCUMENT("OutputDocument", "Output document", //$NON-NLS-1$
			"The document the pipeline writes its result to."),
	TIPS("Tips", "Tips", //$NON-NLS-1$
			"Assign a file to each component, then run the pipeline.");

	private final String id;
	private final String title;
	private final String desc;

	private ComponentDesc(String id, String title, String desc) {
		this.id = id;
		this.title = title;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
