/*
 * Adapts Codename One's Graphics to the display's holder types: fonts and images cross the
 * boundary as FontHolder and ImageHolder wrappers, and every other call hands its arguments on
 * unchanged to the one Graphics given at construction.
 */
package common.MathDisplay.AbsGraphics;

import com.codename1.ui.Graphics;

/**
 * Wraps a Graphics; every call passes straight through and nothing is kept here, so a new
 * holder may be made for each paint.
 */
public class GraphicsHolder {
	/**
	 * Public, so callers may also use the Graphics directly; the getters read it back live, so
	 * changes made that way show up here too.
	 */
	public Graphics graphics;

	public GraphicsHolder(Graphics g) {
		graphics = g;
	}

	public void setColor(int color) {
		graphics.setColor(color);
	}

	public int getColor() {
		return graphics.getColor();
	}

	/**
	 * Codename One alpha runs from 0 (transparent) to 255 (opaque) and applies to the fills and
	 * draws that follow.
	 */
	public void setAlpha(int alpha) {
		graphics.setAlpha(alpha);
	}

	public int getAlpha() {
		return graphics.getAlpha();
	}

	public void setFont(FontHolder font) {
		graphics.setFont(font.font);
	}

	/**
	 * A new wrapper on every call, so two calls never return the same holder object.
	 */
	public FontHolder getFont() {
		return new FontHolder(graphics.getFont());
	}

	public void drawString(String str, int x, int y) {
		graphics.drawString(str, x, y);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		graphics.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		graphics.drawArc(x, y, w, h, startAngle, arcAngle);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		graphics.fillArc(x, y, w, h, startAngle, arcAngle);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		graphics.fillPolygon(xPoints, yPoints, nPoints);
	}

	public void drawImage(ImageHolder img, int x, int y) {
		graphics.drawImage(img.image, x, y);
	}

	public void drawImage(ImageHolder img, int x, int y, int w, int h) {
		graphics.drawImage(img.image, x, y, w, h);
	}

	public void setAntiAliased(boolean a) {
		graphics.setAntiAliased(a);
	}

	public void setAntiAliasedText(boolean a) {
		graphics.setAntiAliasedText(a);
	}
}
