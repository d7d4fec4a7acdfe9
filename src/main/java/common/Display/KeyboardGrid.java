/*
 * Turns column and row indices into grid positions; column 2 gives 2 + (11 + 1) * 2 = 26.
 */
package common.Display;

public class KeyboardGrid {
	
	public int btnH = 23;
	
	public int hStart = 3;
	public int hGap = 1;
	public int vStart = 2;
	public int vGap = 1;
	
	public int btnV = 11;
	
	public int getX(int col) {
		return vStart + (btnV + vGap) * col;
	}

	public int getY(int row) {
		return hStart + (btnH + hGap) * row;
	}

}
