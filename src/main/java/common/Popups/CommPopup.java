/*
 * Shows a busy indicator: a dark full-area container centers a box whose inner container paints a
 * cycling image and a title line. The constructor nests three springs-laid-out containers (outer,
 * centered main, inner) and picks the box's background and inner insets from the current app ID
 * and Utils.useStyle. setVisible starts a repeating timer that only calls repaint. The inner paint
 * picks the image from the wall clock and reads title at paint time, so setTitle takes effect on
 * the next timer tick.
 */
package common.Popups;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

import common.Display.MathFontManager;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Management.AppInfo;
import common.Management.enumAppID;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.ColorPainter;
import common.Utilities.Utils;

public class CommPopup extends Container {	
	private String title = "title";
	Container innerCont = null;
	SpringsPlacing innerSP = null;
	/**
	 * Side in device pixels of the square image, scaled from 128 in the constructor; it also seeds
	 * the box height and sets the horizontal offsets in paint.
	 */
	int frameH = 0;
	
	// animation frames, cycled every 500 ms while visible
	private String [] frames = {"/wifi0.png", "/wifi1.png", "/wifi2.png", "/wifi3.png", "/wifi4.png", "/wifi3.png", "/wifi2.png", "/wifi1.png"};
	/**
	 * Non-null only between showing and hiding; setVisible checks it so repeated show calls never
	 * start a second timer.
	 */
	UITimer timer = null;
		
	public CommPopup (String tit) {
		this.title = tit;
		
		setFocusable(true);
		setScrollableX(false);
		setScrollableY(false);
		
		setLayout(new SpringsLayout());
		
		setUIID("DarkBG");
		
		Container main = new Container();
		// Main has only centering springs, so its size comes from the preferred width and height
		// set after the style branch.
		addComponent(new SpringsPlacing(main, Spring.Centered, Spring.Centered, null, null, null, null), main);
		main.setFocusable(true);
		main.setScrollableX(false);
		main.setScrollableY(false);
		
		main.setLayout(new SpringsLayout());
		
		// True for the two listed app IDs, which get a flat background and fixed 10-pixel minimum
		// insets instead of a painted frame.
		boolean algebraSolver = false;
		if ((AppInfo.getInstance().getCurrentAPP() == enumAppID.YHOMEWORK) || 
		    (AppInfo.getInstance().getCurrentAPP() == enumAppID.ALGEBRAIN))
				algebraSolver = true;
		
		frameH = enumDeviceSize.pixelsOnDevice(128);
		
		innerCont = new InnerContainer(new SpringsLayout(), algebraSolver);
		
		// The box starts at the image height and half the display width; the painted-frame branch
		// may raise both, e.g. on a 600-pixel-wide display w stays 300 unless the painter's
		// minimum width plus side margins exceeds it.
		int h = frameH;		
		int w = Display.getInstance().getDisplayWidth()/2;
		
		if (algebraSolver) {
			main.setUIID("popupBG_flat");
			
			innerSP = new SpringsPlacing(innerCont, new Spring(0, 0).setMin(10), new Spring(0, 0).setMin(10), null, null, new Spring(0, 0).setMin(10), new Spring(0, 25).setMin(10));			
		} else {
			main.setUIID("TransparentLabel");
			
			Style style = Utils.getStyleAllModes(main);
						
			// With Utils.useStyle the background is a ColorPainter with shadow offsets, and the
			// inner container keeps a 25-device-pixel minimum gap on every side.
			if (Utils.useStyle) {
				int shadowSize = enumDeviceSize.pixelsOnDevice(10);
				style.setBgPainter(new ColorPainter(0xffffff, 0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
				
				int gap = enumDeviceSize.pixelsOnDevice(25);
				innerSP = new SpringsPlacing(innerCont, new Spring(0, 0).setMin(gap), new Spring(0, 0).setMin(gap), null, null, new Spring(0, 0).setMin(gap), new Spring(0, 0).setMin(gap));
			} else {
				PaintedPopup popupPainter = new PaintedPopup(null);				
				style.setBgPainter(popupPainter);
				
				int verticalMargin = popupPainter.topMargin() + popupPainter.bottomMargin();
				
				if (w < popupPainter.minWidth() + popupPainter.leftMargin() + popupPainter.rightMargin())
					w = popupPainter.minWidth() + popupPainter.leftMargin() + popupPainter.rightMargin();
								
				if (h < popupPainter.minHeight() + popupPainter.topMargin() + popupPainter.bottomMargin())
					h = popupPainter.minHeight() + popupPainter.topMargin() + popupPainter.bottomMargin();
							
				// The painter's own margins become the minimum insets, so the inner content stays
				// inside the painted frame.
				innerSP = new SpringsPlacing(innerCont, new Spring(0, 0).setMin(popupPainter.leftMargin()), new Spring(0, 0).setMin(popupPainter.topMargin()), null, null, new Spring(0, 0).setMin(popupPainter.rightMargin()), new Spring(0, 0).setMin(popupPainter.bottomMargin()));
			}			
		}
		
		// Set after the branch so any enlargement from the painter's minimums is applied.
		main.setPreferredH(h);
		main.setPreferredW(w);
		main.addComponent(innerSP, innerCont);
		
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(false);		
	}
	
	public void setTitle (String tit) {
		title = tit;
	}
	
	public void setVisible (boolean val) {
		super.setVisible(val);
		
		if (val) {
			if (timer == null) {
				timer = new UITimer(new Runnable() {
					public void run() {
						repaint();
					}					
				});
				
				// Repeats every 100 ms, bound to this component's form; this is finer than the 500
				// ms image step, so a new image shows within 100 ms of each step.
				timer.schedule(100, true, getComponentForm());
			}
		} else {
			if (timer != null) {
				// Cancelled and cleared so the next show builds a fresh timer.
				timer.cancel();
				timer = null;
			}
		}
	}
	
	class InnerContainer extends Container {
		boolean algebraSolver = true;
		
		public InnerContainer(Layout layout, boolean as) {
			super(layout);
			this.algebraSolver = as;
		}
		
		/**
		 * The index comes from elapsed time rather than stored state, e.g. at 3750 ms: 3750/500 =
		 * 7, 7 % 8 = 7, giving the eighth entry; the list rises and falls, so the 4-second loop
		 * wraps without a jump.
		 */
		private Image getFrame (){
			int ind = (int)((System.currentTimeMillis()/500L)%frames.length);
			
			return Utils.loadImage(frames[ind]).image;			
		}
		
		/**
		 * Draws over the children: the image is vertically centered at a left offset of half its
		 * side, and the title follows 25 device pixels to its right in white, one font step
		 * smaller; push and pop keep the font and color changes from leaking out.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			
			GraphicsHolder gh = new GraphicsHolder(g);
		
			Rectangle rect = getBounds();

			Utils.pushState(gh);
			
			Font font = MathFontManager.getFontWithOffset(-1).font;			
			g.setFont(font);
			g.setColor(0xffffff);
						
			int leftGap = frameH/2;
			int bottom = leftGap + font.getHeight();
		
			Image frame = getFrame();
			
			g.drawImage(frame, rect.getX() + leftGap, rect.getY() + rect.getHeight()/2 - frameH/2, frameH, frameH);
			
			// A null title draws only the image.
			if (title != null)
				g.drawString(title, rect.getX() + leftGap + frameH + enumDeviceSize.pixelsOnDevice(25), rect.getY() + rect.getHeight()/2 - font.getHeight()/2);
	
			Utils.popState(gh);
		}
	}
}
