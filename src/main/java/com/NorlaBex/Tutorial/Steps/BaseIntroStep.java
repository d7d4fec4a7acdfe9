/*
 * Provides the skip-button handling shared by tutorial steps. runBefore places a skip button,
 * offset from the top by the top gap plus 25 device pixels, and wires it to the abort callback.
 * runAfter removes it again. Subclasses set abort in their constructors and supply paint and
 * setTrigger.
 */
package com.NorlaBex.Tutorial.Steps;

import com.NorlaBex.Tutorial.SkipButton;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public abstract class BaseIntroStep implements IIntroStep {
	/**
	 * Runs when skip is pressed; while it is null, skip does nothing.
	 */
	Runnable abort = null;
	SkipButton skip = null;

	@Override
	public void runBefore(Container formsWrapper) {
		skip = new SkipButton("skip");
		formsWrapper.addComponent(new SpringsPlacing(skip, null, Spring.FromPixels(Utils.getTopGap() + enumDeviceSize.pixelsOnDevice(25)), null, null, new Spring(0f, 25f), null), skip);
		skip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (abort != null) {
					// Any exception from abort is swallowed, so event dispatch carries on.
					try {
						abort.run();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void runAfter(Container formsWrapper) {
		// These guards let runAfter tolerate a null container, a runBefore that never ran, or a
		// skip button that is already removed.
		if (formsWrapper != null && skip != null && formsWrapper.contains(skip)) {
			formsWrapper.removeComponent(skip);
		}
	}

	@Override
	public abstract void paint(Graphics g);

	@Override
	public abstract void setTrigger(Runnable trigger);
}
