/*
 * Shows progress toward a goal as a rounded bar with a value/goal caption and a target icon on its
 * right, painted behind a transparent full-size button that receives taps. animateTo() moves the
 * value to a new one over one second with a repeating UI timer that repaints each step, then runs
 * an optional callback. Only one such timer is kept at a time.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Sound;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

public class ProgressBarCtrl extends Container {
	
	private int goal = 5;
	/**
	 * Float so animated steps between whole numbers can be drawn; the caption rounds it.
	 */
	private float val = 0;
	
	public ScaledImage targetIcon = null;
	
	private Button bg = null;
	
	UITimer timer = null;
	
	int margin;
	
	public ProgressBarCtrl(ScaledImage targetIcon, int val, int goal) {

		super(new SpringsLayout());

		this.val = val;
		this.goal = goal;
		this.targetIcon = targetIcon;
		
		margin = enumDeviceSize.pixelsOnDevice(10);
		
		// Transparent button filling the control; the action listener methods below register on
		// it.
		bg = new Button(" ");
		bg.setUIID("TransparentLabel");
		addComponent(SpringsPlacing.createFill(bg), bg);

		adjustHeight();
	}
	
	public void addActionListener(ActionListener l)
	{
		bg.addActionListener(l);
	}

	public void removeActionListener(ActionListener l)
	{
		bg.removeActionListener(l);
	}

	/**
	 * Icon height plus a margin above and below; called from the constructor.
	 */
	public final void adjustHeight()
	{
		setPreferredH(targetIcon.getImageHeight() + margin * 2);
	}
	
	@Override
	public void paintBackground(Graphics g) {
		
		final Rectangle rect = getBounds();
		
		g.drawImage(targetIcon.image, rect.getX() + rect.getWidth() - margin - targetIcon.getImageWidth() * 2, rect.getY(), targetIcon.getImageWidth(), targetIcon.getImageHeight());
		
		int x = rect.getX() + margin * 2 + targetIcon.getImageWidth();
		int y = rect.getY() + rect.getHeight() / 2 - rect.getHeight() / 4;
		// The bar starts after two margins and one icon width, and ends one margin before the
		// icon, which is drawn two icon widths (plus a margin) in from the right edge.
		int w = rect.getWidth() - margin * 4 - targetIcon.getImageWidth() * 3;
		int h = rect.getHeight() / 2;
		
		//fill box
		g.setColor(0x4f4f4f);
		g.fillRoundRect(x, y, w, h, margin, margin);
		
		//box outline
		g.setColor(0x5f5f5f);
		g.drawRoundRect(x, y, w, h, margin, margin);
		
		//Filled portion
		g.setColor(0xbbf766);
		// Fill width is the val/goal fraction capped at 1 and never below two margins: val 3, goal
		// 5, w 200 gives 120.
		g.fillRoundRect(x, y, Math.max(margin * 2, Utils.round(w * Math.min(1, val / goal))), h, margin, margin);

		//Text
		Font font = enumDeviceSize.getCreditsFont().font;
		// Caption box is twice the font height, centred on the bar's vertical middle.
		Rectangle r = new Rectangle(x, h/2 + y - font.getHeight(), w, font.getHeight()*2);
		TextLayout tl = TextLayout.layoutTextInRect(Utils.round(val) + "/" + Utils.round(goal), font, 0xffffff, true, 0x5f5f5f, 0, r, 4, 4);

		tl.paint(g);
	}
	
	public void animateTo(float valNew, final Runnable after)
	{
		// Nothing to animate: the callback runs at once and any exception it throws is swallowed.
		if(val == valNew)
		{
			if(after != null)
			{
				try
				{
					after.run();
				}
				catch(Exception e)
				{
					
				}
			}
		}
		else
		{
			final Motion m = Motion.createLinearMotion(0, 100, 1000);
			final float valOrg = val;
			
			
			
			// Stopping a running animation also drops its callback, since only a timer that
			// reaches the end runs after.
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			
			m.start();
			
			timer = new UITimer(new Runnable() {
				
				@Override 
				public void run() {
					
					// Linear interpolation: moving from 2 to 4, a motion value of 50 gives 3.
					val = valOrg + (valNew - valOrg) * m.getValue() / 100;
					
					repaint();
					
					// On the last step the timer cancels itself and clears the field before
					// running the callback, so the callback runs once.
					if(m.getValue() == m.getDestinationValue())
					{
						if(timer != null)
						{
							timer.cancel();
							timer = null;
							
							if(after != null)
							{
								try
								{
									after.run();
								}
								catch(Exception e)
								{
									
								}
							}
						}
					}
				}
			});
			
			// Fires every 30 ms on this control's form and repeats until cancelled.
			timer.schedule(30, true, getComponentForm());
			
			Sound.progress();
		}
	}

	public boolean isFull()
	{
		return val >= goal;
	}
	
	
	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	/**
	 * Sets the value with no animation or repaint.
	 */
	public void setVal(float val) {
		this.val = val;
	}	
}
