/*
 * Fixed integer rectangle: top-left x, y plus width and height, set once and read through getters.
 */
package common.MathDisplay.AbsGraphics;

public class RectangleHolder {
	private int x, y, w, h;

	public RectangleHolder(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}
}
