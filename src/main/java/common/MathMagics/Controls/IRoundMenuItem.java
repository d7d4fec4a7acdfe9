package common.MathMagics.Controls;

import com.codename1.ui.Graphics;

import common.Utilities.PointF;

/**
 * Interface used by items that should be presented on the round menu
 * 
 */

public interface IRoundMenuItem {
	/**
	 * 
	 * @param g -
	 *            Graphics object to use
	 * @param center -
	 *            The center of the item, as managed by the menu (not including
	 *            any animation effects)
	 */
	void paint(Graphics g, PointF center);

}
