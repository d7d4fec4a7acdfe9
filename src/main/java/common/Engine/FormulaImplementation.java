package common.Engine;

import common.MathNodes.INode;

/**
 * An implementation of a formula
 * This implementation includes: node indicated, and assignment
 */
public class FormulaImplementation {

	public	String			nodeID, formulaID;
	public	Assignment		assignment		=	new Assignment();
	public	boolean			leftToRight		=	true;
	
	
	
	/**
	 * The bank that resolves formulaID when apply runs. With a null bank, apply fails with a
	 * NullPointerException.
	 */
	public	FormulaBank		bank			=	null;
	
	/**
	 * An empty formula implementation
	 */
	public FormulaImplementation (FormulaBank bank) {
		
		this.nodeID		=	null;
		this.formulaID	=	null;
		this.bank		=	bank;
	}
	/**
	 * formulaID is left null here, so the caller must set it before apply, or the lookup finds
	 * nothing.
	 */
	public FormulaImplementation (String nodeID, boolean leftToRight, Assignment a, FormulaBank bank) {
		
		this.nodeID		=	nodeID;
		this.leftToRight=	leftToRight;
		this.formulaID	=	null;
		this.bank		=	bank;
		this.assignment	=	a;
	}
	/**
	 * Returns false when the node ID is not found or the rewrite fails; the stage roots are then
	 * left as they were.
	 */
	public boolean apply (Equation eq) {

		INode node = MathEngine.getNodeFromID(nodeID, eq.currentStage.getRoots());
		if (node == null)
			return false;

		INode [] roots = bank.applyTo(eq.currentStage.getRoots(), formulaID, node, leftToRight, assignment);
		if (roots == null)
			return false;
		eq.currentStage.setRoots(roots);
		return true;
	}
	/**
	 * Returns null both when the node is not found and when the rewrite fails.
	 */
	public INode []apply (INode [] r) {

		INode node = MathEngine.getNodeFromID(nodeID, r);
		if (node == null)
			return null;

		return bank.applyTo(r, formulaID, node, leftToRight, assignment);
	}

	/**
	 * Each side is applied to its own positioned clone, so the original roots are not changed.
	 * This currently always returns false.
	 */
	boolean isEqual (FormulaImplementation imp, INode [] eqRoots) {
		
		INode [] roots1	=	imp.apply (MathEngine.cloneWithPos(eqRoots));
		INode [] roots2	=	apply (MathEngine.cloneWithPos(eqRoots));
		
		if (roots1 == null || roots2 == null)
			return false;
		if (roots1.length != roots2.length) {}
		// TODO: implement
		return false;
		
	}

}
