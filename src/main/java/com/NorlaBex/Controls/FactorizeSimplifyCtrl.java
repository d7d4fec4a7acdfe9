/*
 * Two-state toggle drawn from two image painters: unselected shows simplifyPainter's image,
 * selected shows factorizePainter's. paint chooses by isSelected() over the full bounds, and
 * preferred size always comes from simplifyPainter, so toggling never resizes it.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Graphics;

import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class FactorizeSimplifyCtrl extends CheckBox {
	
	ImagePainter simplifyPainter = new ImagePainter("simplify", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	ImagePainter factorizePainter = new ImagePainter("factoring", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	
	public FactorizeSimplifyCtrl() {
		
		getUnselectedStyle().setBgPainter(simplifyPainter);
		getSelectedStyle().setBgPainter(factorizePainter);
		// Unlike the selected style, the pressed style keeps the unselected image.
		getPressedStyle().setBgPainter(simplifyPainter);
	}
	
	@Override
	public void paint(Graphics g) {
		
		if (isSelected())
			factorizePainter.paint(g, getBounds());
		else
			simplifyPainter.paint(g, getBounds());
	}
	
	@Override
	public int getPreferredH() {
		return simplifyPainter.getPrefferedHeight();
	}
	
	@Override
	public int getPreferredW() {
		return simplifyPainter.getPrefferedWidth();
	}
}
