/*
 * Runs a Runnable from the form's paint cycle: start registers an Animation whose animate always
 * returns true, so each repaint calls paint and with it the runnable, until stop deregisters the
 * animation.
 */
package common.Utilities;

import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Animation;

public class NaturalTimer
{
	Form form = null;
	Runnable runnable = null;

	Animation animation;

	public NaturalTimer(Form form, final Runnable runnable)
	{
		this.form = form;
		this.runnable = runnable;

		animation = new Animation()
		{
			public boolean animate()
			{
				return true;
			}

			public void paint(Graphics g)
			{
				if (form.isVisible())
					stop();

				runnable.run();
			}
		};
	}

	public void start()
	{
		form.registerAnimated(animation);
	}

	public void stop()
	{
		form.deregisterAnimated(animation);
	}

}
