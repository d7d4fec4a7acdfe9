/*
 * Tutorial step that teaches opening the mode pages. It lays a transparent button exactly over the
 * keyboard's corner key and animates a finger to its left. paint draws a hint below the button and
 * a corner image stretched over the key. The first press on the button stops and removes the
 * finger, removes the button itself, shows the form's page flipper and runs the trigger.
 */
package com.NorlaBex.Tutorial.Steps;

import com.NorlaBex.General.EquationsForm;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Controls.LeftFingerCtrl;
import common.Credits.Activator;
import common.Display.BtnPosition;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class ModeIntroStep extends BaseIntroStep {
	Container cont = null;
	BtnPosition pos = null;
	long openTime = 0;
	LeftFingerCtrl fingerCtrl = null;
	Button btn = null;
	/**
	 * Guards the press handler, so a second click cannot show the pages or run the trigger again.
	 */
	boolean btnPressed = false;
	EquationsForm equationsForm = null;
	Runnable trigger = null;

	public ModeIntroStep(EquationsForm equationsForm, Runnable trigger, Runnable abort) {
		this.equationsForm = equationsForm;
		this.trigger = trigger;
		this.abort = abort;
	}

	@Override
	public void runBefore(Container cont) {
		super.runBefore(cont);
		this.cont = cont;
		openTime = System.currentTimeMillis();
		// The corner key is read once here; the overlay button copies the key's size and absolute
		// position.
		pos = equationsForm.getKBKey("corner");
		btn = new Button(" ");
		btn.setUIID("TransparentLabel");
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (!btnPressed) {
					btnPressed = true;
					fingerCtrl.stopAnimation();
					// Checking containment first lets the handler run even when the finger or
					// button is already gone.
					if (ModeIntroStep.this.cont.contains(fingerCtrl)) {
						ModeIntroStep.this.cont.removeComponent(fingerCtrl);
					}
					if (btn != null && ModeIntroStep.this.cont.contains(btn)) {
						ModeIntroStep.this.cont.removeComponent(btn);
					}
					// this shows the modes pages
					equationsForm.showPageFlipper();
					if (trigger != null) {
						try {
							trigger.run();
						} catch (Exception e) {
						}
					}
				}
			}
		});
		// The size comes from the key's current width and height, so the key must already be laid
		// out when this step starts.
		int w = pos.comp.getWidth();
		int h = pos.comp.getHeight();
		btn.setPreferredW(w);
		btn.setPreferredH(h);
		cont.addComponent(new SpringsPlacing(btn, Spring.FromPixels(pos.comp.getAbsoluteX()), Spring.FromPixels(pos.comp.getAbsoluteY()), null, null, null, null), btn);
		fingerCtrl = new LeftFingerCtrl();
		// finger left of the invisible button, vertically centered on it
		cont.addComponent(new SpringsPlacing(fingerCtrl, null, Spring.FromPixels(0).setAnchor(btn, enumAnchorType.CENTER_TO_CENTER_Y), null, null, new Spring(0f, 0f).setAnchor(btn, enumAnchorType.LEFT), null), fingerCtrl);
		fingerCtrl.startAnimation();
		equationsForm.revalidate();
	}

	@Override
	public void runAfter(Container cont) {
		super.runAfter(cont);
		Activator.visit("Intro-AfterModeStep", null);
	}

	@Override
	public void setTrigger(Runnable trigger) {
		this.trigger = trigger;
	}

	@Override
	public void paint(Graphics g) {
		Font font = enumDeviceSize.getTutorialFont().font;
		String str = "Click the dots";
		int x = Display.getInstance().getDisplayWidth() / 2 - font.stringWidth(str) / 2;

		// The hint's top sits at the overlay button's bottom edge, horizontally centered on the
		// display.
		int y = btn.getAbsoluteY() + btn.getHeight();
		Utils.drawStringWithShadow(g, str, x, y, font, 0xffFFFF, 0x5F5F5F);
		Image corner2draw = null;
		// Mini, small and medium-small devices get the smaller corner image and all other sizes
		// get the big one. Either image is stretched to the key's bounds.
		if (enumDeviceSize.getInstance() == enumDeviceSize.mini || enumDeviceSize.getInstance() == enumDeviceSize.small || enumDeviceSize.getInstance() == enumDeviceSize.med_small) {
			corner2draw = Utils.loadImage("/Corner.png").image;
		} else {
			corner2draw = Utils.loadImage("/CornerBig.png").image;
		}

		g.drawImage(corner2draw, pos.comp.getAbsoluteX(), pos.comp.getAbsoluteY(), pos.comp.getWidth(), pos.comp.getHeight());
	}
}
