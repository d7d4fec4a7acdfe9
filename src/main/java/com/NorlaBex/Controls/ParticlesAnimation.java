/*
 * Runs a timed burst effect over a form: start() arms two three-second ease-in motions, and each
 * paint() turns the falling rate motion and the elapsed time into a count of new fireworks
 * particles (or random star sprites when useStars is set), draws them clipped to rect, and fades
 * the background of comp by the alpha motion. Particles live in a fixed array that paint advances,
 * draws and empties, and once none of them draws the animation deregisters itself from the form.
 * animate() keeps the frame loop running while it returns true.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.geom.Rectangle;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

import java.util.Random;

public class ParticlesAnimation implements Animation {

	Image[] images = null;
	Motion motion = null;
	Motion alphaMotion = null;
	Form form = null;
	/**
	 * Fixed pool of 1000 slots; a null slot is free, and a particle whose paint returns false is
	 * set back to null.
	 */
	FireworksPose[] particles = new FireworksPose[1000];
	/**
	 * Negative until the first paint, which then uses a 1 ms step instead of the time since the
	 * epoch.
	 */
	private long lastTime = -1;
	/**
	 * Index where add() starts looking for a free slot; it moves to each slot add() fills.
	 */
	int fullUntil = 0;
	boolean useStars = false;
	Rectangle rect;
	Component comp;
	Random rand;
	
	public ParticlesAnimation(Form form, Rectangle rect, Component comp)
	{
		this.rect = rect;
		this.comp = comp;
		this.form = form;
		images = new Image[6];
		images[0] = Utils.loadImage("/starRed.png").image;
		images[1] = Utils.loadImage("/starOrange.png").image;
		images[2] = Utils.loadImage("/starYellow.png").image;
		images[3] = Utils.loadImage("/starGreen.png").image;
		images[4] = Utils.loadImage("/starPurple.png").image; 
		images[5] = Utils.loadImage("/starBlue.png").image;
		rand = new Random(System.currentTimeMillis());
	}
	
	private void drawRandStar(Graphics g)
	{
		// Math.abs keeps the image index in 0..5 even when nextInt() is negative.
		int ind = Math.abs(rand.nextInt() % images.length);
		int x = rand.nextInt() % rect.getWidth();
		int y = rand.nextInt() % rect.getHeight();
		
		// Scale lies in 0.2–1.0 and alpha in 128–255, so each star is at least half opaque; the
		// caller's alpha is restored after drawing.
		double factor = rand.nextDouble() * 0.8 + 0.2;
		int w = Utils.round(images[ind].getWidth() * factor);
		int h = Utils.round(images[ind].getHeight() * factor);
		int alpha = rand.nextInt(128)+128;
		
		int alphaOrg = g.getAlpha();
		g.setAlpha(alpha);
		g.drawImage(images[ind], x-w/2, y-h/2,w, h);
		g.setAlpha(alphaOrg);
	}
	
	private int particlesToCreate(long diff)
	{
		int i;
		
		if(motion==null)
		{
			i = 0;
		}
		else
		{
			// Rate value times elapsed ms over one million: at the start (1000000) a 30 ms frame
			// yields 30 particles, at 500000 it yields 15, and at the end 0.
			double prob = (motion.getValue() * diff / 1000000F);
			i = Utils.round(prob);
		}	
		
		return i;		
	}
	
	
	private boolean add(FireworksPose pose)
	{
		boolean  z;
		
		// Returns false and drops the particle when every slot from fullUntil to the end is taken.
		for(int i=fullUntil; i<particles.length; i++)
		{
			if(particles[i] == null)
			{
				particles[i] = pose;
				fullUntil = i;
				z = true;
				return z;
			}
		}  

		z = false;
		return z;
	}

	@Override
	public void paint(Graphics g) {
		long diff = System.currentTimeMillis() - lastTime;
		if(lastTime < 0)
			diff = 1;
		
		lastTime = System.currentTimeMillis();
		
		int stars = particlesToCreate(diff);

		if(useStars)
		{
			if(stars <= 0)
				return;
		}
		else
		{		
			// Even-numbered particles start at the left screen edge and odd ones at the right,
			// both at the bottom; indices 2 and 3 of each group of four get the second colour.
			int rad = enumDeviceSize.pixelsOnDevice(10);
			for(int i=0; i<stars; i++)
			{
				int color = 14801883;
				if(i % 4 == 3 || i % 4 == 2)
					color = 14801715;
				
				add(FireworksPose.createFireWorks((i % 2 == 0 ? 0 : Display.getInstance().getDisplayWidth()), Display.getInstance().getDisplayHeight(), color, rad, rand));
				
			}
		}
		
		g.clipRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

		if(useStars)
		{
			for(int i=0; i<stars; i++)
			{
				drawRandStar(g);
			}
		}
		else
		{
			boolean drewSomething = false;
			// Each particle moves by the same elapsed time used for the spawn count; a false
			// return from its paint frees the slot.
			for(int i=particles.length-1; i>=0; i--)
			{
				FireworksPose p = particles[i];
				if(p != null)
				{		
					p.advance(diff);
	
					if( p.paint(g))
						drewSomething = true;
					else
						particles[i] = null;
				}
			}
			
			// Stops frame callbacks once no particle drew, as happens after the rate reaches 0 and
			// the last particles finish.
			if(!drewSomething)
				form.deregisterAnimated(this);
		}
		
		if(comp != null)
		{
			// Background transparency follows the alpha motion, clamped to 0–255.
			if(alphaMotion != null && comp.getStyle()!= null)
				comp.getStyle().setBgTransparency(Math.min(255, Math.max(0, alphaMotion.getValue())));
			comp.repaint();
		}
	}

	@Override
	public boolean animate() {
		// In star mode the animation ends when the rate motion finishes: the motion is cleared and
		// the form stops calling this object.
		if(useStars)
		{
			if(motion.isFinished())
			{
				motion = null;
				form.deregisterAnimated(this);			
				return false;
			}
		}
		else
		{
			if(particles == null)
				particles = new FireworksPose[1000];
		}
		
		return true;
	}

	public void start()
	{
		// Both motions last 3000 ms; the rate falls from 1000000 to 0 so spawning slows to
		// nothing, while background opacity rises from 128 to 255.
		alphaMotion = Motion.createEaseInMotion(128, 255, 3000);
		alphaMotion.start();
		motion = Motion.createEaseInMotion(1000000, 0, 3000);
		motion.start();
	}

}
