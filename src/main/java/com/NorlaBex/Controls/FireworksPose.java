/*
 * One firework particle with position, velocity in pixels per second, radius and color.
 * createFireWorks launches it upward at random speeds, advance moves it under a shared static
 * gravity, and paint draws its trail and returns false once it is off screen.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Display;
import com.codename1.ui.Graphics;

import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Random;

public class FireworksPose
{
	public PointF	speed;
	public PointF	pos;
	
	public int		rad;
	public int		color;
	
	// gravity, initialised from the screen height on first use
	public static float g = 0;
	
	public void advance(long timeDiff)
	{
		// timeDiff is in milliseconds; position moves with the speed from before this step's
		// gravity is added.
		pos.x += speed.x * (float) timeDiff / 1000.0f;
		pos.y += speed.y * (float) timeDiff / 1000.0f;
		speed.y += g * (float) timeDiff / 1000.0f;
	}
	
	public static FireworksPose createFireWorks(int x, int y, int color, int rad, Random r)
	{
		// Set once, to one screen height per second squared.
		if (g == 0)
		{
			g = Display.getInstance().getDisplayHeight();
		}
		
		FireworksPose	p = new FireworksPose();
		p.pos = new PointF(x, y);
		p.speed = new PointF();
		p.speed.x = r.nextFloat() * Display.getInstance().getDisplayWidth();
		p.speed.y = -r.nextFloat()* Display.getInstance().getDisplayHeight() * 1.5f;
		
		if (x > Display.getInstance().getDisplayWidth() / 2)
			p.speed.x = -p.speed.x;
		
		p.rad = rad;
		p.color = color;
		
		return p;
	}
	
	public boolean isInside()
	{
		return !(pos.x < 0 || pos.x > Display.getInstance().getDisplayWidth() ||
				pos.y < 0 || pos.y > Display.getInstance().getDisplayHeight());	
	}

	/**
	 * Here g is the Graphics parameter, not the gravity field.
	 */
	public boolean paint(Graphics g)
	{
		boolean	z = false;
		
		if (isInside())
		{
			int colorOrg = g.getColor();
			int alphaOrg = g.getAlpha();
			
			g.setColor(color);
			g.setAlpha(255);				
			
			// Five circles step one radius apart along the motion, alpha rising from 50 to 250
			// toward the front.
			PointF	n = speed.getNormalized().mult(rad);
			for (int i = 0; i < 5; i++)
			{

				g.setAlpha((i+1)*50);			
				g.fillArc(Utils.round(pos.x+n.x*i), Utils.round(pos.y+n.y*i), rad * 2, rad * 2, 0, 360);
			}
			
			g.setColor(colorOrg);
			g.setAlpha(alphaOrg);
			
			z = true;
		}
	
		
		return z;
	}
	
	
}
