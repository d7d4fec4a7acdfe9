/*
 * Supplies math fonts by size index, all derived from one bundled TrueType face that init loads
 * lazily. getFont adds the current fontOffset, which pushFontOffset and popFontOffset save and
 * restore on a stack. During a transition, started by setFontTransition and advanced by
 * setFontTransitionVal, the size is blended between index fontNum and fontNum plus targetOffset,
 * using a two-entry cache of derived fonts; otherwise the prebuilt font for the index is returned.
 */
package common.Display;

import com.codename1.ui.Font;

import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;

import java.util.Stack;

public class MathFontManager {

	public static int targetOffset = 0;
	public static int defaultFontOffset = -1;

	private static int fontOffset = -1;

	static Stack<Integer> offsetStack = new Stack<Integer>();

	public static int getFontOffset() {
		return fontOffset;
	}

	public static void setFontOffset(int _fontOffset) {
		fontOffset = _fontOffset;
	}

	public static void pushFontOffset(int _fontOffset) {
		if (offsetStack == null)
			offsetStack = new Stack<Integer>();
		offsetStack.push(fontOffset);
		fontOffset = _fontOffset;
	}

	/**
	 * Returns the offset being left; on an empty stack the offset is kept and returned.
	 */
	public static int popFontOffset() {

		int res;

		if (offsetStack != null && !offsetStack.empty()) {
			res = fontOffset;
			fontOffset = offsetStack.pop();
		} else {
			res = fontOffset;
		}

		return res;
	}

	public static FontHolder getFont(INode node) {
		return getFont(node.getDisplay().getFontNum() + fontOffset);
	}

	static float fontSizeCache = 0;
	static Font fontCache = null;
	static float fontSizeCache1 = 0;
	static Font fontCache1 = null;
	static int lastUsedCachFont = 0;

	public static int getMaxFontNum() {
		return fontSizes.length - 1;
	}

	public static FontHolder getFont(int fontNum) {

		if (mathFonts == null)
			init();

		try {
			// Blending runs only while val is strictly between 0 and 100, and clearFontTransition
			// sets -1. Example: index 2 (12) with targetOffset 1 (16) and val 50 gives round(2 +
			// 12) = 14.
			if (val > 0 && val < 100) {

				float font1Size = fontSizes[fontNum];
				float font2Size = fontSizes[targetOffset + fontNum];

				float fontSize = (float) Math
						.round((font2Size - font1Size) * val / 100f + font1Size);

				if (fontCache != null && fontSizeCache == fontSize) {
					lastUsedCachFont = 0;
					return new FontHolder(fontCache);
				} else if (fontCache1 != null && fontSizeCache1 == fontSize) {
					lastUsedCachFont = 1;
					return new FontHolder(fontCache1);
				} else {
					// On a miss, the slot recorded by lastUsedCachFont is replaced; that marker
					// changes only on hits.
					if (lastUsedCachFont == 0) {
						fontCache = basicFont.derive(fontSize, 0);
						fontSizeCache = fontSize;
						return new FontHolder(fontCache);
					} else {
						fontCache1 = basicFont.derive(fontSize, 0);
						fontSizeCache1 = fontSize;
						return new FontHolder(fontCache1);
					}
				}

			} else
				return new FontHolder(mathFonts[fontNum]);
		} catch (Exception e) {
			// Any failure, such as an index outside fontSizes, falls back to a system font.
			return new FontHolder(Font.createSystemFont(1, 1, 16));
		}
	}

	public static int val = 0;

	public static void setFontTransition(int fontOffset) {
		targetOffset = fontOffset;
		val = 0;
	}

	public static void clearFontTransition() {
		targetOffset = -1;
		val = -1;
	}

	public static void setFontTransitionVal(int _val) {
		val = _val;
	}

	public static FontHolder getFont() {
		return getFont(enumDeviceSize.getMathFontNum());
	}

	public static FontHolder getFontWithOffset(int offset) {
		return getFont(enumDeviceSize.getMathFontNum() + offset);
	}

	private static int[] fontSizes = { 6, 9, 12, 16, 20, 28, 40, 56, 78,
			85, 120, 150, 200, 250, 320 };

	public static Font basicFont = null;

	private static boolean inited = false;

	public static void init() {

		if (inited)
			return;

		// Set before loading, so the body runs at most once even if loading throws.
		inited = true;

		try {

			// The base face is scaled to the default font height, and each fontSizes entry gets
			// one derived font.
			basicFont = Font.createTrueTypeFont("Short Stack",
					"ShortStack-Regular.ttf").derive(
					Font.getDefaultFont().getHeight(), 0);

			mathFonts = new Font[fontSizes.length];

			for (int i = 0; i < fontSizes.length; i++) {
				mathFonts[i] = basicFont.derive(fontSizes[i], 0);
			}

		} catch (Exception ex) {
			PadLogger.warning(ex);
		}
	}

	private static Font[] mathFonts;

	public static int mathFontsCount() {
		return mathFonts.length;
	}
}
