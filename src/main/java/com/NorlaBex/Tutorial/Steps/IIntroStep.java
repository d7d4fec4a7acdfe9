/*
 * Contract for one tutorial step: setup, cleanup, overlay painting, and the callback that advances
 * it.
 */
package com.NorlaBex.Tutorial.Steps;

import com.codename1.ui.Container;
import com.codename1.ui.Graphics;

public interface IIntroStep {
	void runBefore(Container cont);

	void runAfter(Container cont);

	void paint(Graphics g);

	void setTrigger(Runnable trigger);
}
