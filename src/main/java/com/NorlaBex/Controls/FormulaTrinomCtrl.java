/*
 * Two-state toggle drawn from two image painters: unselected shows formulaPainter's image,
 * selected and pressed show trinomPainter's. paint chooses by isSelected() over the full bounds,
 * and preferred size always comes from formulaPainter, so toggling never resizes it.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Graphics;

import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class FormulaTrinomCtrl extends CheckBox {
	
	ImagePainter formulaPainter = new ImagePainter("formula", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	ImagePainter trinomPainter = new ImagePainter("factoring", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	
	public FormulaTrinomCtrl() {
		
		getUnselectedStyle().setBgPainter(formulaPainter);
		getSelectedStyle().setBgPainter(trinomPainter);
		getPressedStyle().setBgPainter(trinomPainter);
	}
	
	@Override
	public void paint(Graphics g) {
		
		if (isSelected())
			trinomPainter.paint(g, getBounds());
		else
			formulaPainter.paint(g, getBounds());
	}
	
	@Override
	public int getPreferredH() {
		// Sized from the unselected image whatever the state.
		return formulaPainter.getPrefferedHeight();
	}
	
	@Override
	public int getPreferredW() {
		return formulaPainter.getPrefferedWidth();
	}
}
