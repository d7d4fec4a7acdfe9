/*
 * Builds and holds an ordered list of MathPhase steps. Each setter writes into the last phase and
 * creates one when the list is empty. startNewPhase either clears an unfinished last phase for
 * reuse or appends a fresh one. locateObjects then drops incomplete phases, rebinds each remaining
 * phase's nodes to its root trees, and reports whether anything is left to run.
 */
package common.MathMagics.Engine.Transitions;

import common.Display.Point;
import common.Engine.enumMathTransitionAction;
import common.MathMagics.Tips.ITip;
import common.MathNodes.INode;

import java.util.Vector;

public class MathTransition {

	
	/**
	 * Phases are kept in insertion order; the setters and setPoint act on the last element.
	 */
	private Vector<MathPhase> phases;
	
	public MathTransition()
	{
	    this.phases = new Vector<MathPhase>();
	}

	public void addFirstPhase( MathPhase e)
	{
	    this.phases.add(0,e);
	}
	
	/**
	 * Vector.insertElementAt throws when pos is negative or greater than the current size.
	 */
	public void addPhaseAt( MathPhase pase,int pos)
	{
		this.phases.insertElementAt(pase, pos);
	}
	public void addLastPhase( MathPhase e)
	{
	    this.phases.add(e);
	}
	
	/**
	 * A last phase without rootsAfter counts as unfinished and is cleared instead of a new one
	 * being appended. For example, after setFrom and setAction but no setRootsAfter, the next
	 * startNewPhase wipes those values.
	 */
	public void startNewPhase( )
	{
	    if (this.phases==null) this.phases= new Vector<MathPhase>();
	    
	    if (this.phases.isEmpty())
	        this.phases.add(new MathPhase());
	        
	    MathPhase phase = this.phases.get(this.phases.size()-1);
	    
	    if (phase.rootsAfter==null)
	        phase.clear();
	    else 
	        this.phases.add(new MathPhase());
	}
	
	
	public int getPhasesCount() {
		return  this.phases==null ? 0 : this.phases.size() ;
	}


	/**
	 * Returns null instead of throwing for a negative or too-large index.
	 */
	public MathPhase getPhase(int ind) {
		return  this.phases==null || ind<0 || ind>=this.phases.size() ? null : this.phases.elementAt(ind) ;
	}


	public void setRootsBefore( INode[] rootsBefore) {

		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
		this.phases.elementAt(phases.size()-1).rootsBefore=rootsBefore;
	}
	
	public void setRootsAfter( INode[] rootsAfter) {
		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
        this.phases.elementAt(phases.size()-1).rootsAfter=rootsAfter;
	}
	
	public void setFrom( INode from ) {
		setFrom(new INode[]{from});
	}
	public void setFrom( INode[] from) {
		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
		 this.phases.elementAt(phases.size()-1).from=from;
	}
	/**
	 * Copies the vector's nodes into a new array of the same size on the last phase.
	 */
	public void setFrom( Vector<INode> from) {
		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
		 this.phases.elementAt(phases.size()-1).from=new INode[from.size()];
		 
		 from.toArray(this.phases.elementAt(phases.size()-1).from);
	}
	 
	
	public void setAction( enumMathTransitionAction action ) {
		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
		 this.phases.elementAt(phases.size()-1).action=action;
	}

	public void setTo( INode to ) {
		setTo(new INode[]{to});
	}
	public void setTo( INode[] to) {
		
		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
		this.phases.elementAt(phases.size()-1).to=to;
	}
	
	public void setTip( ITip tip) {
		if (this.phases==null)
			this.phases= new Vector<MathPhase>();
		
		if (this.phases.isEmpty())
			this.phases.add(new MathPhase());
		
		this.phases.elementAt(phases.size()-1).tip=tip;
	}
	/**
	 * Empties the list; the next setter creates a fresh phase.
	 */
	public void clear() {
		this.phases.clear();
	}
	
	/**
	* locate all the objects in the phases position
	* @return true if the transition is relevant
	*/
	public boolean locateObjects() 
	{
		
	    // remove phases that are not completed
	    for(int i=this.phases.size()-1;i>=0;i--)
	    {
	        // A phase without rootsAfter is removed unless its action is IllegalMove or
	        // ChangeFont, which may run without an after-state. The loop walks backwards so that
	        // removals don't shift the indexes it has yet to visit.
	        if((this.phases.get(i).rootsAfter == null
	            && this.phases.get(i).action != enumMathTransitionAction.IllegalMove) && this.phases.get(i).action != enumMathTransitionAction.ChangeFont )
	            this.phases.remove(i);
	    }
	    
	    for(int i=0;i<this.phases.size();i++)
	    {
	    	// ChangeFont phases skip node lookup. Any other phase whose nodes can't be found fails
	    	// the whole transition, even if earlier phases were already rebound.
	    	if(this.phases.get(i).action==enumMathTransitionAction.ChangeFont){
	    		
	    		
	    	}else if(!this.phases.get(i).locateObjects()){
	            return false;
	    	}
	           
	    }
	    
	    
	    // An empty list after pruning also means there is nothing to run.
	    return phases.isEmpty()?false:true;
	}
	
	/**
	 * Requires at least one phase to exist; unlike the other setters, this one does not create a
	 * phase.
	 */
	public void setPoint(Point point) {
		this.phases.get(phases.size()-1).mouseReleasePoint=point;
		
	}
	
	
}
