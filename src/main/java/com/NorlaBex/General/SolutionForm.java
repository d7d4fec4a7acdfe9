/*
 * Shows a solved equation as a column of rendered images in a scrollable history container, and
 * adds one toolbar switch that changes a solver option and solves again. The equation lives in a
 * static field, so each new form replaces it, and the switch listeners and SolutionTutorial read
 * this shared state. Each switch listener follows the same order: showGeek, update the
 * SolverOptions flag, clear the equation's stages, call MathSolver.solve, repaintSolution, then
 * fadeOutGeek. redrawSolution rebuilds the history labels from Renderer images and may append the
 * interactive button. The form also runs the tutorial overlay and exports the solution as text or
 * as a saved image.
 */
package com.NorlaBex.General;

import com.NorlaBex.Controls.AddSubCtrl;
import com.NorlaBex.Controls.FactorizeSimplifyCtrl;
import com.NorlaBex.Controls.FormulaTrinomCtrl;
import com.NorlaBex.Forms.SolutionFormBase;
import com.codename1.components.Ads;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.util.UITimer;

import common.AppManager.CreditsPopupBase;
import common.Controls.HistoryContainer;
import common.Credits.Activator;
import common.Credits.CreditsPopupSolver;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.EquationLayout;
import common.Display.Renderer;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.enumGraphType;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.Solvers.MathSolver;
import common.Engine.Solver.enumProblemType;
import common.Engine.enumEquationSetStatus;
import common.Management.TargetsManager;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.Utilities.ByRef;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public final class SolutionForm extends SolutionFormBase {
	/**
	 * Shared by every instance and overwritten by the constructor and solveEquation; null means
	 * there is nothing to show, which is what hasSolution reports.
	 */
	public static Equation equation = null;
	public static boolean graphMode = false;
	private static enumGraphType graphType = null;
	
	AddSubCtrl addSub;
	Ads ads;
	FactorizeSimplifyCtrl factorizeSimplify;
	FormulaTrinomCtrl formulaTrinom;
	final boolean singleImage = false;
	/**
	 * Set to true for the length of redrawSolution, so isDrawing can tell callers that the labels
	 * are being rebuilt.
	 */
	boolean duringDraw = false;
	SolutionTutorial tutorial = null;
	public boolean showVideoBtn = true;
	
	/**
	 * The visit is tagged with the problem type, as "solutionForm_" plus its name; when eq or its
	 * type is null, the plain "solutionForm" tag is used.
	 */
	public SolutionForm(Equation eq) {
		super(true);
		
		equation = eq;

		if (eq != null && eq.getProblemType() != null) {
			Activator.visit("solutionForm_" + eq.getProblemType().getName() , null);	
		}
		else {
			Activator.visit("solutionForm", null);
		}
	}
	
	public boolean isDrawing() {
		return duringDraw;
	}
	
	public void onShowCompleted() {
		super.onShowCompleted();
		
		Display.getInstance().setScreenSaverEnabled(false);
		
		// A one-shot timer (repeat is false), bound to this form, fires after 100 ms and moves
		// onto the EDT with callSerially before repainting and, when a credit was spent, animating
		// the credits button.
		UITimer timer = new UITimer (new Runnable() {
			public void run() {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						repaint();
						if (costACredit)
							btnCredits.animateToBalance(null);
					} 
				});
			}
		});		
		timer.schedule(100, false, this); 
	}
	
	public void showTutorial() {
		// When the multilevel tutorial test group is off, the tutorial shows every time; otherwise
		// it shows only until the "solutionTutorialShown" flag has been saved.
		if (!TestGroupsManager.showMultilevelTutorial() || !SolverDB.loadBooleanParam("solutionTutorialShown", false)) {
			// The overlay is built once and reused until hideTutorial removes it.
			if (tutorial == null) {
				tutorial = new SolutionTutorial();
				addComponent(new SpringsPlacing(tutorial, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), tutorial);
				revalidate();
			}
			
			tutorial.show();
			SolverDB.saveParam("solutionTutorialShown", true);
		}
	}
	
	public void hideTutorial() {
		if (tutorial != null) {
			tutorial.hide();
			
			// The reference is cleared only once the overlay is removed, so the next showTutorial
			// builds a new one.
			if (contains(tutorial)) {
				removeComponent(tutorial);
				tutorial = null;
			}
		}
	}
		
	public String exportAsText() {
		return equation != null ? equation.exportAsText() : null; 
	}
	
	/**
	 * Adds at most one switch. The factorize/simplify switch wins when its option is on;
	 * otherwise, for types other than SimplifyPoly and FactorizePoly, the trinom switch comes
	 * before the add/sub switch.
	 */
	public void createOptionUI() {
		if (equation == null) {
			return;
		}
		
		if (SolverOptions.showSimplifyFactorizeSwitch) {
			factorizeSimplify = new FactorizeSimplifyCtrl();
			factorizeSimplify.setSelected(SolverOptions.factorizePolynoms); 
			factorizeSimplify.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	            	showGeek();
	            	
	            	// Set new settings
	            	SolverOptions.factorizePolynoms = factorizeSimplify.isSelected();
	            	
					// solve the equation again
					equation.clearStages();
					// Here the solve runs on the thread that delivered the event, not on a worker
					// thread.
					MathSolver.solve(equation, false, MathContext.general);
	            	repaintSolution();
	            	fadeOutGeek();				
	            }
			});
			toolbarDownCont.addComponent(new SpringsPlacing(factorizeSimplify, Spring.Centered, Spring.Centered, null, null, null, null), factorizeSimplify);
		}
		else if (equation.getProblemType() != enumProblemType.SimplifyPoly && equation.getProblemType() != enumProblemType.FactorizePoly) {		
			// Worked out again on each call: true only when getPrevRoots(0) has more than one
			// entry, the equation is not an inequalities set, and the type is Linear2EqAddition or
			// Linear2EqSubstitution.
			SolverOptions.showAddSubSwitch = false;
			if (equation != null && equation.getPrevRoots(0) != null && equation.getPrevRoots(0).length > 1 &&
   			   !MathEngine.isInequalitiesSet(equation) &&			   
			   (equation.getProblemType() == enumProblemType.Linear2EqAddition || equation.getProblemType() == enumProblemType.Linear2EqSubstitution)) {
				SolverOptions.showAddSubSwitch = true;
			}
			
			if (SolverOptions.showFormulaTrinomSwitch) {
				formulaTrinom = new FormulaTrinomCtrl();
				formulaTrinom.setSelected(SolverOptions.usingTrinom); 
				formulaTrinom.addActionListener(new ActionListener() {
		            public void actionPerformed(ActionEvent evt) {
		            	showGeek();

		            	// Set new settings
		            	SolverOptions.usingTrinom = formulaTrinom.isSelected();
		            	// Both trinom flags follow the switch, so turning it off also clears
		            	// useTrinomIfPossible.
		            	SolverOptions.useTrinomIfPossible = formulaTrinom.isSelected();
		            	
						// solve the equation again
						equation.clearStages();
						// The problem type is cleared so the solver has to classify the equation
						// again under the new trinom setting.
						equation.setProblemType(null);
						MathSolver.solve(equation, false, MathContext.general);
		            	repaintSolution();
		            	fadeOutGeek();				
		            }
				});
				toolbarDownCont.addComponent(new SpringsPlacing(formulaTrinom, Spring.Centered, Spring.Centered, null, null, null, null), formulaTrinom);
			}
			else if (SolverOptions.showAddSubSwitch) {
				addSub = new AddSubCtrl();
				addSub.setSelected(SolverOptions.useHashvaatMekadmim); 
				addSub.addActionListener(new ActionListener() {
		            public void actionPerformed(ActionEvent evt) {
		            	showGeek();
		            	// Unlike the other two switches, this re-solve runs on a new thread, and
		            	// repaintSolution and fadeOutGeek are called from that thread.
		            	Thread t = new Thread(new Runnable() {
		            		public void run() {
				            	// Set new settings
				            	SolverOptions.useHashvaatMekadmim = addSub.isSelected();
				            	
								// solve the equation again
				            	equation.clearStages();
								MathSolver.solve(equation, false, MathContext.general);
				            	repaintSolution();
				            	fadeOutGeek();	
		            		}
		            	});
		            	t.start();			
		            }
				});
				toolbarDownCont.addComponent(new SpringsPlacing(addSub, Spring.Centered, Spring.Centered, null, null, null, null), addSub);
			}
		}
	}
	
	/**
	 * Replaces the shared equation and solves it on a new thread using addSub's current state, so
	 * addSub must already exist from createOptionUI.
	 */
	public void solveEquation(Equation eq) {
		equation = eq;
		showGeek();
		Thread t = new Thread(new Runnable() {
    		public void run() {
            	// Set new settings
            	SolverOptions.useHashvaatMekadmim = addSub.isSelected();
            	
				// solve the equation again
            	equation.clearStages();
				MathSolver.solve(equation, false, MathContext.general);
            	repaintSolution();
            	fadeOutGeek();	
    		}
    	});
    	t.start();
	}
	
	/**
	 * Renders the whole stage history into a list of images; redrawSolution turns each one into a
	 * label.
	 */
	public ImageHolder[] getSolutionImages(boolean showComments) {
        return Renderer.drawHistoryToImagesFixedFont(equation, EquationLayout.getLinesGapOnImage(), 0, -1, true, showArrows);						
	}
	
	/**
	 * Returns the path of a PNG saved under a unique name built from Utils.GetNextID. It returns
	 * null when rendering gives null or any exception is thrown, after printing the stack trace.
	 */
	public String getSolutionImage(boolean showComments, enumDeviceSize deviceSize) {
        try {
				ImageHolder  image = Renderer.exportToSingleImage(equation, -1, -1, showComments, showArrows, EquationLayout.getLinesGapOnImage(), false, true, deviceSize);
		        if (image != null) {
		        	String s = "/export_image_" + Utils.GetNextID() + ".png";
					Utils.saveToDisk(image, s);
					return s;
		        }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
		return null;
	}
	
	public boolean hasSolution() {
		return equation != null;
	}
	
	protected CreditsPopupBase createCreditsPopup() {
		return new CreditsPopupSolver();
	}

	public void initHistoryContainer() {
		// historyContInner is a HistoryContainer that scrolls on both axes with hidden scrollbars;
		// redrawSolution casts it back to call resetScroll.
		historyContInner = new HistoryContainer(new BoxLayout(BoxLayout.Y_AXIS));
		historyContInner.setUIID("TransparentLabel");
		historyContInner.setScrollableX(true);
		historyContInner.setScrollableY(true);
		historyContInner.setScrollVisible(false); 
	}
		
	public void redrawSolution() {
		duringDraw = true;
		PadLogger.debug("repaintEquation - creating images");
		boolean showComments = opennedComments;
		ImageHolder[] images = getSolutionImages(showComments);
		PadLogger.debug("repaintEquation - images created successfully!");
		// Old labels and the scroll position are cleared before the rebuild, so a redraw never
		// adds to the previous solution.
		historyContInner.removeAll(); 
		((HistoryContainer)historyContInner).resetScroll();
		PadLogger.debug("creating labels");
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				Label lbl = new Label(images[i].image);
				lbl.setUIID("TransparentLabel");
				// Each label's preferred height is pinned to its image's height.
				lbl.setPreferredH(images[i].getHeight());
				historyContInner.addComponent(lbl);
				revalidate(); 
			}
		}
		PadLogger.debug("labels created");
		
		if (!TestGroupsManager.showVideo() && TestGroupsManager.showPostGameAnalysis()) {
			TargetsManager.getInstance();
			// The interactive button is added only when the stored master-scene count is at most 0
			// (it defaults to MASTER_SCENE_ACCESS_AFTER) and the type is not one of the five
			// excluded ones.
			if (SolverDB.loadIntParam(SolverDB.masterSceneAccessParamName, TargetsManager.MASTER_SCENE_ACCESS_AFTER) <= 0 &&
				equation.getProblemType() != enumProblemType.GCD &&
				equation.getProblemType() != enumProblemType.Percents &&
				equation.getProblemType() != enumProblemType.FactorizeNum && 
				equation.getProblemType() != enumProblemType.GeomLineEq &&
				equation.getProblemType() != enumProblemType.GeomCircleEq) { 
				// The button is taken off its old parent, because each redraw wraps it in a new
				// container.
				if (btnInteractive != null && btnInteractive.getParent() != null) {
					btnInteractive.getParent().removeComponent(btnInteractive);
				}
				Container c = new Container(new SpringsLayout());
				c.setPreferredH(btnInteractive.getPreferredH());
				c.addComponent(new SpringsPlacing(btnInteractive, Spring.Zero, Spring.Zero, null, null, null, null), btnInteractive);
				
				ByRef<MathContext> context = new ByRef<MathContext>(null);
				// The button stays shown but is enabled only when isOKForInteractive, run on the
				// clone returned by getFirstStage().Clone(), reports OK.
				btnInteractive.setEnabled(MathEngine.isOKForInteractive(equation.getFirstStage().Clone(), context) == enumEquationSetStatus.OK);
				historyContInner.addComponent(c);
			}
		}
		duringDraw = false;
	}
}
