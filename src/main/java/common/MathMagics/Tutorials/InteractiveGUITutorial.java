/*
 * Shows an overlay over the math form that demonstrates the next suggested move. advance() asks
 * the form's finger container for a finger command. Each paint() then looks up that command's
 * source and target nodes in the equation on screen and draws either an animated finger tap or an
 * arrow image, with instruction text. show() records the animation start time and starts a 50 ms
 * repeating UITimer that keeps repainting so the tap animates; hide() cancels that timer. The
 * close button sets the stopped flag and asks the form to hide the tutorial.
 */
package common.MathMagics.Tutorials;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.AppManager.MathFormBase;
import common.Controls.ImageButton;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.enumFingerMoveType;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathMagics.Display.MathSession;
import common.MathNodes.INode;
import common.Utilities.MathLib;
import common.Utilities.PointF;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

public class InteractiveGUITutorial extends Container 
{
	Button bgBtn;
	
	/**
	 * Set only by the close button; tutorialStopped() reports it and reset() clears it.
	 */
	boolean quited = false;
	boolean completed = false;
	
	/**
	 * Origin of the tap animation's phase, recorded by show(); drawFingerTap measures elapsed time
	 * from it.
	 */
	long startTime = 0;
    com.codename1.ui.util.UITimer timer = null;
    FingerMove fingerMove = null;
    /**
     * Cached laid-out instruction text, rebuilt in paint() only when the text changes, so repaints
     * every 50 ms do not redo the layout.
     */
    TextLayout textLayout = null;

    /**
     * Length in milliseconds of one tap animation cycle, which drawFingerTap splits into three
     * equal phases.
     */
    long T = 1500;
    MathFormBase mathForm;
	/**
	 * The close button is placed through SpringsPlacing springs on the SpringsLayout. Pressing it
	 * marks the tutorial as stopped and hands hiding back to the form.
	 */
	public InteractiveGUITutorial(MathFormBase f)
	{
        setUIID("DarkBG");
        setLayout(new SpringsLayout());
        
        mathForm = f;
        setFocusable(false);
        
        ImageButton btnClose = new ImageButton("close_tutorial", "close_tutorial", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        addComponent(new SpringsPlacing(btnClose, null, new Spring(0, 25), null, null, new Spring(0, 25), null), btnClose);
        btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				quited = true;
				mathForm.hideTutorial();
			}
		});
	}
	
	public boolean tutorialStopped()
	{
		return quited;
	}
	
	public boolean tutorialCompleted()
	{
		return completed;
	}
	
	/**
	 * Clears the flags for reuse but only drops the timer reference; repaints stop only through
	 * hide(), which cancels the timer.
	 */
	public void reset()
	{
		quited = false;
		completed = false;
		startTime = 0;
	    timer = null;
	}
	
    /**
     * Prepares the finger container's question and takes its suggested command; paint() draws
     * nothing until this has stored a command with a source.
     */
    private void setButton()
    {
    	mathForm.getFingerContainer().prepareQ(true, false);
    	fingerMove = mathForm.getFingerContainer().getFingerCommand();
    }
    
	public void advance()
	{
		setButton();
	}

    @Override
    public void paint(Graphics g) 
    {
    	// The base container paints first, so the finger, arrows and text are drawn on top of it.
    	super.paint(g);
    	
    	FontHolder font = enumDeviceSize.getTutorialFont();
		g.setFont(font.font);
		g.setColor(0xffffff);
    	
		if (fingerMove!=null && fingerMove.source != null)
    	{
    		// The source is found by ID in the equation the form currently shows, so positions
    		// come from the displayed nodes; if no node matches, nothing is drawn.
    		INode source = MathSession.getNodeFromID(fingerMove.source.getID(), mathForm.getMathLabel().equation);
    		if (source!=null)
    		{
    			INode target = null;
    			if (fingerMove.target != null)
    			{
    				target = MathSession.getNodeFromID(fingerMove.target.getID(), mathForm.getMathLabel().equation);
    			}
				String txt = null;
				INode root = source.getRoot();
    	    	if (fingerMove.moveType == enumFingerMoveType.click)
    	    	{
    	    		if (target!=null)
    	    		{
        				PointF sourceCenter = source.getDisplay().getCenterPoint();
        				PointF targetCenter = target.getDisplay().getCenterPoint();
        				PointF clickPoint;
        				// The tap point sits in the gap between the two nodes: x is midway between
        				// the left node's right edge and the right node's x, and y averages the
        				// centres. Example: source at x=10 with width 20 and target at x=50 gives
        				// x=(30+50)/2=40.
        				if (targetCenter.x > sourceCenter.x)
        				{
        					clickPoint = new PointF(MathLib.avg(source.getDisplay().getX()+source.getDisplay().getWidthBruto(), target.getDisplay().getX()), MathLib.avg(sourceCenter.y, targetCenter.y));
        				}
        				else
        				{
        					clickPoint = new PointF(MathLib.avg(target.getDisplay().getX()+target.getDisplay().getWidthBruto(), source.getDisplay().getX()), MathLib.avg(sourceCenter.y, targetCenter.y));
        				}
        				drawFingerTap(g, clickPoint);
        				txt = fingerMove.getText()+": tap";
    	    		}
    				else
    				{
    					drawFingerTap(g, source.getDisplay().getCenterPoint());
    					if (fingerMove.getText().equalsIgnoreCase("simplify"))
    					{
    						txt = "Simplify the fraction:\nTap demoninator";
    					}
    					else
    					{
    						txt = fingerMove.getText()+":\ntap";
    					}
    				}
    	    	}
    	    	else
    	    	{
    				if (root==null)
    				{
    					PadLogger.debug("MathTutorial - source has no root");
    				}
    	    		// The direction comes from which side of the equation the source is on: under
    	    		// the root's left child the arrow points right and starts at the centre;
    	    		// otherwise it points left and ends at the centre. Both sit above the node's
    	    		// top.
    	    		if (fingerMove.moveType == enumFingerMoveType.toOtherSideOver)
    	    		{
    	    			if (root.GetLeft()!=null && root.GetLeft().ancesstorOf(source))
    	    			{
    	    				Image image = Utils.loadImage("/Arrow-tut-right-over.png").image;
    	    				PointF p = source.getDisplay().getCenterPoint();

    	    			    g.drawImage(image, (int)p.x, (int)source.getDisplay().getY()-image.getHeight());
    	    			    
        	    			txt = fingerMove.getText()+":\nDrag the "+source.toFlatString()+" to the right side";
    	    			}
    	    			else
    	    			{
    	    				Image image = Utils.loadImage("/Arrow-tut-left-over.png").image;
    	    				PointF p = source.getDisplay().getCenterPoint();

    	    			    g.drawImage(image, (int)p.x-image.getWidth(), (int)source.getDisplay().getY()-image.getHeight());

        	    			txt = fingerMove.getText()+":\nDrag the "+source.toFlatString()+" to the left side";
    	    			}
    	    		}
    	    		else if (fingerMove.moveType == enumFingerMoveType.toOtherSideUnder)
    	    		{
    	    			if (root.GetLeft()!=null && root.GetLeft().ancesstorOf(source))
    	    			{
    	    				Image image = Utils.loadImage("/Arrow-tut-right-under.png").image;
    	    				PointF p = source.getDisplay().getCenterPoint();
    	    			    g.drawImage(image, (int)p.x, (int)source.getDisplay().getBottom()-image.getHeight());
    	    			    txt = fingerMove.getText()+":\nDrag the "+source.toFlatString()+" to the right side";
    	    			}
    	    			else
    	    			{
    	    				Image image = Utils.loadImage("/Arrow-tut-left-under.png").image;
    	    				PointF p = source.getDisplay().getCenterPoint();
    	    			    g.drawImage(image, (int)p.x-image.getWidth(), (int)source.getDisplay().getBottom());
    	    			    txt = fingerMove.getText()+":\nDrag the "+source.toFlatString()+" to the left side";
    	    			}
    	    		}
    	    		else if (fingerMove.moveType == enumFingerMoveType.path)
    	    		{
    	    			// Unlike the other branches, this compares the source centre with
    	    			// fingerMove.target's own display, not with the looked-up target, to
    	    			// choose a right or left arrow.
    	    			if (source.getDisplay().getCenterPoint().x < fingerMove.target.getDisplay().getCenterPoint().x)
    	    			{
    	    				Image image = Utils.loadImage("/Arrow-tut-right-over.png").image;
    	    				PointF p = source.getDisplay().getCenterPoint();

    	    			    g.drawImage(image, (int)p.x, (int)source.getDisplay().getY()-image.getHeight());
    	    			    
        	    			txt = fingerMove.getText()+":\nDrag the "+source.toFlatString()+" on the "+fingerMove.target.toFlatString();
    	    			}
    	    			else
    	    			{
    	    				Image image = Utils.loadImage("/Arrow-tut-left-over.png").image;
    	    				PointF p = source.getDisplay().getCenterPoint();

    	    			    g.drawImage(image, (int)p.x-image.getWidth(), (int)source.getDisplay().getY()-image.getHeight());

        	    			txt = fingerMove.getText()+":\nDrag the "+source.toFlatString()+" on the "+fingerMove.target.toFlatString();
    	    			}
    	    		}
    	    	}
	    	    // The text box starts 10% in from the left, 25 device pixels from the top, and is
	    	    // 80% of the screen wide and a third of it high.
	    	    Rectangle textRect = new Rectangle(Display.getInstance().getDisplayWidth()/10, enumDeviceSize.pixelsOnDevice(25), Display.getInstance().getDisplayWidth()*8/10, Display.getInstance().getDisplayHeight()/3);
	    	    // The layout is rebuilt when none exists or the text differs; a null text keeps
	    	    // the existing layout.
	    	    if (textLayout == null || (txt!=null && txt.compareTo(textLayout.getText())!=0))
	    	    {
	    	    	textLayout = TextLayout.layoutTextInRect(txt, font.font, 0xffffff, true, 0, font.getHeight()/2, textRect, 4, 0);
	    	    }
	    	    textLayout.paint(g);
    		}
    	}
    }

    public void show()
    {
		startTime = System.currentTimeMillis();
        timer =  new com.codename1.ui.util.UITimer(new Runnable() 
        {
            public void run() 
            {
                repaint();
            }
        });
        
        // Repaints every 50 ms while shown; the cast requires the form passed to the constructor
        // to be a Form.
        timer.schedule(50, true, (Form) mathForm);
    }
    
    public void hide()
    {
    	if (timer!=null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    }

    /**
     * The cycle of T=1500 ms runs as follows. For 0–499 ms the pressed-finger image is drawn at
     * p.y. For 500–999 ms the plain finger slides down by amp, a quarter of its height. For
     * 1000–1499 ms it slides back up. The image is centred horizontally on p.x.
     */
    private void drawFingerTap(Graphics g, PointF p)
    {
	    Image im1 = Utils.loadImage("/finger.png").image;
	    Image im2 = Utils.loadImage("/finger_tap.png").image;
	    int amp = im1.getHeight()/4;
	    int x = (int)(p.x - im1.getWidth()/2);
	    long time = System.currentTimeMillis();
	    long t = (time-startTime)%T;
	    
	    if (t < T/3)
	    {
	    	g.drawImage(im2, x, (int)p.y);
	    }
	    else
	    {
	    	if (t < 2*T/3)
	    	{
	    		// Integer interpolation, e.g. an image 80 high gives amp=20, and t=750 gives
	    		// y=p.y+(250*20)/500=p.y+10.
	    		int y = (int)p.y + (int)(t-T/3)*amp/(int)(T/3);
	    	    g.drawImage(im1, x, y);
	    	}
	    	else
	    	{
	    		int y = (int)(p.y + amp) - (int)(t-2*T/3)*amp/(int)(T/3);
	    	    g.drawImage(im1, x, y);
	    	}
	    }
    }
}
