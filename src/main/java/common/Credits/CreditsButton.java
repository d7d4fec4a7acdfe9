/*
 * Shows the credit count on an image button and animates changes to it. freezeCreditsStr pins the
 * shown text before the balance changes; animateToBalance then slides that old text up while the
 * new balance slides in, and animateUpTo scrolls through a given list of strings, sounding a ding
 * at each step. Both animations set the shared motion, timer and afterAnimation fields, start a
 * UITimer that repaints every 30 ms, and leave paint to advance the drawing. When paint sees the
 * motion finished it clears that state, cancels the timer, draws the live balance and runs
 * afterAnimation.
 */
package common.Credits;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Sound;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class CreditsButton extends ImageButton {
	
	Font font = null;
	/**
	 * Motion value at which the last ding sounded; a ding is due again once the value passes it by
	 * 100.
	 */
	int dingValue = -1;
	/**
	 * Frozen text shown instead of the live balance; null means the live value is read on each
	 * paint.
	 */
	private String creditsTxt = null;
	boolean duringChange = false;
	String fromStr = null;
	String toStr = null;
	boolean dirUseCredits = true;
	Motion motion = null;
	Runnable afterAnimation = null;
	UITimer timer = null;
	
	String[] values = null;
	
	/**
	 * The test group decides between the "CreditsPro" and "Credits-btn" image sets.
	 */
	private static String getCreditsImageName(){			
		return TestGroupsManager.showAdsByDefault()?
				"CreditsPro":
				"Credits-btn";
	}

	private static String getCreditsSelectedImageName(){		
		return TestGroupsManager.showAdsByDefault()?
				"CreditsPro-sel":
					"Credits-btn_sel";		
	}

	
	public CreditsButton() {
		super(getCreditsImageName(),
			  getCreditsSelectedImageName(),
				enumScalableBGType.SIZE_BY_IMAGE,
				enumDeviceSize.medium);
		
		
		
		// A TrueType font is created and then resized by device size class: HD and FullHD share
		// 48, large and medium share 28, and small and any other class get 12.
		Font ttf = Font.
				createTrueTypeFont("HelveticaNeueLTStd-MdCn", "HelveticaNeueLTStd-MdCn.ttf")
				.derive(Font.getDefaultFont().getHeight(), 
						Font.STYLE_PLAIN);
		if (enumDeviceSize.getInstance() == enumDeviceSize.x4K){
			this.font  = ttf.derive(80.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.x2K){
			this.font  = ttf.derive(60.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.FullHD){
			this.font  = ttf.derive(48.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.HD){
			this.font  = ttf.derive(48.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.large){
			this.font  = ttf.derive(28.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.medium){
			this.font  = ttf.derive(28.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.med_small){
			this.font  = ttf.derive(20.0f,Font.STYLE_PLAIN);
		}
		else if (enumDeviceSize.getInstance() == enumDeviceSize.small){
			this.font  = ttf.derive(12.0f,Font.STYLE_PLAIN);
		}
		else{
			this.font  = ttf.derive(12.0f,Font.STYLE_PLAIN);
		}
	}


	@Override
	public void paint(Graphics g) {
		// When ads are shown by default no count is drawn at all.
		if (TestGroupsManager.showAdsByDefault()){
			return;
		}
		Rectangle rect = this.getBounds();
		GraphicsHolder gh = new GraphicsHolder(g);
		Utils.pushState(gh);
		int clr = 0xb9f95b;
		
		g.setColor(clr);
		g.setFont(this.font);
		// The text is centred between a quarter and 60% of the width; x=0 and width=200 give
		// startX=50, stopX=120 and a centre of 85.
		int startX = rect.getX()+rect.getSize().getWidth()/4;
		int stopX = (int)(rect.getX()+rect.getSize().getWidth()*0.6);
		String txt = null;
		if (motion == null){
			if (this.creditsTxt != null){
				txt = this.creditsTxt;
			}
			else{			
				txt = BalanceManager.getCreditsText();
			}			
			int x = (startX+ stopX) / 2 - this.font.stringWidth(txt)/2;
			g.drawString(
					txt, 
					x,
					(int)(rect.getY()+ rect.getSize().getHeight()*0.6f- this.font.getHeight()/2)
					);
		}
		else{
			// Dings only when the destination exceeds 100, which is animateUpTo with three or more
			// values; animateToBalance always ends at 100 and stays silent.
			if (motion.getValue() > dingValue + 100 && 
				motion.getDestinationValue() > 100)
			{
				if (TestGroupsManager.getCreditsButtonSound()){
					Sound.ding();
				}
				dingValue+=100;
			}
			
			// The animation is finished here, inside paint, so it depends on the repeating timer
			// to deliver a repaint after the motion ends.
			if (motion.isFinished()){
				creditsTxt = null;
				this.values= null;
				motion = null;
				if (timer != null){
					timer.cancel();
					timer = null;
				}
				txt = BalanceManager.getCreditsText();
				int x = (startX+ stopX) / 2 - this.font.stringWidth(txt)/2;				
				g.drawString(
						txt, 
						x,
						(int)(rect.getY()+ rect.getSize().getHeight()*0.6f- this.font.getHeight()/2)
						);
				
				// Exceptions from the callback are swallowed, and the field is cleared so the
				// callback runs only once.
				if (afterAnimation != null){
					try{
						afterAnimation.run();
					}
					catch(Exception ex){
						
					}
				}
				afterAnimation = null;
			}
			else{
				// The old text moves up by value% of a font height while the new text follows one
				// font height below it; with a 40-pixel font at value 50, the old text is 20
				// pixels above the rest position and the new one 20 pixels below it.
				if (dirUseCredits){
					txt = fromStr;
					int x = (startX+ stopX) / 2 - this.font.stringWidth(txt)/2;
					g.drawString(
							txt, 
							x,
							(int)(rect.getY()+ rect.getSize().getHeight()*0.6f- this.font.getHeight()/2)-					
								Utils.round(this.font.getHeight()*motion.getValue()/100)												 
								);
				
					txt = toStr;
					x = (startX+ stopX) / 2 - this.font.stringWidth(txt)/2;
					g.drawString(
							txt, 
							x,
							(int)(rect.getY()+ rect.getSize().getHeight()*0.6f- this.font.getHeight()/2)-					
							 Utils.round(this.font.getHeight()*motion.getValue()/100)+
								this.font.getHeight()
							 );
				}
				else{
					// The whole hundreds select the step and the remainder the progress within it;
					// value 250 gives index 2 and val 50, so values[2] sits half a font height
					// below the rest position and values[3] half a font height above it, and the
					// list scrolls downward.
					int val =  (int)(motion.getValue()%100);
					txt = this.values[(int)(motion.getValue()/100)];
					int x = (startX+ stopX) / 2 - this.font.stringWidth(txt)/2;
					g.drawString(
							txt, 
							x,
							(int)(rect.getY()+ rect.getSize().getHeight()*0.6f- this.font.getHeight()/2)-					
							 Utils.round(this.font.getHeight()*(100-val)/100)+
								this.font.getHeight()
							 );	
					txt = this.values[(int)(motion.getValue()/100)+1];
					x = (startX+ stopX) / 2 - this.font.stringWidth(txt)/2;
					g.drawString(
							txt, 
							x,
							(int)(rect.getY()+ rect.getSize().getHeight()*0.6f- this.font.getHeight()/2)-					
							 Utils.round(this.font.getHeight()*(100-val)/100)								
							 );	
				}
				
			}			
		}	
		Utils.popState(gh);
	}
	
	/**
	 * Keeps showing the pre-change balance while BalanceManager is updated, so animateToBalance
	 * can roll from it.
	 */
	public void freezeCreditsStr(){
		this.creditsTxt = BalanceManager.getCreditsText();
	}
	
	public void unfreezeCreditsStr(){
		this.creditsTxt = null;
	}
	
	/**
	 * fromStr is taken from creditsTxt, so freezeCreditsStr must have been called first or
	 * equalsIgnoreCase is invoked on null.
	 */
	public void animateToBalance(Runnable afterAnimationRunnable){		
		this.afterAnimation = afterAnimationRunnable;
		this.duringChange = true;
		this.fromStr = this.creditsTxt;
		this.toStr = BalanceManager.getCreditsText();
		this.dirUseCredits = true;
		
		// Identical text needs no animation, so the frozen state is cleared and no timer is
		// started.
		if (this.fromStr.equalsIgnoreCase(this.toStr)){
			this.creditsTxt = null;
			this.values= null;
			this.motion = null;	
		}
		else{
			// The value runs from 0 to 100 over 500 ms and paint turns it into a vertical offset.
			this.motion = Motion.createLinearMotion(0, 100, 500);
			this.motion.start();
			this.timer = new UITimer(new Runnable() {
				
				@Override
				public void run() {
					CreditsButton.this.repaint();					
				}
			});		
			// Repaints every 30 ms on the button's form, so the button must already be on a form.
			this.timer.schedule(30, true,this.getComponentForm());
			if (!Utils.isIOS()){
				// the spend sound is skipped on iOS
				Sound.creditSpent();
			}			
		}	
	}
	
	public void animateUpTo(String[] values,Runnable afterAnimationRunnable){
		this.afterAnimation = afterAnimationRunnable;
		this.duringChange = true;
		this.values = values;
		this.dirUseCredits = false;
		// Each step spans 100 units and 500 ms; four values give a motion from 0 to 300 over 1500
		// ms.
		this.motion = Motion.createLinearMotion(0, (values.length-1)*100, (values.length-1)*500);
		this.motion.start();
		this.timer = new UITimer(new Runnable() {
			
			@Override
			public void run() {
				CreditsButton.this.repaint();					
			}
		});
		
		this.timer.schedule(30, true,this.getComponentForm());
		Sound.ding();
		// After the opening ding the next one sounds when the value passes 101, at the start of
		// the second step.
		this.dingValue = 1;
	}
	
}
