/*
 * Animates a finger image sliding right and back inside its bounds. Making the control visible
 * starts a 50 ms repeating UI timer that only repaints, and hiding it cancels the timer. paint()
 * works out the offset from the time since startAnimation, so the motion keeps its speed however
 * often frames arrive.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public class RightFingerCtrl extends Container{
	float factor = 1;
	Image fingerImage = null;
	int amp = 0;
	long startTime = 0;
	UITimer timer = null;
	long T = 1500; //Full forward-and-back animation period, in millisecs

	public RightFingerCtrl(){
		// Scale from medium artwork to this device's image factor.
		factor = enumDeviceSize.medium.getDeviceImageFactor() / enumDeviceSize.getInstance().getDeviceImageFactor(); 
		fingerImage = Utils.loadImage("/fingerR.png").image;
		// Farthest travel to the right: a quarter of the scaled image width.
		amp = Utils.round(this.factor * ((float)fingerImage.getWidth())/4);
		// Leaves 1.5 times the scaled image size as room for the motion.
		this.setPreferredH( Utils.round(  factor*fingerImage.getHeight() * 1.5  ) );
		this.setPreferredW( Utils.round(  factor*fingerImage.getWidth() * 1.5  ) );
	}
	
	public void startAnimation(){
		startTime = System.currentTimeMillis();
		timer = new UITimer(new Runnable(){
			@Override
			public void run() {
				RightFingerCtrl.this.repaint();
			}
		});
		// The repeating timer is bound to the form that contains this control.
		timer.schedule(50, true, this.getComponentForm());
	}
	
	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
		if (visible){
			startAnimation();
		}
		else{
			stopAnimation();
		}
	}
	
	public void stopAnimation(){
		if (timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void paint(Graphics g){
		Rectangle rect = this.getBounds();

		int y = rect.getY() + rect.getHeight()/2 - fingerImage.getHeight()/3;
		long time = System.currentTimeMillis();
		
		// Triangle wave over period T: the offset grows from 0 to amp in the first half and
		// returns in the second. With amp 20, t=375 gives 375*20/750 = 10, and t=1125 gives
		// (1500-1125)*20/750 = 10.
		long t = (time - startTime)%T;
		if (t>T/2){
			//Moving backward
			int posX = (int) ( (T-t)*amp/(T/2) );
			g.drawImage(fingerImage, rect.getX() + posX, y, (int)(fingerImage.getWidth()*factor), (int)(fingerImage.getHeight()*factor));
		}
		else{
			//Moving forward
			int posX = (int) (t*amp/(T/2) );
			g.drawImage(fingerImage, rect.getX() + posX, y, (int)(fingerImage.getWidth()*factor), (int)(fingerImage.getHeight()*factor));
			
		}

	}
}
