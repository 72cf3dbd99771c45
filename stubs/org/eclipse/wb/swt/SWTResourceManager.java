// Stand-in for the WindowBuilder SWTResourceManager (not served by Maven Central): colors, images
// and fonts made on the current display and kept for reuse.
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<String, Object> resources = new HashMap<>();

	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	/** The image resource at path, found beside clazz as Class.getResourceAsStream finds it. */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + "|" + path;
		Image image = (Image) resources.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				// A missing resource makes this SWT Image constructor throw, uncaught, where
				// WindowBuilder's class returns a red placeholder image instead.
				image = new Image(Display.getCurrent(), in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			resources.put(key, image);
		}
		return image;
	}

	public static Font getFont(String name, int size, int style) {
		String key = name + "|" + size + "|" + style;
		Font font = (Font) resources.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, size, style);
			resources.put(key, font);
		}
		return font;
	}
}
