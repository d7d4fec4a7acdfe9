/*
 * An image menu item showing the formulas icon that also carries a set of formula implementations.
 */
package common.MathMagics.Controls;

import com.codename1.ui.geom.Dimension;

import common.Engine.FormulaImplementation;
import common.Utilities.Utils;

class FormulaMenuItem extends ImageMenuItem {
	
	FormulaImplementation[] imps = null;
	private final int margin = 3;
	
	public FormulaMenuItem(Dimension size, FormulaImplementation[] imps) {
		super(size, Utils.loadImage("/icon-formulas.png").image);
		this.imps = imps;
	}

}
