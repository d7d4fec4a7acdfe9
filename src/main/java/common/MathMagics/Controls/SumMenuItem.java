/*
 * A menu item that shows the plus icon at the given size and keeps the INode passed in.
 */
package common.MathMagics.Controls;

import com.codename1.ui.geom.Dimension;

import common.MathNodes.INode;
import common.Utilities.Utils;

class SumMenuItem extends ImageMenuItem {
	INode node;

	public SumMenuItem(Dimension size, INode node) {
		super(size, Utils.loadImage("/icon-plus.png").image);
		this.node = node;
	}
}
