/*
 * Turns every derivative node in a single-root equation into an explicit expression, one rule
 * application at a time, while recording a step for each rewrite. solveDerive drives repeated
 * passes and tidies the tree between them with chain sorting, node solving and eliminate01. derive
 * walks the tree to the first Derive node it can rewrite, replaces that node in the equation and
 * recurses into the replacement. A shared ByRef flag carries "something changed" back up to the
 * driver. One iteration budget, shared by both driver loops, bounds the work.
 */
package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.SubTreePointer;
import common.Engine.enumEquationSetStatus;
import common.Markings.CalculateMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.Cos;
import common.MathNodes.Derive;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sin;
import common.MathNodes.Tan;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.ByRef;
import common.Utilities.Utils;

import java.util.Vector;

public class DeriveSolver {

	/**
	 * Returns the last SolverRes produced by a pass, an Error straight from derive, or an
	 * UnableToSolve error once the iteration budget runs out. The equation is rewritten in place
	 * through currentStage.
	 */
	public static SolverRes solveDerive(Equation equation, boolean forFingerMove, MathContext context) throws Exception {
		
		equation.setProblemType(enumProblemType.Derive);
		equation.saveRootsForStep(true);
		equation.addCommentStageAt(1, SolverLocalizer.getDeriveBy(), null, new Var("x", null));
		
		// Only a single root is handled, because every pass reads getRoots()[0].
		if(equation.currentStage.getRoots().length > 1) return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), 0, null);
		SolverRes res;
		INode root = equation.currentStage.getRoots()[0];
		ByRef<Boolean> changed = new ByRef<Boolean>(true);
		// One budget serves both loops, and each condition check pre-decrements it. Pass and check
		// counts together can therefore reach at most 99 before the loops stop.
		int itterationCount = 100;
		
		res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
		// The outer loop re-checks for Derive clues because a pass can end with changed false
		// while Derive nodes remain, for example when a rewrite produces a new Derive node that is
		// not itself processed in that call.
		while(root.hasAnyClues(new NodeType[] { NodeType.Derive }) && res.status == enumEquationSetStatus.OK && --itterationCount > 0) {
			changed.element = true;
			// derive sets changed to false only when the walked tree has no Derive node left. A
			// Derive node that matches no rule leaves the flag true, so unless the tidy-up calls
			// remove it, passes repeat until the budget runs out and the UnableToSolve error is
			// returned.
			while(changed.element && --itterationCount > 0) {
				res = derive(equation, equation.currentStage.getRoots()[0], 0, changed);
				if(res != null && res.status == enumEquationSetStatus.Error) {
					return res;
				}
				// Each rewrite leaves raw Plus, Times and Frac nodes. Sorting chains, solving
				// nodes and eliminate01 normalise them before the next pass reads the root again.
				equation.sortChains(false, true);
				SubTreePointer p = new SubTreePointer(equation, equation.currentStage.getRoots()[0]);
				MathSolver.solveNodeOnly(equation, p,new ByRef<VarToSolve>(new VarToSolve(null, 0)), MathContext.general);
				res = MathSolver.eliminate01(equation, 0, context);
			}
			// replace can swap out the root node itself, so the loop condition must use the
			// current root rather than the earlier reference.
			root = equation.currentStage.getRoots()[0];
		}
		
		// A value of zero or below can only come from the pre-decrements, meaning the loops
		// stopped on the budget rather than on the absence of Derive nodes.
		if(itterationCount <= 0) {
			res = new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
		}
		
		return res;
	}
	
	/**
	 * A Derive node holds the variable on its left and the expression on its right. Every rule
	 * sets a marking and formula comment on the current stage, calls saveRootsForStep, replaces
	 * the node through equation.replace and then recurses into the new subtree. changed becomes
	 * true only when a rewrite actually happens.
	 */
	private static SolverRes derive(Equation equation, INode root, int rootInd, ByRef<Boolean> changed) throws Exception  {
		SolverRes res = null;
		// This is the only place the flag is cleared, so a subtree without derivatives reports
		// that it is finished.
		if(!root.hasAnyClues(new NodeType[] { NodeType.Derive })) {
			changed.element = false;
			res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
		}
		else if(root.is(NodeType.Derive)) {
			// Differentiating with respect to anything but a plain variable is rejected as an
			// error.
			if(!root.GetLeft().isVar()) return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), rootInd, null);
			Var var = (Var)root.GetLeft();
			INode node = root.GetRight();
			// Any expression that does not mention the variable at all, even a large one,
			// collapses to 0 in one step.
			if(!MathEngine.dependsOn(node, var.getName())) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { node }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Var("const", null)), new Num(0)));
				equation.currentStage.commentRootInd = 0;
				equation.saveRootsForStep();
				equation.replace(new Num(0), root);
				changed.element = true;
				res = MathSolver.eliminate01(equation, rootInd, MathContext.general);
			}
			else if(node.isVar(var.getName())) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { node }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Var("x", null)), new Num(1)));
				equation.currentStage.commentRootInd = 0;
				equation.saveRootsForStep();
				equation.replace(new Num(1), root);
				changed.element = true;
				res = MathSolver.eliminate01(equation, rootInd, MathContext.general);
			}
			else if(node.is(NodeType.exp)) {
				// Only integer exponents are handled, which is the power rule. The exponent is
				// read from node's right child.
				if(!root.GetRight().GetRight().isInt()) return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), rootInd, null);
				int val = root.GetRight().GetRight().getIntVal();
				// When the base is exactly the variable, the chain-rule factor is 1 and is left
				// out. For example, d/dx of x^3 becomes 3·x^2, while d/dx of (x+1)^3 becomes
				// 3·(x+1)^2·d/dx(x+1).
				boolean useX = node.GetLeft().isEqual(var);
				
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { node }));
				
				// The val == 2 case changes only the formula shown to the user. The rewrite below
				// is the same for every exponent.
				if(val == 2) {
					if(useX) {
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Exp(new Var("x", null) ,new Num(2))), TimesFracChain.createTimes(new Num(2), new Var("x", null))));
					}
					else {
						TimesFracChain chain = TimesFracChain.createTimes(new Num(2), new Var("f", null), new Derive(var.Clone(), new Var("f", null)));
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Exp(new Var("f", null) ,new Num(val))), chain));
					}
					equation.currentStage.commentRootInd = 0;
				}
				else {
					if(useX) {
						TimesFracChain chain = TimesFracChain.createTimes(new Num(val), new Exp(new Var("x", null) ,new Num(val - 1)));
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Exp(new Var("x", null) ,new Num(val))), chain));
					}
					else {
						TimesFracChain chain = TimesFracChain.createTimes(new Num(val), new Exp(new Var("f", null) ,new Num(val - 1)), new Derive(var.Clone(), new Var("f", null)));
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Exp(new Var("f", null) ,new Num(val))), chain));
					}
					equation.currentStage.commentRootInd = 0;
				}

				equation.saveRootsForStep();
				
				if(useX) {
					equation.replace(TimesFracChain.createTimes(new Num(val), new Exp(root.GetRight().GetLeft().Clone(), new Num(val - 1))), root);
				}
				else {
					equation.replace(TimesFracChain.createTimes(new Num(val), new Exp(root.GetRight().GetLeft().Clone(), new Num(val - 1)), new Derive(var.Clone(), root.GetRight().GetLeft().Clone())), root);
				}
				changed.element = true;
				res = MathSolver.eliminate01(equation, rootInd, MathContext.general);
			}
			else if(node.is(NodeType.PlusMinusChain)) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Plus(new Var("f", null), new Var("g", null))), new Plus(new Derive(var.Clone(), new Var("f", null)), new Derive(var.Clone(), new Var("g", null)))));
				equation.currentStage.commentRootInd = 0;
				equation.saveRootsForStep();
				PlusMinusChain chain = (PlusMinusChain)root.GetRight();
				PlusMinusChain p = new PlusMinusChain();
				for(int i = 0 ; i < chain.sons.length ; i++) {
					p.addSon(new Derive(var.Clone(), chain.sons[i].node.Clone()), chain.sons[i].op);
				}
				equation.replace(p, root);
				res = derive(equation, p, rootInd, changed);
			}
			else if(node.is(NodeType.plus)) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Plus(new Var("f", null), new Var("g", null))), new Plus(new Derive(var.Clone(), new Var("f", null)), new Derive(var.Clone(), new Var("g", null)))));
				equation.currentStage.commentRootInd = 0;
				INode l = root.GetRight().GetLeft(), r = root.GetRight().GetRight();
				equation.saveRootsForStep();
				Plus p = new Plus(new Derive(var.Clone(), l.Clone()),new Derive(var.Clone(), r.Clone()));
				equation.replace(p, root);
				res = derive(equation, p, rootInd, changed);
			}
			else if(node.is(NodeType.minus)) {
				// A Minus with no left child is a unary negation.
				if(root.GetRight().GetLeft() != null) {
					equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
					equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Minus(new Var("f", null), new Var("g", null))), new Minus(new Derive(var.Clone(), new Var("f", null)), new Derive(var.Clone(), new Var("g", null)))));
					equation.currentStage.commentRootInd = 0;
					INode l = root.GetRight().GetLeft(), r = root.GetRight().GetRight();
					equation.saveRootsForStep();
					Minus m = new Minus(new Derive(var.Clone(), l.Clone()),new Derive(var.Clone(), r.Clone()));
					equation.replace(m, root);
					return derive(equation, m, rootInd, changed);
				}
				else {
					// A negated expression is left as it is and reported as OK, without setting
					// changed.
					res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
				}
			}
			else if(node.is(NodeType.TimesFracChain)) {
				TimesFracChain chain = (TimesFracChain)node;
				// A one-son Times chain is just its son, so the derivative moves straight onto
				// that node.
				if(chain.sons.length == 1 && chain.sons[0].op == Op.Times) {
					INode r = new Derive(var.Clone(), chain.sons[0].node);
					equation.replace(r, root);
					return derive(equation, r, rootInd, changed);
				}
				else if(chain.sons.length == 1 && chain.sons[0].op == Op.Frac) {
					INode g = chain.sons[0].node;
					Frac f = new Frac(new Times(new Num(-1), new Derive(var.Clone(), g.Clone())), new Exp(g.Clone(), new Num(2)));
					equation.replace(f, root);
					return derive(equation, f, rootInd, changed);
				}
				else if(chain.sons.length == 2) {
					// Mixed ops mean one factor is multiplied and one divided. The first node from
					// getMoneNodes goes on top and the first from getMechaneNodes goes underneath.
					if(chain.sons[0].op != chain.sons[1].op) {
						INode mone = chain.getMoneNodes()[0], mechane = chain.getMechaneNodes()[0];
						Frac f = new Frac(mone.Clone(), mechane.Clone());
						equation.replace(f, chain);
						return derive(equation, root, rootInd, changed);
					}
					else if(chain.sons[0].op == Op.Times) {
						Times t = new Times(chain.sons[0].node.Clone(), chain.sons[1].node.Clone());
						equation.replace(t, chain);
						return derive(equation, root, rootInd, changed);
					}
					else {
						// Both sons are divisors, so the chain means 1/(a·b).
						Frac f = new Frac(new Num(1), new Times(chain.sons[0].node.Clone(), chain.sons[1].node.Clone()));
						equation.replace(f, chain);
						return derive(equation, root, rootInd, changed);
					}
				}
				else {
					// With three or more sons, the sons are split by whether they depend on the
					// variable, so constant factors can be pulled out of the derivative.
					Vector<NodeOp> constants = new Vector<NodeOp>(), vars = new Vector<NodeOp>();
					for(int i = 0 ; i < chain.sons.length ; i++) {
						if(MathEngine.dependsOn(chain.sons[i].node, var.getName())) {
							vars.add(new NodeOp(chain.sons[i].node.Clone(), chain.sons[i].op));
						}
						else {
							constants.add(new NodeOp(chain.sons[i].node.Clone(), chain.sons[i].op));
						}
					}
					// For example, 2·x·sin(x) gives constants [2] and vars [x, sin(x)], which
					// becomes 2·d/dx(x·sin(x)). The remaining two-son chain later turns into a
					// Times and goes through the product rule.
					if(constants.size() > 0) {
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Times(new Var("a", null), new Var("f", null))), new Times(new Var("a", null), new Derive(var.Clone(), new Var("f", null)))));
						equation.currentStage.commentRootInd = 0;
						equation.saveRootsForStep();

						Times t = new Times(new TimesFracChain(Utils.GetNextID(), constants.toArray(new NodeOp[constants.size()]), false), new Derive(var.Clone(), new TimesFracChain(Utils.GetNextID(), vars.toArray(new NodeOp[vars.size()]), false)));
						equation.replace(t, root);
						return derive(equation, t, rootInd, changed);
					}
					else if(chain.hasFrac()) {
						Frac f = new Frac(chain.cloneMone(), chain.cloneMechane());
						equation.replace(f, chain);
						return derive(equation, root, rootInd, changed);
					}
					else {
						// A pure product is split into its first son times a chain of the rest.
						// The product rule then recurses down the shorter chain.
						TimesFracChain tchain = (TimesFracChain)chain.Clone();
						tchain.removeSon(0);
						Times t = new Times(chain.sons[0].node.Clone(), tchain);
						equation.replace(t, chain);
						return derive(equation, root, rootInd, changed);
					}
				}					
				
			}
			else if(node.is(NodeType.times)) {
				// A constant factor on either side avoids the full product rule, so it is checked
				// before the general case.
				INode l = root.GetRight().GetLeft(), r = root.GetRight().GetRight();
				if(!MathEngine.dependsOn(l, var.getName())) {
					equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
					equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Times(new Var("a", null), new Var("f", null))), new Times(new Var("a", null), new Derive(var.Clone(), new Var("f", null)))));
					equation.currentStage.commentRootInd = 0;
					equation.saveRootsForStep();
					
					Times t = new Times(l.Clone(), new Derive(var.Clone(), r.Clone()));
					equation.replace(t, root);
					// Recursion starts at the new Derive child, not at t, because the constant
					// factor needs no further work.
					res = derive(equation, t.GetRight(), rootInd, changed);
				}
				else if(!MathEngine.dependsOn(r, var.getName())) {
					equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
					equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Times(new Var("a", null), new Var("f", null))), new Times(new Var("a", null), new Derive(var.Clone(), new Var("f", null)))));
					equation.currentStage.commentRootInd = 0;
					equation.saveRootsForStep();

					Times t = new Times(r.Clone(), new Derive(var.Clone(), l.Clone()));
					equation.replace(t, root);
					res = derive(equation, t, rootInd, changed);
				}
				else {
					// Both factors depend on the variable, so the product rule gives l'·r + l·r'.
					equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
					equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Times(new Var("f", null), new Var("g", null))), new Plus(new Times(new Derive(var.Clone(), new Var("f", null)), new Var("g", null)), new Times(new Var("f", null), new Derive(var.Clone(), new Var("g", null))))));
					equation.currentStage.commentRootInd = 0;
					equation.saveRootsForStep();

					Plus p = new Plus(new Times(new Derive(var.Clone(), l.Clone()), r.Clone()), new Times(l.Clone(), new Derive(var.Clone(), r.Clone())));
					equation.replace(p, root);
					res = derive(equation, p, rootInd, changed);
				}
			}
			else if(node.is(NodeType.frac)) {
				// Here l and r are the numerator and denominator of the fraction being
				// differentiated.
				INode l = node.GetLeft(), r = node.GetRight();
				// A constant denominator is moved out as a factor 1/r, and the Derive root is
				// walked again so that the Times rules handle it.
				if(!MathEngine.dependsOn(r, var.getName())) {
					Times t = new Times(l.Clone(), new Frac(new Num(1), r.Clone()));
					equation.replace(t, node);
					res = derive(equation, root, rootInd, changed);
				}
				else {
					equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { node }));
					// A constant numerator a gives -(a·r')/r^2, which is the reciprocal rule
					// scaled by a.
					if(!MathEngine.dependsOn(l, var.getName())) {
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Frac(new Num(1), new Var("f", null))), new Minus(null, new Frac(new Derive(var.Clone(), new Var("f", null)),new Exp(new Var("f", null), new Num(2))))));
						equation.currentStage.commentRootInd = 0;
						
						// the constant numerator multiplies the derivative of 1/f
						INode n = new Minus(null, new Frac(new Times(l.Clone(), new Derive(var.Clone(), r.Clone())),new Exp(r.Clone(), new Num(2))));
						equation.replace(n, root);
						res = derive(equation, n, rootInd, changed);
					}
					else if(!MathEngine.dependsOn(r, var.getName())) {
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Times(new Var("a", null), new Var("f", null))), new Times(new Var("a", null), new Derive(var.Clone(), new Var("f", null)))));
						equation.currentStage.commentRootInd = 0;
						
						Frac f = new Frac(new Derive(var.Clone(), l.Clone()), r.Clone());
						equation.replace(f, node);
						res = derive(equation, root, rootInd, changed);
					}
					else {
						// When both parts depend on the variable, the quotient rule gives (l'·r −
						// l·r')/r^2.
						equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Frac(new Var("f", null), new Var("g", null))), new Frac(new Minus(new Times(new Derive(var.Clone(), new Var("f", null)), new Var("g", null)), new Times(new Var("f", null), new Derive(var.Clone(), new Var("g", null)))), new Exp(new Var("g", null), new Num(2)))));
						equation.currentStage.commentRootInd = 0;
						
						equation.saveRootsForStep();

						Frac f = new Frac(new Minus(new Times(new Derive(var.Clone(), l.Clone()), r.Clone()), new Times(l.Clone(), new Derive(var.Clone(), r.Clone()))), new Exp(r, new Num(2)));
						equation.replace(f, root);
						res = derive(equation, f, rootInd, changed);
					}
				}
			}
			else if(root.GetRight().is(NodeType.sin)) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Sin(new Var("f", null))), new Cos(new Var("f", null))));
				equation.currentStage.commentRootInd = 0;
				INode x = root.GetRight().GetLeft();
				equation.saveRootsForStep();
				Times t = new Times(new Cos(x.Clone()), new Derive(var.Clone(), x.Clone()));
				equation.replace(t, root);
				res = derive(equation, t, rootInd, changed);
			}
			else if(root.GetRight().is(NodeType.cos)) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Cos(new Var("f", null))), new Minus(null, new Sin(new Var("f", null)))));
				equation.currentStage.commentRootInd = 0;
				INode x = root.GetRight().GetLeft();
				equation.saveRootsForStep();
				Minus m = new Minus( null, new Times(new Sin(x.Clone()), new Derive(var.Clone(), x.Clone())));
				equation.replace(m, root);
				res = derive(equation, m, rootInd, changed);
			}
			else if(root.GetRight().is(NodeType.tan)) {
				equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { root.GetRight() }));
				equation.currentStage.setComment(SolverLocalizer.getUsingFormula(), null, new Eq(new Derive(var.Clone(), new Tan(new Var("f", null))), new Frac(new Num(1), new Exp(new Cos(new Var("f", null)), new Num(2)))));
				equation.currentStage.commentRootInd = 0;
				INode x = root.GetRight().GetLeft();
				equation.saveRootsForStep();
				Times t = new Times(new Frac(new Num(1), new Exp(new Cos(x.Clone()), new Num(2))), new Derive(var.Clone(), x.Clone()));
				equation.replace(t, root);
				res = derive(equation, t, rootInd, changed);
			}
			else {
				// No rule matches this expression. The node stays as it is and changed is left
				// untouched.
				res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
			}
		}
		else {
			// For a non-Derive node, children are visited in order: left, right, then chain sons.
			// Each child gets its own flag so that an unchanged child cannot clear the caller's
			// flag. The walk stops at the first child that changed, so each call performs at most
			// one rewrite, and any error is passed straight up.
			if(root.GetLeft() != null) {
				ByRef<Boolean> changedL = new ByRef<Boolean>(false);
				res = derive(equation, root.GetLeft(), rootInd, changedL);
				if(res.status != enumEquationSetStatus.OK) {
					return res;
				}
				if(changedL.element) {
					changed.element = true;
					return res;
				}				
			}
			if(root.GetRight() != null) {
				ByRef<Boolean> changedR = new ByRef<Boolean>(false);
				res = derive(equation, root.GetRight(), rootInd, changedR);
				if(res.status != enumEquationSetStatus.OK) {
					return res;
				}
				if(changedR.element) {
					changed.element = true;
					return res;
				}
			}
			// Chain nodes keep their operands in sons rather than in left and right, so they need
			// this separate loop.
			if(root instanceof ChainOp) {
				ChainOp chain = (ChainOp)root;
				for(int i = 0 ; i < chain.sons.length ; i++) {
					ByRef<Boolean> changedR = new ByRef<Boolean>(false);
					res = derive(equation, chain.sons[i].node, rootInd, changedR);
					if(res.status != enumEquationSetStatus.OK) {
						return res;
					}
					if(changedR.element) {
						changed.element = true;
						return res;
					}
				}
			}
			
			// Nothing below this node changed. The caller's flag keeps whatever value it had on
			// entry.
			res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
		}
		return res;
	}
}
