/*
 * A dark container that shows one large tick image, stretched by springs to all four edges.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;

import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public class SolverMissionComplete extends Container
{
	public SolverMissionComplete()
	{
		this.setUIID("DarkBG");
		Utils.getStyleAllModes(this);

		this.setLayout(new SpringsLayout());

		// A Button is used instead of a Label, with a transparent UIID so only the tick image
		// shows.
		Button lblV = new Button(Utils.loadImage("/tick-big.png").image);
		lblV.setUIID("TransparentLabel");
		this.addComponent(new SpringsPlacing(lblV, Spring.Zero, Spring.Zero,
				null, null, Spring.Zero, Spring.Zero), lblV);
	}
}
