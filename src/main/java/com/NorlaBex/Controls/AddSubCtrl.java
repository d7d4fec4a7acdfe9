/*
 * Two-state toggle drawn from two image painters: unselected shows addPainter's image, selected
 * shows subPainter's. paint picks the painter from isSelected() and draws it over the full bounds,
 * and preferred size always comes from addPainter, so toggling never changes the size.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Graphics;

import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class AddSubCtrl extends CheckBox {
	
	ImagePainter addPainter = new ImagePainter("substitution_button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	ImagePainter subPainter = new ImagePainter("addition_button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	
	public AddSubCtrl() {
		
		getUnselectedStyle().setBgPainter(addPainter);
		getSelectedStyle().setBgPainter(subPainter);
		// While pressed, the background shows the selected-state image.
		getPressedStyle().setBgPainter(subPainter);
	}
	
	@Override
	public void paint(Graphics g) {
		
		if (isSelected())
			subPainter.paint(g, getBounds());
		else
			addPainter.paint(g, getBounds());
	}
	
	@Override
	public int getPreferredH() {
		return addPainter.getPrefferedHeight();
	}
	
	@Override
	public int getPreferredW() {
		return addPainter.getPrefferedWidth();
	}
}
