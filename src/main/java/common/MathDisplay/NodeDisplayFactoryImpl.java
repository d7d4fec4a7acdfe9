/*
 * Chooses the display object that measures and paints a math node, selected mainly by the node's
 * NodeType. init installs a new instance as the factory through the inherited setDisplayFactory,
 * and getDisplayer returns one new display per call. Explicit type tests run first in a single
 * if-else chain, and only then does it fall back on whether the node is a UnaryOp or BinaryOp, so
 * a type listed earlier always wins over those fallbacks.
 */
package common.MathDisplay;

import common.MathNodes.BinaryOp;
import common.MathNodes.INode;
import common.MathNodes.INodeDisplay;
import common.MathNodes.NodeDisplayFactory;
import common.MathNodes.NodeType;
import common.MathNodes.UnaryOp;

public class NodeDisplayFactoryImpl extends NodeDisplayFactory {
	
	/**
	 * Registers a fresh instance of this class with the inherited setDisplayFactory.
	 */
	public static void init() {
		setDisplayFactory(new NodeDisplayFactoryImpl());
	}

	/**
	 * Returns null for a null node, and for any node whose type matches no branch and that is
	 * neither a UnaryOp nor a BinaryOp.
	 */
	@Override
	public INodeDisplay getDisplayer(INode n) {
		BaseNodeDisplay mine = null;
		
		if (n != null) {
			NodeType BaseNodeType = n.GetNodeType();
			// Each of the five relation types gets its own display class.
			if (BaseNodeType == NodeType.equal) {
				mine = new EqDisplay(n);
			} else if (BaseNodeType == NodeType.le) {
				mine = new LeDisplay(n);
			} else if (BaseNodeType == NodeType.lt) {
				mine = new LtDisplay(n);
			} else if (BaseNodeType == NodeType.ge) {
				mine = new GeDisplay(n);
			} else if (BaseNodeType == NodeType.gt) {
				mine = new GtDisplay(n);
			} else if (BaseNodeType == NodeType.num) {
				mine = new NumDisplay(n);
			} else if (BaseNodeType == NodeType.var) {
				mine = new VarDisplay(n);
			} else if (BaseNodeType == NodeType.log) {
				mine = new LogDisplay(n);
			} else if (BaseNodeType == NodeType.E) {
				mine = new SymbolDisplay(n);
			} else if (BaseNodeType == NodeType.Pi) {
				mine = new SymbolDisplay(n);
			} else if (BaseNodeType == NodeType.I) {
				mine = new SymbolDisplay(n);
			} else if (BaseNodeType == NodeType.TimesFracChain) {
				mine = new TimesFracChainDisplay(n);
			} else if (BaseNodeType == NodeType.PlusMinusChain) {
				mine = new PlusMinusChainDisplay(n);
			} else if (BaseNodeType == NodeType.sqrt) {
				mine = new SqrtDisplay(n);
			} else if (BaseNodeType == NodeType.exp) {
				mine = new ExpDisplay(n);
			} else if (BaseNodeType == NodeType.frac) {
				mine = new FracDisplay(n);
			} else if (BaseNodeType == NodeType.EditBoxNode) {
				mine = new EditBoxDisplay(n);
			} else if (BaseNodeType == NodeType.divide) {
				mine = new BinaryOpDisplay(n);
			} else if (BaseNodeType == NodeType.Abs) {
				mine = new AbsValDisplay(n); 
			} else if (BaseNodeType == NodeType.Percent) {
				mine = new PercentDisplay(n); 
			} else if (BaseNodeType == NodeType.sin) {
				mine = new UnaryOpWithBracesDisplay(n);
			} else if (BaseNodeType == NodeType.cos) {
				mine = new UnaryOpWithBracesDisplay(n);
			} else if (BaseNodeType == NodeType.tan) {
				mine = new UnaryOpWithBracesDisplay(n);
			} else if (BaseNodeType == NodeType.asin) {
				mine = new UnaryOpWithBracesDisplay(n);
			} else if (BaseNodeType == NodeType.acos) {
				mine = new UnaryOpWithBracesDisplay(n);
			} else if (BaseNodeType == NodeType.atan) {
				mine = new UnaryOpWithBracesDisplay(n);
			} else if ((n instanceof UnaryOp)) {
				mine = new UnaryOpDisplay(n);
			} else if ((n instanceof BinaryOp)) {
				// Among remaining BinaryOp nodes, times gets TimesDisplay, Derive gets
				// DeriveDisplay, and every other type gets BinaryOpDisplay.
				mine = (BaseNodeType == NodeType.times) ? (new TimesDisplay(n))
						: (BaseNodeType == NodeType.Derive) ? (new DeriveDisplay(n))
								:(new BinaryOpDisplay(n));
			} 

			

		}
		return mine;
	}

}
