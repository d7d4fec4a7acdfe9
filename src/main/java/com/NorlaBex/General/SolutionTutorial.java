/*
 * Builds the tutorial overlay for the solution form: a close button, a copy of the form's back
 * button at the same screen position, and an animated finger pointing at that copy.
 * paintBackground draws a caption, and where needed an arrow, beside each of the solution form's
 * add/sub switch, text button and share button that is visible, plus a title across the display.
 * All positions are read from the live forms through the SolverAppManager singleton. SolutionForm
 * adds and removes the overlay, and show and hide only start and stop the finger animation.
 */
package com.NorlaBex.General;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.Controls.ImageButton;
import common.Controls.RightFingerCtrl;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

public class SolutionTutorial extends Container {
	ImageButton btnClose;
	ImageButton btnBack;
	final boolean holdAnimation = false;
	RightFingerCtrl rightFingerCtrl;	

	public SolutionTutorial() {
		setUIID("DarkerBG");
		setLayout(new SpringsLayout());
		setFocusable(false);
		
		// Ratio of the medium image factor to the global one, used to scale the 20-pixel offsets
		// below; with a factor of 2 the offset becomes 40 px.
		float factor = enumDeviceSize.medium.getDeviceImageFactor() / enumDeviceSize.getGlobalImageFactor();

		btnClose = new ImageButton("close_tutorial", "close_tutorial", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// With an 80 px wide credits button, a factor of 1 and a 40 px close button, x = 40 + 20 -
		// 20 = 40. The x and y values are used as minimums of the springs that place the close
		// button.
		int x = ((EquationsForm)SolverAppManager.getInstance().equationsForm).btnCredits.getPreferredW() / 2 + (int)(20 * factor) - btnClose.getPreferredW() / 2;
		int y = ((EquationsForm)SolverAppManager.getInstance().equationsForm).btnCredits.getPreferredH()  / 2 + (int)(20 * factor)- btnClose.getPreferredH() / 2;
		addComponent(new SpringsPlacing(btnClose, null, new Spring(0f, 0f).setMin(y), 
										   null, null, new Spring(0f, 0f).setMin(x), null), btnClose);
		
		btnClose.addActionListener(new ActionListener() {			
			// Closing removes the overlay from the solution form and also hides the examples popup
			// on the equations form.
			public void actionPerformed(ActionEvent evt) {
				SolverAppManager.getInstance().solutionForm.hideTutorial();
				SolverAppManager.getInstance().solutionForm.revalidate();
				SolverAppManager.getInstance().equationsForm.hideExamplesPopup();
			}
		});
		
		// The copy takes the original's images, size and absolute position. These are read once
		// here, so the original must already be laid out when the tutorial is built.
		ImageButton btnBackOrg = SolverAppManager.getInstance().solutionForm.getBtnBack();
		btnBack = new ImageButton(btnBackOrg.getDefaultImageName(), btnBackOrg.getPressedImageName(), btnBackOrg.getBackgroundType(), btnBackOrg.getDeviceSizeImage());
		btnBack.setPreferredW(btnBackOrg.getWidth());
		btnBack.setPreferredH(btnBackOrg.getHeight());
		addComponent(new SpringsPlacing(btnBack, Spring.FromPixels(btnBackOrg.getAbsoluteX()), Spring.FromPixels(btnBackOrg.getAbsoluteY()), null, null, null, null), btnBack);
		
		btnBack.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent evt) {
				// A tap is passed on as a synthetic press and release at (0,0) on the real back
				// button, so the original's own action runs.
				SolverAppManager.getInstance().solutionForm.getBtnBack().pointerPressed(0, 0);
				SolverAppManager.getInstance().solutionForm.getBtnBack().pointerReleased(0, 0);
			}
		});
		
		rightFingerCtrl = new RightFingerCtrl();
		// The finger is anchored to the right edge of the copied back button and centred on it
		// vertically.
		addComponent(new SpringsPlacing(rightFingerCtrl, 
				new Spring(0f, 0f).setAnchor(btnBack, enumAnchorType.RIGHT), 
				new Spring(0f, 0f).setAnchor(btnBack, enumAnchorType.CENTER_TO_CENTER_Y), null, null, null, null), rightFingerCtrl);
	}
	
	public void pointerPressed(int x, int y) {
		
	}
	
	public void pointerReleased(int x, int y) {
	}
	
	
	public void paintBackground(Graphics g) {
		super.paintBackground(g);
		GraphicsHolder gh = new GraphicsHolder(g);
		// The graphics state is pushed here and popped at the end, so the font and colour set
		// below do not carry into later painting.
		Utils.pushState(gh);
		Rectangle rect = getBounds();
		Font font = enumDeviceSize.getTutorialFont().font;
		g.setFont(font);
		g.setColor(16777215);

		SolutionForm form = (SolutionForm)SolverAppManager.getInstance().solutionForm; 
		
		if (form.addSub != null && form.addSub.isVisible()) {
			String str = "Solving method";
			// Centres the caption horizontally, two font heights above the add/sub switch; the
			// rectangle is one pixel larger than the text on each axis.
			Rectangle r = new Rectangle((int)(rect.getSize().getWidth() / 2 - font.stringWidth(str) / 2), (int)(form.addSub.getAbsoluteY() - font.getHeight() * 2), (int)(font.stringWidth(str) + 1), font.getHeight() + 1);
			TextLayout.layoutTextInRect(str, font, 16777215, true, 6250335, 0, r, 1, 0).paint(g);
		}

		if (form.getBtnText() != null && form.getBtnText().isVisible()) {
			Image arrowImage4 = ImagePainter.loadScaledImage("Arrow_tut_4", enumDeviceSize.medium);
			// The arrow's right edge is placed at the text button's horizontal centre, and its
			// bottom half a font height above the button.
			g.drawImage(arrowImage4, SolverAppManager.getInstance().solutionForm.getBtnText().getAbsoluteX() + SolverAppManager.getInstance().solutionForm.getBtnText().getWidth() / 2 - arrowImage4.getWidth(), SolverAppManager.getInstance().solutionForm.getBtnText().getAbsoluteY() - font.getHeight() / 2	 - arrowImage4.getHeight());
			String str = "More info";
			// The caption's right edge sits half a button width in from the overlay's right side,
			// one and a half font heights above the arrow.
			Rectangle r = new Rectangle((int)(rect.getSize().getWidth() - SolverAppManager.getInstance().solutionForm.getBtnText().getWidth() / 2 - font.stringWidth(str)), (int)(SolverAppManager.getInstance().solutionForm.getBtnText().getAbsoluteY() - (int)(1.5 * font.getHeight()) - arrowImage4.getHeight()), (int)(font.stringWidth(str) + 1), font.getHeight() + 1);
			TextLayout.layoutTextInRect(str, font, 16777215, true, 6250335, 0, r, 1, 2).paint(g);
		}
		
		if (form.getShareButton() != null && form.getShareButton().isVisible()) {
			Image arrowImage1 = ImagePainter.loadScaledImage("Arrow_tut_1", enumDeviceSize.medium);
			// The arrow starts at half the share button's width and ends half a font height above
			// it; the caption goes above the arrow.
			g.drawImage(arrowImage1, SolverAppManager.getInstance().solutionForm.getShareButton().getWidth() / 2, SolverAppManager.getInstance().solutionForm.getShareButton().getAbsoluteY() - font.getHeight() / 2 - arrowImage1.getHeight());
			String str = "Send a friend";
			Rectangle r = new Rectangle((int)(SolverAppManager.getInstance().solutionForm.getShareButton().getWidth() / 2), (int)(SolverAppManager.getInstance().solutionForm.getShareButton().getAbsoluteY() - font.getHeight() * 2 - arrowImage1.getHeight()), (int)(font.stringWidth(str) + 1), font.getHeight() + 1);
			TextLayout.layoutTextInRect(str, font, 16777215, true, 6250335, 0, r, 1, 0).paint(g);
		}

		String str = "Step-by-step solution";
		// The title is laid out in a rectangle covering the whole display, not just the overlay's
		// bounds.
		Rectangle r = new Rectangle(0, 0, (int)(Display.getInstance().getDisplayWidth()), (int)(Display.getInstance().getDisplayHeight()));
		TextLayout.layoutTextInRect(str, font, 16777215, true, 6250335, 0, r, 4, 4).paint(g);
		Utils.popState (gh);
	}
	
	public void show() {
		rightFingerCtrl.startAnimation();
	}
	
	public void hide() {
		rightFingerCtrl.stopAnimation();		
	}

}
