package de.lanritro.xe.ui.dialogs;

/**
 * The file types a file selection dialog can be narrowed to; the extension is given as "*.ext".
 */
public enum FileFilter {
	ALL_FILES("All Files", "*.*"), //$NON-NLS-1$ //$NON-NLS-2$
	XSL_TRANSFORMATION("XSL Transformation", "*.xsl"), //$NON-NLS-1$ //$NON-NLS-2$
	ADAPTER("Adapter", "*.xea"), //$NON-NLS-1$ //$NON-NLS-2$
	PIPELINE("Pipeline", "*.xep"), //$NON-NLS-1$ //$NON-NLS-2$
	// No file has this extension, so only folders pass.
	FOLDER("Folder", "*./"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String name;
	private final String extension;

	private FileFilter(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * @return the names in declaration order
	 */
	public static String[] getNames() {
		FileFilter[] filters = values();
		String[] names = new String[filters.length];
		for (int i = 0; i < filters.length; i++) {
			names[i] = filters[i].getName();
		}
		return names;
	}

	/**
	 * @return the filter of the given name, or null if there is none
	 */
	public static FileFilter getFileFilter(String name) {
		for (FileFilter filter : values()) {
			if (filter.getName().equals(name)) {
				return filter;
			}
		}
		return null;
	}
}
