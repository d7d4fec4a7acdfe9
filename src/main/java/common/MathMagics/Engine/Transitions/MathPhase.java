/*
 * Describes one step of an animated equation change: the root nodes before and after the step, the
 * nodes moved from and to, the action kind, and the layouts computed for both states.
 * locateObjects first rebinds the stored from and to nodes to the nodes with the same IDs inside
 * rootsBefore and rootsAfter. beforeRun then refreshes sizes, lays out both root sets on the label
 * and, for SoftDrop, registers the drawers for the drop lines. afterRun finishes a ChangeFont step
 * by fitting and applying a new font offset, and getDuration gives a fixed duration for each
 * action kind.
 */
package common.MathMagics.Engine.Transitions;

import common.Display.Drawers.DrawerManager;
import common.Display.MathFontManager;
import common.Display.MathLayout;
import common.Display.Point;
import common.Engine.MathEngine;
import common.Engine.enumMathTransitionAction;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.Drawers.LineDrawer;
import common.MathMagics.Display.Drawers.NullNodeDrawer;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Tips.ITip;
import common.MathNodes.INode;
import common.Utilities.PointF;

import java.util.Vector;

/**
* Transition from one stage to another, 
* all objects that that transition uses are Roots of the equation.s
*
*/
public class MathPhase {
	 /**
	  * Top-level nodes of the state before this phase; locateObjects searches them for the from
	  * nodes, and beforeRun makes them the current stage's roots.
	  */
	 public INode[] rootsBefore;
	 public INode[] rootsAfter;
	 
	 /**
	  * Nodes the phase acts on; locateObjects overwrites each entry with the node of the same ID
	  * found in rootsBefore, and SoftDrop pairs from[i] with to[i] by index.
	  */
	 public INode[] from;
	 public INode[] to;
	 public enumMathTransitionAction action ;
	 /**
	  * Where the drag was released; SoftDrop lines in beforeRun start at this point. It is set
	  * through MathTransition.setPoint.
	  */
	 public Point mouseReleasePoint = null;
	 /**
	  * Both layouts are filled by beforeRun from the label's layoutEquations.
	  */
	 public MathLayout layoutBefore	 =	null;
	 public MathLayout	layoutAfter	 =	null;
	 public ITip tip;

	 public int targetFontOffset;
	 
	/**
	* 
	* @returns is the node where the mathTran resides ontop of is still alive
	*/
	public boolean locateObjects() {
		boolean retVal = true;
		// locate the possible FROM 
		if (this.action==enumMathTransitionAction.ChangeFont)
		{
			// if the transition is of style: changeFont
			// then roots are not used for calculation and display
			
			return true;
		}
		
		// Each from entry is replaced in place by the live node with the same ID in rootsBefore,
		// so later steps draw the nodes that are actually in the tree. One missing ID fails the
		// whole phase, and so does a non-empty from with null rootsBefore; a null or empty from
		// skips the search.
		if(from !=null&& from.length>0){
			if (rootsBefore == null){
				return false;
			}
			
			for(int i=0;i<from.length;i++)
			{
		
				INode f = MathEngine.getNodeFromID(from[i].getID(),this.rootsBefore);
	            if(f==null)
	                return false;
	            from[i]=f;
			}
			
		}
		
	    // locate the possible TO 
		if(to !=null&& to.length>0) {
			
			// The same rule holds for the to nodes, which are looked up in rootsAfter.
			if (rootsAfter ==null){
				return false;
			}
			
			for(int i=0;i<to.length;i++) {
				INode t = MathEngine.getNodeFromID(to[i].getID(),rootsAfter);
			
				if(t==null)
					return false;
				to[i]=t;
			}
		}
	    
	    return retVal;
	}

	/**
	 * Resets the phase to empty with the Default action, leaving the layouts and targetFontOffset
	 * unchanged. MathTransition.startNewPhase reuses a phase this way when it has no rootsAfter.
	 */
	void clear()
	{
	    rootsBefore =	null;
	    rootsAfter=		null;
	    from=			null;
	    to=				null;
	    tip=			null;
	    action=enumMathTransitionAction.Default;
	    mouseReleasePoint = null;
	}
	public void beforeRun(MathLabel s){
		
		// Sizes in both trees are invalidated first, so the two layoutEquations calls below
		// measure fresh sizes.
		if(rootsBefore!=null)
		
		for (int i=0;i<rootsBefore.length;i++) {
			rootsBefore[i].getDisplay().invalidateSizeSubTree();
		}
			
		if(this.rootsAfter!=null)
			for(int i=0;i<rootsAfter.length;i++) {
					rootsAfter[i].getDisplay().invalidateSizeSubTree();
				}
		
	    this.layoutBefore = s.layoutEquations(this.rootsBefore);

		this.layoutAfter = s.layoutEquations(this.rootsAfter);

		// After the after-state is measured, the label's layout is set to the before-state layout,
		// so display starts from the state before the move.
		if(this.rootsAfter !=null)	{
		   MathSession.calcRootsRect(rootsAfter, s);
		   s.mathLayout = this.layoutBefore;
		}
		
		s.equation.currentStage.setRoots(this.rootsBefore);
		
		 // SoftDrop clears all drawers. Each from[i] then gets a line from the release point to
		 // the center of its matching after-node, and each to[i] gets a NullNodeDrawer.
		 // clearOthers keeps only these nodes, and pairs are built only when from and to have
		 // equal length.
		 if(this.action==enumMathTransitionAction.SoftDrop){
			 
			 DrawerManager.clear();
			 
			 Vector<INode> keep = new Vector<INode>();
			 
			 if(this.from.length==this.to.length){
			  for (int i=0;i<this.from.length;i++) {
				  INode target = MathEngine.getNodeFromID(this.to[i].getID(), this.rootsAfter);
				  PointF p =target.getDisplay().getCenterPoint();
				 
				 DrawerManager.put(this.from[i], new LineDrawer(this.mouseReleasePoint.toPointF(), p, 0));
				 DrawerManager.put(this.to[i], new NullNodeDrawer());
				
				  keep.addElement(this.from[i]);
				  keep.addElement(this.to[i]);
			 }
			 }
			 
			 DrawerManager.clearOthers(keep);
		}
		 
		
	}
	public void afterRun(MathLabel label) {
		// ChangeFont drops the pending font transition and unlocks the label. It then invalidates,
		// best-fits and recalculates the draft, or the equation when there is no draft, and
		// applies the fitted layout's fontOffset.
		if(this.action==enumMathTransitionAction.ChangeFont){
			int targetOffset=MathFontManager.targetOffset;
			MathFontManager.clearFontTransition();
			
			label.fontLock=false;
			
			MathLayout layout ;
			if ( label.draft != null) {
				MathSession.invalidateAllSizeSubTrees(  label.draft);
				  layout = label.bestFitFont(label.draft.currentStage.getRoots());
				  MathSession.reCalcSizeAll(  label.draft);
			}
			else {
				MathSession.invalidateAllSizeSubTrees(  label.equation);
				 layout = label.bestFitFont(label.equation.currentStage.getRoots());
				 MathSession.reCalcSizeAll(  label.equation);
			}
			
			int o =  layout.fontOffset;
			MathFontManager.clearFontTransition();
			MathFontManager.setFontOffset(o);
			
			label.mathLayout =layout;
			
		}else if(this.action==enumMathTransitionAction.SoftDrop){
			
		}
	}
	/**
	 * IllegalMove and Swap take 500, DeCouple and Couple 1000, SoftDrop and ChangeFont 250, and
	 * any other action 1000.
	 */
	public int getDuration() {
		if(action==enumMathTransitionAction.IllegalMove||action==enumMathTransitionAction.Swap){
			return 500;
		}else if(action==enumMathTransitionAction.DeCouple||action==enumMathTransitionAction.Couple){
			return 1000;
		}else if(action==enumMathTransitionAction.SoftDrop){
			return 250;
		}
	return action==enumMathTransitionAction.ChangeFont?250:1000;
	}
	
}
