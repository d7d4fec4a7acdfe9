/*
 * Paints a screen background. It tiles a wallpaper image from a random offset, optionally draws a
 * logo scaled to fit, and overlays splash images that fade out. A timer bound to a form adds one
 * random splash every timer cycle, but only after the previous one has been painted. The shared
 * painted flag links the two: paint sets it and plays the splash sound on the first paint after
 * each new spot, while the timer clears it when adding one. All of this drawing is skipped when
 * the style flag is on.
 */
package common.MathMagics.Display;

import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Display.Sound;
import common.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SpotManager implements Painter {
	static boolean appIsRunning=false;
	/**
	 * Splash images are loaded once and shared by all instances.
	 */
	private static Image[] spots=null;
	private Form form=null;
	private Image bgImage=null;
	private int initX=-1;
	private int initY=-1;
	private boolean drawTitle=false;
	private Image logo=null;
	private ArrayList<Spot> spotsStack=new ArrayList<Spot>();
	private boolean painted=false;
	
	int timerCycle=5;//5 seconds	
	UITimer timer=null;
	
	static void appStarted(){
		appIsRunning=true;
	}

	static void appStopped(){
		appIsRunning=false;
	}

	private static void init(){
		if (spots==null){
			spots=new Image[]{Utils.loadImage("/spot1.png").image,Utils.loadImage("/spot2.png").image,
					Utils.loadImage("/spot3.png").image,Utils.loadImage("/spot4.png").image,
					Utils.loadImage("/spot5.png").image};
		}
	}
	
	public SpotManager(boolean drawTitle) {
		init();
		if (!Utils.useStyle){
			bgImage=Utils.loadImage("/walltile.png").image;
			this.drawTitle=drawTitle;
			if (drawTitle)
				logo=Utils.loadImage("/logo.png").image;
			// Random tile offsets make the wallpaper grid start at a different phase on each
			// construction.
			Random rand=new Random(System.currentTimeMillis());
			initX=Math.abs(rand.nextInt()%bgImage.getWidth());
			initY=Math.abs(rand.nextInt()%bgImage.getHeight());
		}
	}

	public Spot getRandomSpot(){
		Spot spot;
		try
		{
			spot=new Spot();
			Random r=new Random();
			// The position keeps the whole image on screen. Any failure, for example before the
			// images load, yields null, which the timer skips.
			spot.spotIndex=Math.abs(r.nextInt())%spots.length;
			spot.x=(int)(r.nextDouble()*(Display.getInstance().getDisplayWidth()-spots[spot.spotIndex].getWidth()));
			spot.y=(int)(r.nextDouble()*(Display.getInstance().getDisplayHeight()-spots[spot.spotIndex].getHeight()));
		}
		catch (Exception e){
			spot=null;
		}
		return spot;
	}
	
	public void paint(Graphics g) {
		if (Utils.useStyle)
			return;
		int dw=Display.getInstance().getDisplayWidth();
		int dh=Display.getInstance().getDisplayHeight();
		int imWidth=bgImage.getWidth();
		int imHeight=bgImage.getHeight();
		if (bgImage!=null){
			for (int c=-initX;c<=dw;c+=imWidth){
				for (int r=-initY;r<=dh;r+=imHeight){
					g.drawImage(bgImage, c,r);
				}
			}
		}
		if (drawTitle){
			int factor=1;
			// The logo is halved until the display is at least four logo heights tall and two logo
			// widths wide. For example, a 400x200 logo on a 600x700 display needs factor 2 and is
			// drawn at 200x100, centred at the top.
			while ((dh<logo.getHeight()*4/factor)||(dw<logo.getWidth()*2/factor)){
				factor *=2;
			}
			g.drawImage(logo, (dw)/2-logo.getWidth()/factor/2,0,logo.getWidth()/factor,logo.getHeight()/factor);
		}
		long now=new Date().getTime();
		int deleteUntil=0;
		int i;
		for (i=0;i<spotsStack.size();i++){
			Spot s=spotsStack.get(i);
			// A spot fades linearly over ten timer cycles, which is 50 seconds. After 25 seconds
			// the alpha is 255-127=128, and once the alpha is negative the spot is skipped.
			int alpha=255-((int)(now-s.birthDate.getTime())*255/(timerCycle*1000*10));
			if (alpha<0){
				deleteUntil=i;
				continue;
			}
			g.setAlpha(alpha);
			g.drawImage(spots[s.spotIndex], s.x, s.y);
			g.setAlpha(255);
		}
		// Removal runs in reverse so each deletion leaves the lower indices still to be deleted
		// unchanged.
		for (i=deleteUntil-1;i>=0;i--){
			spotsStack.remove(i);
		}
		boolean wasNotPainted=painted==false;
		painted=true;
		if (wasNotPainted){
			Sound.splash();
		}
	}
	
	public class Spot{
		public int spotIndex;
		public int x,y;
		public Date birthDate=new Date();

	}

	
	public void clear(){
		spotsStack.clear();
	}
	
	/**
	 * Only the first call creates the timer and binds the form; later calls are ignored.
	 */
	public void start(Form f){
		if (timer==null){
			form=f;
			timer=new UITimer(new Runnable() {
				@Override
				public void run() {		
					if (painted){
						Spot s=getRandomSpot();
						if (s!=null){
							spotsStack.add(s);
							painted=false;
							form.repaint();
						}
					}
				}
			});		
			timer.schedule(timerCycle*1000,true,f);
		}
	}
	
	public void stop(){
		if (timer!=null)
			timer.cancel();
	}

	@Override
	public void paint(Graphics g, Rectangle rect) {
		paint(g);
	}
}
