/*
 * Mutable float rectangle (top-left x, y, width, height) that tests and grows around PointF points
 * and reports its center.
 */
package common.Utilities;

public class RectangleF {
	private float x, y, w, h;

	public RectangleF(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return w;
	}

	public float getHeight() {
		return h;
	}

	/**
	 * Edges count as inside.
	 */
	public boolean includes(PointF p) {
		return p.x >= x && p.x <= x + w && p.y >= y && p.y <= y + h;
	}

	/**
	 * Grows the rectangle to take the point in; it never shrinks.
	 */
	public void extendToInclude(PointF p) {
		// Edges are taken before the corner moves: (0,0,2,2) grown by (-1,3) gives x=-1, y=0, w=3,
		// h=3.
		float right = Math.max(x + w, p.x);
		float bottom = Math.max(y + h, p.y);
		x = Math.min(x, p.x);
		y = Math.min(y, p.y);
		w = right - x;
		h = bottom - y;
	}

	public PointF getCenter() {
		return new PointF(x + w / 2, y + h / 2);
	}
}
