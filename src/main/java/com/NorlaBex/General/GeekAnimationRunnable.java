/*
 * Drives a looping work animation on a label, fading it in from creation and fading it out after
 * fadeOut is called. Each call to run pushes the painter's current frame and alpha to the label.
 * Once the alpha reaches zero or TooLongTimeout has passed, run deregisters the Animation given to
 * setAnimation from its form and hides the label.
 */
package com.NorlaBex.General;

import com.NorlaBex.Controls.AnimationLabel;
import com.codename1.ui.Form;
import com.codename1.ui.animations.Animation;

import common.Forms.WorkingAnimationPainter;
import common.Forms.enumAnimation;

public class GeekAnimationRunnable implements Runnable {
	private static final int MinAnimationTime = 1000; // 1 sec
	private static final int TooLongTimeout = 10000;
	private static final int fadeInTime = 250; // in ms
	private static final int fadeOutTime = 500; // in ms
	AnimationLabel label = null;
	WorkingAnimationPainter geekPainter = null;
	boolean isFadingOut = false;
	long fadeOutStart = 0;
	
	boolean isRunning = false;
	Animation animation = null;
	Form form = null;
	
	public GeekAnimationRunnable (AnimationLabel label) {
		this.label = label;
		label.setVisible(true);
		
		geekPainter = new WorkingAnimationPainter(false);
		geekPainter.setStoryboard(enumAnimation.EndlessWork, false, false, -1);
		geekPainter.start();
		isRunning = true;
	}
	
	/**
	 * Linear fade-in from the painter's start: 125 ms in gives 127, and from 250 ms on the alpha
	 * is 255.
	 */
	private int calcAlphaFor (long time) {
		long passedTime = time - geekPainter.getStartTime();
		
		return passedTime>fadeInTime ? 255 : (int)(passedTime*255.0F/fadeInTime); 
	}
	
	/**
	 * After fadeOutStart, alpha drops from the level reached at that moment to zero over
	 * fadeInTime ms; from 255, 100 ms in gives 255 - 102 = 153.
	 */
	public int calcAlpha () {
		int result;
		if (isFadingOut && System.currentTimeMillis()>fadeOutStart) {
			int maxAlphaAchieved = calcAlphaFor (fadeOutStart);
			
			result = Math.max(0, maxAlphaAchieved - (int)((float)(System.currentTimeMillis()-fadeOutStart)*maxAlphaAchieved/fadeInTime)); 
		}
		else
			result = calcAlphaFor (System.currentTimeMillis());
		
		return result;
	}
	
	public void fadeOut () {
		isFadingOut = true;
		fadeOutStart = System.currentTimeMillis();
		
		// Postpones the fade-out so the animation stays visible for at least MinAnimationTime
		// after it began.
		if (fadeOutStart-geekPainter.getStartTime()<MinAnimationTime)
			fadeOutStart = geekPainter.getStartTime() + MinAnimationTime;
	}
	
	@Override
	public void run() {
		label.setImage(geekPainter.getAnimationFrame ());
		int alpha = calcAlpha();
		label.setAlpha(alpha);
		label.repaint();
		
		if (alpha==0 || System.currentTimeMillis()-geekPainter.getStartTime()>TooLongTimeout) {
			if (animation!=null && form!=null)
				form.deregisterAnimated(animation);
			isRunning = false;
			label.setVisible(false);
		}
	}
	
	public boolean getIsRunning () {
		return isRunning;
	}
	
	public void setAnimation (Animation animation, Form form) {
		this.animation = animation;
		this.form = form;
	}
	
	public void stop () {
		isRunning = false;
		if (animation!=null) {
			form.deregisterAnimated(animation);
			label.setVisible(false);
		}
	}
}
