/*
 * Wraps a toolkit Font and builds fonts from true-type files, the system default or a theme
 * resource, while derive produces sized plain or bold variants of the wrapped font.
 */
package common.MathDisplay.AbsGraphics;

import com.codename1.ui.Font;
import com.codename1.ui.util.Resources;

import java.io.IOException;

public class FontHolder {
	public Font font;

	public static FontHolder createTrueTypeFont(String s1, String s2) 
	{
		return new FontHolder(Font.createTrueTypeFont(s1, s2));
	
	}
	
	public static FontHolder getDefaultFont() {
		return new FontHolder(Font.createSystemFont(0, 0, 0));
	}

	/**
	 * Opens the layered "/theme" resource again on every call, and an IOException from opening it
	 * passes to the caller.
	 */
	public static FontHolder createThemeFont(String fontName) throws IOException {
		Resources theme = Resources.openLayered("/theme");
		return new FontHolder(theme.getFont(fontName));
		
	}

	public FontHolder(Font font) {
		this.font = font;
	}

	/**
	 * The font's integer width is widened to float here.
	 */
	public float stringWidth(String str) {
		return font.stringWidth(str);
	}

	public int getHeight() {
		return font.getHeight();
	}

	public static int getDefaultHeight() {
		return Font.getDefaultFont().getHeight();
	}


	public FontHolder derive(int size, boolean bold) {
		int style = (bold) ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
		return new FontHolder((Font) font.derive(size, style));
	}
    

}
