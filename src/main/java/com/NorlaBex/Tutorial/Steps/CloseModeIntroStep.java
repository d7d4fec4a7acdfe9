/*
 * Tutorial step shown while the mode pages are open. It passes the container to Utils.hide and
 * registers a close handler on the form's page flipper that runs the trigger. paint draws a
 * centered swipe hint two thirds of the way down the screen. runAfter removes the skip button and
 * passes the same container to Utils.show.
 */
package com.NorlaBex.Tutorial.Steps;

import com.NorlaBex.Controls.NextButton;
import com.NorlaBex.General.EquationsForm;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;

import common.Credits.Activator;
import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public class CloseModeIntroStep extends BaseIntroStep {
	NextButton btnNext = null;
	long openTime = 0;
	boolean btnPressed = false;
	Container cont = null;
	EquationsForm equationsForm = null;
	Runnable trigger = null;

	public CloseModeIntroStep(EquationsForm equationsForm, Runnable trigger, Runnable abort) {
		this.equationsForm = equationsForm;
		this.trigger = trigger;
		this.abort = abort;
	}

	@Override
	public void runBefore(Container cont) {
		super.runBefore(cont);
		openTime = System.currentTimeMillis();
		// Kept so that runAfter restores the same container that runBefore hid.
		this.cont = cont;
		Utils.hide(this.cont);
		// The trigger runs only when the page flipper closes, so this step advances when the mode
		// pages are closed rather than when a button is pressed.
		equationsForm.getPageFlipper().setOnClose(new Runnable() {
			@Override
			public void run() {
				// this runs when a mode is selected and the form close
				if (trigger != null) {
					try {
						trigger.run();
					} catch (Exception e) {
					}
				}
			}
		});
		equationsForm.revalidate();
	}

	@Override
	public void runAfter(Container cont) {
		super.runAfter(cont);
		Activator.visit("Intro-AfterCloseModeStep", null);
		Utils.show(this.cont);
		equationsForm.revalidate();
	}

	@Override
	public void setTrigger(Runnable trigger) {
		this.trigger = trigger;
	}

	@Override
	public void paint(Graphics g) {
		Font font = enumDeviceSize.getTutorialFont().font;

		String str = "Swipe changes modes";

		g.setFont(font);
		// Centers the text horizontally. For example, a 1080-pixel display and 400-pixel text give
		// x = 540 - 200 = 340. y puts the text's middle at two thirds of the display height.
		int x = Display.getInstance().getDisplayWidth() / 2 - font.stringWidth(str) / 2;
		int y = Display.getInstance().getDisplayHeight() * 2 / 3 - font.getHeight() / 2;

		Utils.drawStringWithShadow(g, str, x, y, font, 0xffFFFF, 0x5F5F5F);
	}
}
