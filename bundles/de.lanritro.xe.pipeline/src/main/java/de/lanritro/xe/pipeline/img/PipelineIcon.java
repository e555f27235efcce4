/*
 * Enumerates the pipeline bundle's icons, each constant bound to one image file name. The
 * constructor prefixes that name with the icons folder. The two image getters hand the full path
 * to PipelineActivator, which resolves it into an ImageDescriptor or an Image, and getPath exposes
 * the same path.
 */
package de.lanritro.xe.pipeline.img;

import de.lanritro.common.IconProvider;
import de.lanritro.xe.pipeline.PipelineActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum PipelineIcon implements IconProvider {
	EXPORT_RUNNABLE_JAR ("exportrunnablejar_wiz.gif"),
	
	/**
	 * Arrow icons come in grey, selected grey, red and green sets, each with a plain arrow and
	 * Adapter, CSV adapter, DB reader, DB writer, Mapping and Document variants.
	 */
	ARROW_GREY ("arrow_grey.png"),
	ARROW_GREY_ADAPTER ("arrow_grey_Adapter.png"),
	ARROW_GREY_ADAPTER_CSV ("arrow_grey_Adapter_CSV.png"),
	ARROW_GREY_ADAPTER_DBREADER ("arrow_grey_Adapter_DBReader.png"),
	ARROW_GREY_ADAPTER_DBWRITER ("arrow_grey_Adapter_DBWriter.png"),
	ARROW_GREY_MAPPING ("arrow_grey_Mapping.png"),
	ARROW_GREY_DOCUMENT ("arrow_grey_Document.png"),
	ARROW_GREY_SELECTED ("arrow_grey_selected.png"),
	ARROW_GREY_SELECTED_ADAPTER ("arrow_grey_selected_Adapter.png"),
	ARROW_GREY_SELECTED_ADAPTER_CSV ("arrow_grey_selected_Adapter_CSV.png"),
	ARROW_GREY_SELECTED_ADAPTER_DBREADER ("arrow_grey_selected_Adapter_DBReader.png"),
	ARROW_GREY_SELECTED_ADAPTER_DBWRITER ("arrow_grey_selected_Adapter_DBWriter.png"),
	ARROW_GREY_SELECTED_MAPPING ("arrow_grey_selected_Mapping.png"),
	ARROW_GREY_SELECTED_DOCUMENT ("arrow_grey_selected_Document.png"),
	ARROW_RED ("arrow_red.png"),	
	ARROW_RED_ADAPTER ("arrow_red_Adapter.png"),
	ARROW_RED_ADAPTER_CSV ("arrow_red_Adapter_CSV.png"),
	ARROW_RED_ADAPTER_DBREADER ("arrow_red_Adapter_DBReader.png"),
	ARROW_RED_ADAPTER_DBWRITER ("arrow_red_Adapter_DBWriter.png"),
	ARROW_RED_MAPPING ("arrow_red_Mapping.png"),
	ARROW_RED_DOCUMENT ("arrow_red_Document.png"),
	ARROW_GREEN ("arrow_green.png"),
	ARROW_GREEN_ADAPTER ("arrow_green_Adapter.png"),
	ARROW_GREEN_ADAPTER_CSV ("arrow_green_Adapter_CSV.png"),
	ARROW_GREEN_ADAPTER_DBREADER ("arrow_green_Adapter_DBReader.png"),
	ARROW_GREEN_ADAPTER_DBWRITER ("arrow_green_Adapter_DBWriter.png"),
	ARROW_GREEN_MAPPING ("arrow_green_Mapping.png"),
	ARROW_GREEN_DOCUMENT ("arrow_green_Document.png"),
	
	RUN_DISABLE ("run16x16D.gif"),
	RUN_ENABLE ("run16x16E.gif");
	

	private final String path;
	/**
	 * Shared by all constants, so every stored path starts with this folder.
	 */
	private final String iconsPath = "/icons/";
	
	private PipelineIcon(String path) {
		// Example: ARROW_RED's "arrow_red.png" is stored as "/icons/arrow_red.png"; the bare file
		// name is never kept.
		this.path = iconsPath + path;
	}

	public ImageDescriptor getImageDescriptor() {
		return PipelineActivator.getImageDescriptor(path);
	}

	@Override
	public Image getImage() {
		return PipelineActivator.getImage(path);
	}
	
    /**
     * Returns the full prefixed path, the same one used to load the images.
     */
    public String getPath() {
        return path;
    }	

}
