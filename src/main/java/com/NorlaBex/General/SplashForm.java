/*
 * Shows a loading image while the app starts, then hands control to SolverAppManager. paint picks
 * a bundled image from the display width and height, loads it once into a cached field, and draws
 * it either unscaled or scaled to the form's width and aligned to its bottom. The constructor
 * locks orientation and makes the form's styles transparent so only the image is seen. When the
 * show transition completes and the app was not paused, a new thread runs afterSplash and then go
 * with this form.
 */
package com.NorlaBex.General;

import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Utilities.Utils;

public class SplashForm extends Form {

	/**
	 * When true, onShowCompleted starts no hand-off thread, so the splash stays up.
	 */
	boolean appIsPaused = false;
	
	/**
	 * Zero means the form has not painted yet; set once, on the first paint.
	 */
	public long firstPaintTime = 0;
	
	/**
	 * Each branch loads only while this is null, so the first image loaded is kept for later
	 * paints even if the display size changes.
	 */
	Image image = null;
	
	long shownTime = 0;
	
	public SplashForm(boolean appIsPaused)

	{
		super();
		
		Display.getInstance().lockOrientation(true);
		this.appIsPaused = appIsPaused;
		
		Style style = getUnselectedStyle();
		style.setBgTransparency(0);
		setSelectedStyle(style);
		setPressedStyle(style);
		setDisabledStyle(style);
	}


	
	@Override
	public void paint(Graphics g) {
		
		if(firstPaintTime == 0)
		{
			firstPaintTime = System.currentTimeMillis();
		}
		
		Rectangle rect = getBounds();
		

		// Displays smaller than 250 on either side skip the size table and use the small image,
		// scaled to width.
		if(Display.getInstance().getDisplayHeight() >= 250 && Display.getInstance().getDisplayWidth() >= 250)
		{
		
			// Exact display widths select pre-sized images drawn at natural size. The 640-wide
			// case with a height over 1000 is tested before the general 640 branch.
			if(Display.getInstance().getDisplayWidth() == 320)
			{
				if(image == null)
				{
					image = Utils.loadImage("/LoadingScreen460x320.png", false).image;
				}
				g.drawImage(image, 0, 0);
			}
			else if(Display.getInstance().getDisplayWidth() == 640 &&
					Display.getInstance().getDisplayHeight() > 1000)
			{
				if(image == null)
				{
					image = Utils.loadImage("/LoadingScreen1136x640.png", false).image;
				}
				
				// Aligns the image to the bottom: y is the form height minus 1136, so a form 1136
				// high draws it at 0 and a shorter form crops the top.
				g.drawImage(image, 0, rect.getSize().getHeight() - 1136);
			}
			else if(Display.getInstance().getDisplayWidth() == 768 )
			{
				if(image == null)
				{
					image = Utils.loadImage("/LoadingScreen1024x768.png", false).image;
				}
				
				g.drawImage(image, 0, 0);
			}
			else if(Display.getInstance().getDisplayWidth() == 1536 )
			{
				if(image == null)
				{
					image = Utils.loadImage("/LoadingScreen2048x1536.png", false).image;
				}
				g.drawImage(image, 0, 0);
			}
			else if(Display.getInstance().getDisplayWidth() == 640 )
			{
				if( Display.getInstance().getDisplayHeight() <= 960)
				{
					if(image == null)
					{
						image = Utils.loadImage("/LoadingScreen960x640.png", false).image;
					}
				}
				else
				{
					if(image == null)
					{
						image = Utils.loadImage("/LoadingScreen.png", false).image;
					}
				}
				
				if(image == null)
				{
					image = Utils.loadImage("/LoadingScreen.png", false).image;
				}
				
				
				// Despite its name, w is the scaled height, keeping the aspect ratio: an image 400
				// wide and 600 high on a 720-wide form gives 600 * 720 / 400 = 1080.
				int w = image.getHeight() * rect.getWidth() / image.getWidth();
				
				// Drawn at the form's full width and scaled height, bottom-aligned, so when w
				// exceeds the form height the top is cut off.
				g.drawImage(image, 0, rect.getY()
								+ rect.getHeight() - w,rect.getWidth(),  w);
				
				
				
			}
			else
			{
				if(image == null)
				{
					image = Utils.loadImage("/LoadingScreen.png", false).image;
				}
				int w = image.getHeight() * rect.getWidth() / image.getWidth();
			
				
				g.drawImage(image, 0, rect.getY()
				 + rect.getHeight() - w,rect.getWidth(),  w);
			}
			
		
		}
		else
		{
			if(image == null)
			{
				image = Utils.loadImage("/LoadingScreen460x320.png", false).image;
			}
			int w = image.getHeight() * rect.getWidth() / image.getWidth();
			
			g.drawImage(image, 0, rect.getY()
			 + rect.getHeight() - w,rect.getWidth(),  w);
		}
		
	}

	@Override
	public void show() {
		shownTime = System.currentTimeMillis();
		super.show();
	}
	@Override
	public void onShowCompleted() {
		super.onShowCompleted();

		if(!appIsPaused)
		{
			final SplashForm form = this;
		
			// afterSplash must finish before go is called, and both run on this new thread rather
			// than in the onShowCompleted call.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					SolverAppManager.getInstance().afterSplash();
					
					// Passes the splash form itself along with false to go.
					SolverAppManager.getInstance().go(form, false);
				}
			});
		
			t.start();
		}
		
	}
}
