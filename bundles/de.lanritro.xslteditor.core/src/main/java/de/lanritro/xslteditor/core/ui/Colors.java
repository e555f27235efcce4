package de.lanritro.xslteditor.core.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colors of the mapping editor, made on first use and disposed when the plug-in stops.
 */
public class Colors
{
	/**
	 * Background of the tree nodes that match the search text.
	 */
	public static final RGB SEARCH_HIT = new RGB(255, 255, 150);

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	/**
	 * @return the color, to be called in the UI thread
	 */
	public static synchronized Color getColor(RGB rgb)
	{
		Color color = colors.get(rgb);
		if (color == null)
		{
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static synchronized void dispose()
	{
		for (Color color : colors.values())
		{
			color.dispose();
		}
		colors.clear();
	}
}
