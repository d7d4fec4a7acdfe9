package common.Display;

/**
 * Extents measured from a layout's pivot: the width is left + right and the height up + down.
 */
public class Rect {
	public int left, right, up, down;

	/**
	 * The argument order is left, right, up, down, not x, y, width and height.
	 */
	public Rect(int left, int right, int up, int down) {
		this.left = left;
		this.right = right;
		this.up = up;
		this.down = down;
	}
}
