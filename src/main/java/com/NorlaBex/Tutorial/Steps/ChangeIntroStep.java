/*
 * Tutorial step that demonstrates the keyboard's change key. It switches the form's keyboard once
 * immediately and then every 1.5 seconds, and keeps a Next button hidden until the first timed
 * switch. paint draws a caption and the key's image over the change key. Pressing Next stops the
 * timer and runs the trigger once, while pressing skip stops the timer and runs abort. runAfter
 * removes both buttons.
 */
package com.NorlaBex.Tutorial.Steps;

import com.NorlaBex.Controls.NextButton;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.Tutorial.IntroTutorial;
import com.NorlaBex.Tutorial.SkipButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Credits.Activator;
import common.Display.BtnPosition;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public class ChangeIntroStep extends BaseIntroStep {
	NextButton btnNext = null;
	BtnPosition pos = null;
	long openTime = 0;
	/**
	 * Set on the first Next press, so the trigger runs at most once even if Next is clicked again.
	 */
	boolean triggerFired = false;
	UITimer timer = null;
	EquationsForm equationsForm = null;
	Runnable trigger = null;

	public ChangeIntroStep(EquationsForm equationsForm, Runnable trigger, Runnable abort) {
		this.equationsForm = equationsForm;
		this.trigger = trigger;
		this.abort = abort;
	}

	@Override
	public void runBefore(Container cont) {
		// Repeats the base skip setup instead of calling super, so that skip can also cancel the
		// demo timer before aborting.
		skip = new SkipButton("skip");
		cont.addComponent(new SpringsPlacing(skip, null, Spring.FromPixels(Utils.getTopGap() + enumDeviceSize.pixelsOnDevice(25)), null, null, new Spring(0f, 25f), null), skip);
		skip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (timer != null) {
					timer.cancel();
				}
				if (abort != null) {
					try {
						abort.run();
					} catch (Exception e) {
					}
				}
			}
		});
		openTime = System.currentTimeMillis();
		btnNext = new NextButton();
		cont.addComponent(new SpringsPlacing(btnNext, null, null, null, null, new Spring(0f, 25f), new Spring(0f, 25f)), btnNext);
		btnNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (trigger != null && !triggerFired) {
					timer.cancel(); // stop the automatic run
					triggerFired = true;
					try {
						trigger.run();
					} catch (Exception e) {
					}
				}
			}
		});
		// START - demo animation of the change button
		Utils.hide(btnNext);
		equationsForm.revalidate();
		// switch the keyboard every 1.5 seconds
		timer = new UITimer(new Runnable() {
			// Counts timer ticks; Next appears on the first tick, at 1.5 seconds, and stays shown
			// for every later tick.
			int counter = 0;

			@Override
			public void run() {
				counter++;
				equationsForm.changeKeyboard();
				if (counter == 1) { // only now show "Next"
					Utils.show(btnNext);
				}
			}
		});
		// Repeats every 1500 ms on the form. The direct changeKeyboard call after it adds an
		// immediate first switch, so switches happen at 0, 1.5, 3 seconds and so on.
		timer.schedule(1500, true, equationsForm);
		equationsForm.changeKeyboard();
		// END - demo animation of the change button
	}

	@Override
	public void runAfter(Container cont) {
		super.runAfter(cont);
		Activator.visit("Intro-AfterChangeStep", null);
		cont.removeComponent(btnNext);
		equationsForm.revalidate();
	}

	@Override
	public void setTrigger(Runnable trigger) {
		this.trigger = trigger;
	}

	@Override
	public void paint(Graphics g) {
		// The key is looked up on every paint, so the overlay follows it wherever the layout
		// currently puts it.
		pos = equationsForm.getKBKey("change");
		Font font = enumDeviceSize.getTutorialFont().font;

		Rectangle rect = new Rectangle(pos.comp.getAbsoluteX(), pos.comp.getAbsoluteY(), pos.comp.getWidth(), pos.comp.getPreferredH());
		IntroTutorial.explain(g, rect, (Button) pos.comp, "More functions\nhere", 1, 0, font);
		ScaledImage image = new ScaledImage("kbChange", enumDeviceSize.medium);
		// Draws the image scaled by its factor and centered on the key. For example, a key at
		// x=100 that is 80 wide, with an image 40 wide at factor 1.5, gives a draw 60 wide
		// starting at 100 + 40 - 30 = 110.
		g.drawImage(image.image, (int) (pos.comp.getAbsoluteX() + pos.comp.getWidth() / 2 - image.image.getWidth() * image.getFactor() / 2f), (int) (pos.comp.getAbsoluteY() + pos.comp.getHeight() / 2 - image.image.getHeight() * image.getFactor() / 2f), (int) (image.image.getWidth() * image.getFactor()), (int) (image.image.getHeight() * image.getFactor()));
	}
}
