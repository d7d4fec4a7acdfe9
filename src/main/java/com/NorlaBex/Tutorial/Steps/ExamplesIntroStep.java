/*
 * Tutorial step that opens the side menu and points at its examples button. After a 500 ms delay,
 * and until Next is pressed, paint draws an explanation beside that button. Next closes the menu
 * and, on its first press, schedules the trigger to run 700 ms later, once the menu has finished
 * closing. runAfter removes the skip and Next buttons if they are present.
 */
package com.NorlaBex.Tutorial.Steps;

import com.NorlaBex.Controls.NextButton;
import com.NorlaBex.Controls.SideMenuCtrl;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.Tutorial.IntroTutorial;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Controls.TextLayoutCont;
import common.Credits.Activator;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsPlacing;

public class ExamplesIntroStep extends BaseIntroStep {
	NextButton btnNext = null;
	long openTime = 0;
	/**
	 * Set by Next so that paint stops drawing the hint while the menu slides shut.
	 */
	boolean closing = false;
	/**
	 * Each Next press closes the menu again, but this flag ensures the trigger is scheduled only
	 * once.
	 */
	boolean triggerFired = false;
	TextLayoutCont hint = null;
	EquationsForm equationsForm = null;
	Runnable trigger = null;

	public ExamplesIntroStep(EquationsForm equationsForm, Runnable trigger, Runnable abort) {
		this.equationsForm = equationsForm;
		this.trigger = trigger;
		this.abort = abort;
	}

	@Override
	public void runBefore(Container cont) {
		super.runBefore(cont);
		openTime = System.currentTimeMillis();
		btnNext = new NextButton();
		cont.addComponent(new SpringsPlacing(btnNext, null, null, null, null, new Spring(0f, 25f), new Spring(0f, 25f)), btnNext);
		btnNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				closing = true;
				equationsForm.closeMenu();
				if (trigger != null && !triggerFired) {
					triggerFired = true;
					// fire the trigger after the menu has closed
					UITimer timer = new UITimer(trigger);
					timer.schedule(700, false, equationsForm);
				}
			}
		});
		// show side menu; opened after Next is added, since adds wait for the menu's slide to end
		((EquationsForm) SolverAppManager.getInstance().equationsForm).openMenu();
		equationsForm.revalidate();
	}

	@Override
	public void runAfter(Container cont) {
		super.runAfter(cont);
		Activator.visit("Intro-AfterExamplesStep", null);
		if (cont.contains(btnNext)) {
			cont.removeComponent(btnNext);
		}
		equationsForm.revalidate();
	}

	@Override
	public void setTrigger(Runnable trigger) {
		this.trigger = trigger;
	}

	@Override
	public void paint(Graphics g) {
		// The 500 ms margin keeps the hint hidden while the menu is still sliding in, and openTime
		// > 0 blocks painting before runBefore has run. For example, nothing is drawn at 300 ms
		// and the hint appears at 600 ms.
		final long MARGIN = 500;
		long timePassed = System.currentTimeMillis() - openTime;
		if (openTime > 0 && timePassed > MARGIN && !closing) {
			SideMenuCtrl sideMenuCtrl = equationsForm.getSideMenuCtrl();
			int menuRight = sideMenuCtrl.getAbsoluteX() + sideMenuCtrl.getWidth();
			Font font = enumDeviceSize.getTutorialFont().font;

			Button btn = sideMenuCtrl.getExamplesBtn();
			Rectangle rect = new Rectangle(btn.getAbsoluteX(), btn.getAbsoluteY(), btn.getPreferredW(), btn.getPreferredH());
			IntroTutorial.explain(g, rect, sideMenuCtrl.getExamplesBtn(), "Example\nproblems", 1, 4, font);
		}
	}
}
