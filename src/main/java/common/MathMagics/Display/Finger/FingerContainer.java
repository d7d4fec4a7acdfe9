/*
 * Drives an animated on-screen finger that shows the next solving step on a math label. prepareQ
 * clones the current equation stage and asks the solver for the next finger move. createQ turns
 * that move into a queue of move, press and release commands, which the inner canvas stores while
 * the label shows the move's text. openTip animates the finger from its park point to its launch
 * point, and closeTip animates it back. A label click, or a 500 ms timer when autoStart is set,
 * calls runQ, which consumes the queue one command at a time; when the queue runs out, finish
 * listeners recompute sizes, prepare the next queue and run the onFinish callback.
 */
package common.MathMagics.Display.Finger;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.EventDispatcher;
import com.codename1.ui.util.UITimer;

import common.Controls.AutoSizeButton;
import common.Controls.ImageButton;
import common.Database.PadLogger;
import common.Display.MathFontManager;
import common.Display.Point;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Engine.MathEngine;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.Solvers.MathSolver;
import common.Engine.Solver.enumFingerMoveType;
import common.Engine.enumEquationSetStatus;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.AnimationManager;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.InteractiveGUI;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.TimesFracChain;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Stack;
import java.util.Vector;

public final class FingerContainer extends Container {
	/**
	 * Assigned by the custom constructor, so getInstance returns the most recently built
	 * container, or null before any is built.
	 */
	static FingerContainer instance=null; 
	
	/**
	 * Recomputed from the current bounds and placings by calcLaunchParkPoints each time the tip
	 * opens or closes: the finger rests at launchPoint while the tip is open and returns to
	 * parkPoint when it closes.
	 */
	Point launchPoint;
	Point parkPoint;
	private int x;
	private int y;

	Button fingerBtn = null;
	/**
	 * Holds either openSP or closeSP, switched by toOpenFingerBtnSP and toCloseFingerBtnSP, so the
	 * next revalidate moves the button to the matching place.
	 */
	SpringsPlacing fingerBtnSP = null;
	
	SpringsPlacing openSP = null;
	SpringsPlacing closeSP = null;
	Button label = null;
	SpringsPlacing labelSP = null;
	ImageButton btnClose = null;
	FingerCanvas canvas = null;
	/**
	 * When true, no close button is created, the queue starts 500 ms after the tip opens, and the
	 * tip closes itself once the queue is empty.
	 */
	boolean autoStart = false;
	
	MathLabel mathLabel = null;
	
	Runnable onFinish = null;
	
	
	/**
	 * Used as the bottom spring length of the default close, label and open placings built in this
	 * class.
	 */
	int bottomGap = 100;
	
	/**
	 * tipIsOpen lets prepareQ run without forcing and makes the canvas draw the finger;
	 * duringOpenClose is true only while an open or close animation runs.
	 */
	private boolean tipIsOpen = false;
	private boolean duringOpenClose = false;
	
	/**
	 * Last move returned by the solver, stored even when no queue could be built from it; may be
	 * null.
	 */
	FingerMove nextFingerMove = null;
	
	//*************************************************************
	// Default button constructor
	public FingerContainer(Form form, MathLabel mathLabel, boolean autoStart){
		this(form, mathLabel
				, 25
				, new SpringsPlacing(null
									, null
									, null
									, null
									, null
									, new Spring(0, 25)
									, new Spring(30, 0))
				,
				new SpringsPlacing(null
									, null
									, null
									, null
									, null
									, new Spring(0, 25)
									, new Spring(0, 125))
				, new AutoSizeButton(" ","KBBlue", true)
				, new SpringsPlacing(null
									, Spring.Centered
									, null
									, null
									, null
									, null
									, new Spring(0, 125))
				, true);
	}
	
	public static FingerContainer getInstance() {
		return instance;
	}
	

	//*************************************************************
	// Custom button constructor
	public FingerContainer(Form form, MathLabel mathLabel, int bottomGap, SpringsPlacing openSP, SpringsPlacing closeSP, Button label, SpringsPlacing labelSP, boolean autoStart) {
		
		// Every construction overwrites the shared instance.
		instance = this;
		
		this.setUIID("TransparentLabel");
		setLayout(new SpringsLayout());

		this.openSP = openSP;
		this.closeSP = closeSP;
		this.label = label;
		this.labelSP = labelSP;
		this.mathLabel = mathLabel;
		this.form = form;
		this.autoStart = autoStart;
		this.bottomGap = bottomGap;
		
		this.fingerImage = Utils.loadImage("/finger.png").image;
		fingerUnavailableImage = Utils.loadImage("/finger-dis.png").image;
		// set fingerBtn to open finger tip big on click
		fingerBtn = new Button(" ");
		fingerBtn.setUIID("TransparentLabel");
		fingerBtn.setIcon(fingerImage);
		fingerBtn.setPreferredH(fingerImage.getHeight());
		fingerBtn.setPreferredW(fingerImage.getWidth());
		fingerBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				openTip();
			}

		});
		
		// Order matters: closeSP must exist and be bound to fingerBtn before fingerBtnSP is taken
		// from it and the button is added, and the default label placing anchors to fingerBtn, so
		// createDefaultComponents runs after this.
		createDefaultCloseSP();
		toCloseFingerBtnSP();
		addComponent(fingerBtnSP, fingerBtn);
		
		// create default components, if not provided 
		createDefaultComponents();
		
		// add listener for label click
		this.label.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				fireFingerAction();
			}
		});

		addComponent(this.labelSP, this.label);

		// In manual mode a close button is placed against the label's top and right anchors; in
		// autoStart mode btnClose stays null, which is why every later use of it checks autoStart.
		if (autoStart == false) {

			// create close button
			this.btnClose = new ImageButton("x-close", "x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			this.btnClose.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					closeTip(null);
				}
			});

			addComponent(new SpringsPlacing(this.btnClose
					, null
					, new Spring(0, -100).setAnchor(this.label, enumAnchorType.TOP)
					, null
					, null
					, new Spring(0, 0).setAnchor(this.label, enumAnchorType.RIGHT)
					, null), this.btnClose);
		}
		
		// fingerImage must be loaded before the canvas is built, because the canvas constructor
		// derives its click offset from this image's size.
		fingerImage = Utils.loadImage("/finger.png").image;
		fingerUnavailableImage = Utils.loadImage("/finger.png").image;
		canvas = new FingerCanvas(form, mathLabel);
		// Zero springs on four sides make the canvas fill the container, so the finger can be
		// painted anywhere over it.
		addComponent(new SpringsPlacing(canvas
				, Spring.Zero
				, Spring.Zero
				, null
				, null
				, Spring.Zero
				, Spring.Zero), canvas);
		
		// when finger finished q, recalculate and redraw
		canvas.addOnFinishedQListener(new ActionListener() {
			// After each finished queue the equation's sizes are recomputed and a new queue is
			// forced from the stage the finger just changed.
			@Override
			public void actionPerformed(ActionEvent evt) {
				MathSession.reCalcSizeAll(mathLabel.equation);
				
				prepareQ(true, false);
			}
		});
		
		canvas.addOnFinishedQListener(new ActionListener() {
			// Any exception from the caller's callback is caught and discarded here, so it does
			// not propagate out of the finish event.
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (onFinish!=null) {
					try {
						onFinish.run();
					}
					catch (Exception e) {
						
					}
				}
			}
		});
		
		// init states
		closeTip(null);
		adjustLabelWidth();
	}
	private void toOpenFingerBtnSP()
	{
		fingerBtnSP = openSP;
	}

	private void toCloseFingerBtnSP()
	{
		fingerBtnSP = closeSP;
	}

	/**
	 * Builds a default placing only when none was supplied, but always rebinds closeSP to this
	 * fingerBtn, including a caller's placing.
	 */
	private void createDefaultCloseSP()
	{
		if (closeSP == null)
			closeSP = new SpringsPlacing(fingerBtn
										, null
										, null
										, null
										, null
										, new Spring(0,25)
										, new Spring(0, this.bottomGap));
		closeSP.setComponent(fingerBtn);

	}
	/**
	 * Fills in only the label, label placing and open placing that are still null; supplied ones
	 * are kept and just rebound to their components.
	 */
	private void createDefaultComponents()
	{
		// create finger label
		if (label==null) {
			label = new Button("isolate X");
			label.setUIID("Button");
			// The same Style object is shared by the unselected, selected, pressed and disabled
			// states, so setting the white foreground afterwards changes all four at once.
			Style style = label.getUnselectedStyle();
			label.setSelectedStyle(style);
			label.setPressedStyle(style);
			label.setDisabledStyle(style);
			style.setFgColor(0xffffff);
		}
		
		if (labelSP==null) {
			// The label's left spring is anchored to the finger button's right edge, so the label
			// sits beside the finger.
			labelSP = new SpringsPlacing(label
					, new Spring(0,0).setAnchor(this.fingerBtn,enumAnchorType.RIGHT)
					, null
					, null
					, Spring.FromPixels(label.getStyle().getFont().getHeight()*2)
					, null
					, new Spring(0, this.bottomGap));
		}
		labelSP.setComponent(label);

		if (openSP==null) {
			// The label's preferred width is read once here, so a later change of label text does
			// not change this placing.
			openSP= new SpringsPlacing(fingerBtn
					, new Spring(100,-25).subtract(Spring.FromPixels(label.getPreferredW())) 
					, null
					, null
					, null
					, null
					, new Spring(0, this.bottomGap));
		}
		openSP.setComponent(this.fingerBtn);

	}
	
	/**
	 * Preferred width is the text width plus four X characters of padding; for "isolate X" it is
	 * the width of "isolate XXXXX". The label is centred and the container revalidated so the
	 * springs use the new width.
	 */
	public void adjustLabelWidth() {
		// set label length
		Font font = label.getStyle().getFont();
		label.setPreferredW(font.stringWidth(label.getText() + "XXXX"));
		label.setAlignment(Component.CENTER);
		this.revalidate();
	}
	
	public boolean isFingerBeingUsed(){
		return this.canvas.isFingerBeingUsed();
	}

	
	/**
	 * Each point is the bounds' bottom-right corner minus the placing's right and bottom spring
	 * lengths minus half the finger image, giving the image centre for that placing. Example: x 0,
	 * width 400, right spring 25, image width 60 gives x = 400 - 25 - 30 = 345.
	 */
	private void calcLaunchParkPoints() {
		Rectangle rect = this.getBounds();
		this.parkPoint = new Point(rect.getX()+ rect.getSize().getWidth() - closeSP.getRightSpring().getLengthX(this)-this.fingerImage.getWidth()/2
				, rect.getY()+ rect.getSize().getHeight() - closeSP.getBottomSpring().getLengthY()-this.fingerImage.getHeight()/2);
		
		this.launchPoint = new Point(rect.getX()+ rect.getSize().getWidth() - openSP.getRightSpring().getLengthX(this)-this.fingerImage.getWidth()/2
				, rect.getY()+ rect.getSize().getHeight() - openSP.getBottomSpring().getLengthY()-this.fingerImage.getHeight()/2);
	}
	
	Form form;
	private Image fingerImage;
	private Image fingerUnavailableImage;
	
	/**
	 * Hides the button, forces a fresh queue so the label text matches the current equation,
	 * computes the two points, and sets tipIsOpen before animating so paintBackground draws the
	 * finger during the flight.
	 */
	public void openTip() {
		Utils.hide(this.fingerBtn);
		
		this.duringOpenClose = true;

		prepareQ(true, false);
		
		calcLaunchParkPoints();
		
		tipIsOpen = true;

		//set start position for animation
		canvas.pos = parkPoint;
		
		// animate finger moving under the parent
		canvas.animateTo(launchPoint, new Runnable() {

			@Override
			public void run() {
				// On arrival, setToLaunchPoint gives pos a fresh point at the launch spot, and the
				// button takes its open placing before the label and close button are shown.
				duringOpenClose = false;
				canvas.setToLaunchPoint();
				
				toOpenFingerBtnSP();
				
				label.setVisible(true);
				label.setEnabled(true);
				label.setFocusable(true);
				if (autoStart==false) {
					btnClose.setVisible(true);
					btnClose.setEnabled(true);
					btnClose.setFocusable(true);
				}
				
				revalidate();
				
				if (autoStart==true) {
					// One-shot timer bound to the form: after 500 ms it closes the tip if there is
					// nothing to run, otherwise starts the queue.
					UITimer timer = new UITimer(new Runnable() {
						@Override
						public void run() {
							if (canvas.Q==null || canvas.Q.size()==0){
								closeTip(null);	
							}
							else {
								fireFingerAction();
							}
						}
					});
					timer.schedule(500, false, form);
				}
			}
		});
	}
	
	/**
	 * Returns null when the move type matches no branch or a needed node is not found. Nodes are
	 * looked up by ID in the displayed stage because the move was computed on a clone, so the IDs
	 * map it back to visible nodes. Every built queue ends by returning to the launch point.
	 */
	private Vector<IFingerCommand> createQ(FingerMove fingerMove) {
		Vector<IFingerCommand> Q = null;
		if (fingerMove.moveType==enumFingerMoveType.click) {
			// the click option to move a node to new position relative to another node
			INode source = null;
			if (fingerMove.source!=null) {		
				String sourceID = fingerMove.source.getID();
				source = MathEngine.getNodeFromID(sourceID, mathLabel.equation.currentStage.getRoots());
			}
			if (source!=null) {
				INode target = null;
				if (fingerMove.target!=null) {
					String targetID = fingerMove.target.getID();
					target = MathEngine.getNodeFromID(targetID, mathLabel.equation.currentStage.getRoots());
				}

				Q = new Vector<IFingerCommand>();

				// With a target the finger clicks between nodes; without one it clicks on the
				// source's drag point. Either way the press is followed at once by a release.
				if (target!=null) {
					Q.add(MoveToCommand.clickBetween(source, target));
				}
				else {
					Q.add(new MoveToCommand(source, MoveToCommand.enumNodePointType.drag));
				}
				Q.add(new FingerDownCommand());
				Q.add(new FingerUpCommand());
				Q.add(MoveToCommand.toLaunchPoint());
			}
		}
		else if (fingerMove.moveType==enumFingerMoveType.path) {
			String sourceID = fingerMove.source.getID();
			INode source = MathEngine.getNodeFromID(sourceID, mathLabel.equation.currentStage.getRoots());
			String targetID = fingerMove.target.getID();
			INode target = MathEngine.getNodeFromID(targetID, mathLabel.equation.currentStage.getRoots());
			if (source!=null && target!=null) {

				Q = new Vector<IFingerCommand>();

				// Path move: press on the source, drag to the target's drag point, release.
				Q.add(new MoveToCommand(source, MoveToCommand.enumNodePointType.drag));
				Q.add(new FingerDownCommand());
				Q.add(new MoveToCommand(target, MoveToCommand.enumNodePointType.drag));
				Q.add(new FingerUpCommand());
				Q.add(MoveToCommand.toLaunchPoint());
			}
		}
		else if (fingerMove.moveType==enumFingerMoveType.toOtherSideOver) {
			String sourceID = fingerMove.source.getID();
			INode source = MathEngine.getNodeFromID(sourceID, mathLabel.equation.currentStage.getRoots());
			if (source!=null)
			{
				INode root = source.getRoot();
				INode dropNode;
				// The drop node is the side of the root not containing the source: a source inside
				// the left subtree drops on the right side, and otherwise on the left.
				if (root.GetLeft().ancesstorOf(source))
					dropNode = root.GetRight();
				else
					dropNode = root.GetLeft();
				
				Q = new Vector<IFingerCommand>();
				Q.add(new MoveToCommand(source, MoveToCommand.enumNodePointType.drag));
				Q.add(new FingerDownCommand());
				Q.add(new MoveToCommand(dropNode, MoveToCommand.enumNodePointType.over));
				Q.add(new FingerUpCommand());
				Q.add(MoveToCommand.toLaunchPoint());
			}
		}
		else if (fingerMove.moveType==enumFingerMoveType.toOtherSideUnder) {
			String sourceID = fingerMove.source.getID();
			INode source = MathEngine.getNodeFromID(sourceID, mathLabel.equation.currentStage.getRoots());
			if (source!=null)
			{
				INode root = source.getRoot();
				INode dropNode;
				if (root.GetLeft().ancesstorOf(source))
					dropNode = root.GetRight();
				else
					dropNode = root.GetLeft();
				
				Q = new Vector<IFingerCommand>();
				
				// When the parent is a coupled TimesFracChain, an extra press and release on the
				// source runs before the drag to below the other side.
				if (source.GetParent()!=null && source.GetParent().is(NodeType.TimesFracChain) && ((TimesFracChain)source.GetParent()).coupled)
				{
					Q.add(new MoveToCommand(source, MoveToCommand.enumNodePointType.drag));
					Q.add(new FingerDownCommand());
					Q.add(new FingerUpCommand());
					Q.add(new MoveToCommand(source, MoveToCommand.enumNodePointType.drag));
					Q.add(new FingerDownCommand());
					Q.add(new MoveToCommand(dropNode, MoveToCommand.enumNodePointType.under));
					Q.add(new FingerUpCommand());
					Q.add(MoveToCommand.toLaunchPoint());
				}
				else {
					Q.add(new MoveToCommand(source, MoveToCommand.enumNodePointType.drag));
					Q.add(new FingerDownCommand());
					Q.add(new MoveToCommand(dropNode, MoveToCommand.enumNodePointType.under));
					Q.add(new FingerUpCommand());
					Q.add(MoveToCommand.toLaunchPoint());
				}

			}
		}

		return Q;
	}
	
	/**
	 * If the tip is already closed, this only hides the label and close button and never runs the
	 * onFinish parameter. Otherwise the button switches to its closed placing first, so the
	 * revalidate after the animation puts it back in place, and the finger flies to the park
	 * point. The parameter shadows the onFinish field.
	 */
	public void closeTip(final Runnable onFinish) {
		if (tipIsOpen==false) {
			Utils.hide(label);
			if (autoStart==false)
				Utils.hide(btnClose);
		}
		else 
		{
			this.duringOpenClose = true;

			// animate back to the park point
			// use default SP for button, since it is not moved
			toCloseFingerBtnSP();
			
			calcLaunchParkPoints();

			canvas.animateTo(this.parkPoint, new Runnable() {

				@Override
				public void run() {
					// Only after the finger arrives is the button shown again and both flags
					// cleared, so duringOpenClose spans the whole flight.
					fingerBtn.setVisible(true);
					fingerBtn.setEnabled(true);
					fingerBtn.setFocusable(true);

					Utils.hide(label);
					if (autoStart == false) {
						Utils.hide(btnClose);
					}
					
					tipIsOpen = false;
					duringOpenClose = false;
					
					revalidate();
					if (onFinish!=null)
						onFinish.run();
				}
			});	
		}
	}
	//************************************************************
	private boolean setLabelImage() {
		return true;
	}
	
	public void prepareQ(boolean forceCalc, boolean firstTime){
		// Runs only when the tip is open or the call is forced, and never while a queue is
		// running.
		if ((tipIsOpen || forceCalc) && canvas.duringRunningQ  == false)
	     {
			// tag all parts of the equation as manual
			mathLabel.equation.tagStageAsManual();
			
			// Chains are sorted on every call except the first.
			if (!firstTime)
			{
				mathLabel.equation.sortChains(true, false);
			}
			
			// Solves a position-preserving clone so the solver cannot alter the displayed
			// equation; the resulting move is mapped back by node IDs in createQ.
			Equation e = new Equation(
					MathEngine.cloneWithPos(mathLabel.equation.currentStage.getRoots())
					,null);
			
			SolverRes res = MathSolver.solve(e, true, MathSession.context);
			nextFingerMove = e.fingerMove;
			//Calc q
			Vector<IFingerCommand> Q = null;
			
			// A queue is built only when the solve status is OK and a move was produced.
			if (res.status==enumEquationSetStatus.OK && e.fingerMove!=null)
			{
				Q = createQ(e.fingerMove);
			}
			if (Q!=null)
			{
				fingerBtn.setIcon(this.fingerImage);
				label.setText(e.fingerMove.getText());			
				adjustLabelWidth();
				setLabelImage();		
				canvas.setQ(Q);
			}
			else {
				// With no usable move the button shows the unavailable icon, the label shows a
				// fallback text, and the queue is set to null, so a later run just fires the
				// finish event.
				fingerBtn.setIcon(this.fingerUnavailableImage);
				label.setText("Sorry... I don't know!");
				setLabelImage();		
				canvas.setQ(null);
			}
			adjustLabelWidth();
			if (label.isVisible())
				label.repaint();
			
			MathSession.reCalcSizeAll(mathLabel.equation);
			
		}		
	}
	
	//************************************************************
	public void fireFingerAction() {
		// Starts the queue; while it runs, prepareQ and setQ leave the queue unchanged.
		canvas.runQ();
	}
	
	//********************************************************************
	public class FingerCanvas extends Container{
		/**
		 * Pixels per second: an animation over 150 pixels lasts 1000 * 150 / 300 = 500 ms.
		 */
		double speed = 300;
		Form form = null;
		MathLabel label = null;
		Point pos = null;
		/**
		 * While true, each animation frame sends mouse-move events to the label and the tap image
		 * is painted.
		 */
		public boolean fingerIsDown = false;
		private Vector<IFingerCommand> Q = null;

		EventDispatcher onFinishQ = new EventDispatcher();
		/**
		 * Set at the start of runQ and cleared only when the queue is found null or empty, so it
		 * spans every step of a run.
		 */
		boolean duringRunningQ = false;
		/**
		 * Fingertip offset inside the image, a quarter of its width and a tenth of its height; for
		 * an 80 by 100 image it is (20, 10). Destinations subtract it and pointer events add it
		 * back, so the tip, not the image corner, lands on targets.
		 */
		Point clickPointInImage; 

		//************************************************************
		public FingerCanvas(Form form, MathLabel label) {
			this.form = form;
			this.label = label;
			
			this.clickPointInImage = new Point(fingerImage.getWidth()/4, fingerImage.getHeight()/10); 
			
		}
		//************************************************************
		public void setToLaunchPoint() {
			speed = 300;
			// Matches where animateTo leaves the finger when sent to the launch point, since both
			// subtract the click offset.
			pos = launchPoint.Clone().subtract(clickPointInImage);
		}
		/**
		 * Registered with AnimationManager; animate always returns true, so paint is called every
		 * frame until the motion finishes and the animation deregisters itself.
		 */
		class FingerAnimation implements Animation {
			UITimer timer = null;
			Point source;
			Point target;
			Runnable onFinish;
			Rectangle rect;
			MathLabel label;
			Motion m; 
			
			public FingerAnimation(Point source, Point target, Runnable onFinish, Rectangle rect, MathLabel label) {
				this.source = source;
				this.target = target;
				this.onFinish = onFinish;
				this.rect = rect;
				this.label = label;
				
				double dist = target.dist(source);
				int duration = (int) (1000 * dist / speed);
				
				// The motion runs from 0 to 100 and is used as a percentage of the distance
				// covered.
				m = Motion.createSplineMotion(0, 100, duration);
				m.start();
			}
			@Override
			public void paint(Graphics g) {
				// set new location
				Point oldPos = pos.Clone();
				// Multiplying before dividing by 100 keeps precision: source x 100, target x 300
				// and value 25 give 100 + 25 * 200 / 100 = 150.
				pos.x = source.x + m.getValue()*(target.x-source.x)/100;
				pos.y = source.y + m.getValue()*(target.y-source.y)/100;
				
				// if finger is down, simulate mouse move events on the math label
				if (fingerIsDown) {
					try {
						// pos is relative to the canvas, so the bounds' origin captured when the
						// animation started is added; exceptions from the simulated move are
						// ignored.
						InteractiveGUI.OnMouseMove(rect.getX() + pos.x, rect.getY() + pos.y, label);
					}
					catch (Exception e) {
						
					}
				}
				
				Utils.unite(new Rectangle(pos.x, pos.y, fingerImage.getWidth(),fingerImage.getHeight())
							,new Rectangle(oldPos.x, oldPos.y, fingerImage.getWidth(),fingerImage.getHeight()));
				mathLabel.repaint();
				
				// Deregistering before the callback stops further frames; the callback usually
				// continues the queue, and an exception from it is logged.
				if (m.isFinished()) {
					AnimationManager.deregisterAnimation(this);
					if (onFinish!=null) {
						try {
							onFinish.run();
						}
						catch (Exception ex) {
							PadLogger.warning(ex);
						}

					}
				}
			}
			
			@Override
			public boolean animate() {
				return true;
			}
		}

		//************************************************************
		public void animateTo(Point nextPos, Runnable onFinish) {
			
			// Both endpoints are cloned so the animation is unaffected by later changes to pos or
			// nextPos, and the destination is shifted so the fingertip reaches nextPos.
			Point origPos = pos.Clone();
			Point destPos = nextPos.Clone();
			destPos = destPos.subtract(clickPointInImage);
			
			FingerAnimation animation = new FingerAnimation(origPos, destPos, onFinish, getBounds(), label);
			AnimationManager.registerTopMostAnimation(animation);
		}
		//************************************************************
		public boolean setQ(Vector<IFingerCommand> Q) {
			boolean z;
			if (duringRunningQ == true) {
				z = false;
			}
			else {
				if (Q==null) {
					this.Q = new Stack<IFingerCommand>();
				}
				this.Q = Q;
				z = true;
			}
			return z;
		}
		
		//************************************************************
		public void addOnFinishedQListener(ActionListener listener) {
			this.onFinishQ.addListener(listener);
		}
		
		public boolean isFingerBeingUsed(){
			return this.duringRunningQ;
		}
		/**
		 * Acts as a recursive state machine: each call consumes the head command. Press and
		 * release run at once and recurse, while a move starts an animation whose completion calls
		 * runQ again, so control returns to the UI between moves. A null queue fires the finish
		 * event at once; an empty queue is cleared and, in autoStart mode, the tip closes before
		 * the event fires.
		 */
		public void runQ() {
			duringRunningQ = true;
			if (Q==null) {
				duringRunningQ = false;
				onFinishQ.fireActionEvent(null);
			}
			else if (Q.isEmpty()) {
				Q = null;
				duringRunningQ = false;
				if (autoStart==true)
					closeTip(new Runnable() {
						@Override
						public void run() {
							onFinishQ.fireActionEvent(null);
						}
					});
				else
					onFinishQ.fireActionEvent(null);
			}
			else if (Q.get(0) instanceof FingerDownCommand) {
				this.fingerIsDown = true;
				Q.remove(0);
				
				this.getBounds();
				
				// simulate a press on the math container
				MathSession.mathContainer.pointerPressed(this.getAbsoluteX()+pos.x+clickPointInImage.x,
						this.getAbsoluteY()+pos.y+clickPointInImage.y);
				try {
					Thread.sleep(200);
				}
				catch (InterruptedException ex){
					
				}
				
				System.out.println("finger down on ("+(pos.x+clickPointInImage.x)+
						", "+(pos.y+clickPointInImage.y)+")");

				runQ();
			}
			else if (Q.get(0) instanceof FingerUpCommand) {
				this.fingerIsDown = false;
				Q.remove(0);
				
				try {
					// The release uses the same fingertip point; exceptions from it are ignored
					// and the queue continues.
					MathSession.mathContainer.pointerReleased(this.getAbsoluteX()+pos.x+clickPointInImage.x,
							this.getAbsoluteY()+pos.y+clickPointInImage.y);
					System.out.println("finger up on ("+(pos.x+clickPointInImage.x)+
							", "+(pos.y+clickPointInImage.y)+")");
				}
				catch (Exception ex) {
					
				}
				runQ();
			}
			else if (Q.get(0) instanceof MoveToCommand) {
				MoveToCommand moveToCommand = (MoveToCommand)(Q.get(0));
				Q.remove(0);

				try {
					Point targetPos = null;
					if (moveToCommand.pointType == MoveToCommand.enumNodePointType.launch) 
					{
						targetPos = launchPoint;						
					}
					else if (moveToCommand.pointType==MoveToCommand.enumNodePointType.drag){
						// Nodes are looked up by ID again for each move because an earlier press
						// and release may have rebuilt the displayed equation.
						INode node = MathEngine.getNodeFromID(moveToCommand.left.getID(), mathLabel.equation.currentStage.getRoots());
						PointF p = node.getDisplay().getDragPoint();				
						targetPos = new Point(Utils.round(p.x), Utils.round(p.y));						
					}
					else if (moveToCommand.pointType==MoveToCommand.enumNodePointType.over){
						INode node = MathEngine.getNodeFromID(moveToCommand.left.getID(), mathLabel.equation.currentStage.getRoots());
						// Over targets the node's horizontal centre, half of its over-row height
						// above its top; under mirrors this below its bottom.
						PointF p = new PointF(node.getDisplay().getX()+node.getDisplay().getWidthBruto()/2.0f, node.getDisplay().getY() - node.getDisplay().getHeightOverRowBruto() /2.0f);						
						targetPos = new Point(Utils.round(p.x), Utils.round(p.y));						
					}
					else if (moveToCommand.pointType==MoveToCommand.enumNodePointType.under){
						INode node = MathEngine.getNodeFromID(moveToCommand.left.getID(), mathLabel.equation.currentStage.getRoots());
						PointF p = new PointF(node.getDisplay().getX()+node.getDisplay().getWidthBruto()/2.0f, node.getDisplay().getBottom()+node.getDisplay().getHeightUnderRowBruto()/2.0f);						
						targetPos = new Point(Utils.round(p.x), Utils.round(p.y));						
					}
					else if (moveToCommand.pointType==MoveToCommand.enumNodePointType.between){
						INode left = null;
						if (moveToCommand.left!=null)
							left = MathEngine.getNodeFromID(moveToCommand.left.getID(), mathLabel.equation.currentStage.getRoots());
						INode right = MathEngine.getNodeFromID(moveToCommand.right.getID(), mathLabel.equation.currentStage.getRoots());
						PointF p;
						if (left!=null) {
							// Between two nodes: horizontally midway from the left node's right
							// edge to the right node's x, vertically at the left node's top plus
							// its over-row height. Without a left node it sits half a minus sign's
							// width before the right node.
							p = new PointF((left.getDisplay().getX() +  left.getDisplay().getWidthBruto()  + right.getDisplay().getX())  /2.0f
									  , left.getDisplay().getY() + left.getDisplay().getHeightOverRowBruto());
						}
						else {
							p = new PointF(right.getDisplay().getX() - 								
									MathFontManager.getFont(right.getDisplay().getFontNum()).stringWidth("-")/2.0f
								, right.getDisplay().getY() + right.getDisplay().getHeightOverRowBruto());
						}
						
						targetPos = new Point(Utils.round(p.x), Utils.round(p.y));
					}
					animateTo(targetPos, new Runnable() {
						@Override
						public void run() {
							runQ();
						}
					});
				}
				catch (Exception e) {
					// If the target cannot be computed, the rest of the queue is replaced by a
					// release and a return to the launch point, so the finger is not left pressed.
					Q.clear();
					FingerUpCommand fup = new FingerUpCommand();
					Q.add(fup);
					Q.add(MoveToCommand.toLaunchPoint());
					runQ();
				}
			}
		}
		
		@Override
		public void paintBackground(Graphics g) {
			super.paintBackground(g);
			// The finger is drawn only while the tip is open, and its image is chosen on every
			// paint from fingerIsDown.
			if (tipIsOpen) {
				Image fingerImage;
				if (fingerIsDown) {
					fingerImage = Utils.loadImage("/finger_tap.png").image;
				}
				else {
					fingerImage = Utils.loadImage("/finger.png").image;
				}
				
				g.drawImage(fingerImage, pos.x, pos.y);
			}
			
		}

	}
	/**
	 * Called by the second finish listener each time a queue finishes.
	 */
	public void setOnFinish(Runnable onFinish) {
		this.onFinish = onFinish;
		
	}
	
	/**
	 * Returns the last move from the solver, or null if none was found.
	 */
	public FingerMove getFingerCommand() {
		return this.nextFingerMove;
	}
}
