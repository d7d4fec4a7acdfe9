package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.FingerLocalizer;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverLocalizer;
import common.Markings.OpenBracesMarking;
import common.MathNodes.BaseNode;
import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

public class MathSolver {

	// This method works on a single root and opens one pair of braces in it:
	// a chain with a minus sign before it, or braces multiplied by another term.
	// returns true if something was changed
	public static boolean openOneBracesRoot(Equation equation,INode root,int rootInd,boolean openNonNumericFrac, MathContext context) {
		// Pointers are checked before anything is read, because every branch below edits the tree
		// in place through parent links.
		MathVerifier.checkPointers(equation,true);
		
		// a-(b-...)-c => a-b+...-c
		if (root.GetNodeType()==NodeType.PlusMinusChain) {
			// check for intenral chains with minus before them, if found them return result
			PlusMinusChain chain=(PlusMinusChain)root;
			int i=0;
			// While looking for the first minus-signed inner chain, each son before it is
			// normalized: a negative number or a negative-signed node becomes positive and its op
			// flips, so -(-3) becomes +3. The search stops at that chain, so sons after it are not
			// normalized.
			for (i=0;i<chain.sons.length;i++) {
				if (chain.sons[i].op==Op.Minus &&
					chain.sons[i].node.GetNodeType()==NodeType.PlusMinusChain) 
					break;
				if (chain.sons[i].node.isNum()) {
					Num num=(Num)chain.sons[i].node;
					if (num.GetNumTypeValue().Value<0) {
						MathEngine.replace(new Num(num.GetNumTypeValue().negative()), num, equation.currentStage.getRoots());
						// The sign moves from the value to the op, so the sum keeps its value.
						chain.sons[i].op=(chain.sons[i].op==Op.Plus)?Op.Minus:Op.Plus;
					}
				} else if (chain.sons[i].node.sign()<0) {
					// A clone is negated, so when Monom.create returns null the original son is
					// left unchanged.
					Monom monom=Monom.create(chain.sons[i].node.Clone());
					if (monom!=null) {
						monom.negate();
						chain.sons[i].op=(chain.sons[i].op==Op.Plus)?Op.Minus:Op.Plus;
						chain.sons[i].node=monom.getNode();
						// The new node needs this chain as its parent; without it, later replace
						// calls on this son would not find it.
						chain.sons[i].node.SetParent(chain);
					}
				}
			}
			// Any sign normalization done in the loop stays in the tree even when no chain is
			// found.
			if (i==chain.sons.length) return false; // didn't find anything
			
			// With no son before the chain, the click is placed in front of the chain's first
			// term.
			if (i>0)
				equation.setFingerMove(FingerMove.clickBetween(chain.sons[i-1].node,chain.sons[i].node,FingerLocalizer.getOpenBraces()));
			else
				equation.setFingerMove(FingerMove.clickBetween(null,chain.sons[i].node,FingerLocalizer.getOpenBraces()));
			
			// The roots are saved before the tree changes, so the step can show its state before
			// distribution.
			equation.saveRootsForStep();
			equation.setLastComment(SolverLocalizer.getDistribute(), null,null,rootInd);
			PlusMinusChain childChain=(PlusMinusChain)chain.sons[i].node;
			chain.removeSon(i);
			// Inserting at the same index from the last son back keeps the inner terms in their
			// original order. Every sign is flipped, so a-(b-c) becomes a-b+c.
			for (int j=childChain.sons.length-1;j>=0;j--) {
				NodeOp op=null;
				if (childChain.sons[j].op==Op.Plus) op=new NodeOp(childChain.sons[j].node,Op.Minus);
				else op=new NodeOp(childChain.sons[j].node,Op.Plus);
				chain.addSonAt(i, op);
			}
			return true;
		}
		
		
		//term1*(term2) -> term1*term2+term1*term3 animated
		if (root.GetNodeType()==NodeType.times) {
			// both sons are terminals: there are no braces to open
			if (root.GetLeft().isTerminal() && root.GetRight().isTerminal()) return false;
			// Monom.create returns null when the left side is not a single monom, so it is the
			// braces to open. Otherwise the right side is treated as the braces.
			if (!root.GetLeft().isTerminal() && Monom.create(root.GetLeft().Clone())==null) {
				// possibility for left braces is good
				// choose multiply by left or right
				if (root.GetRight().isTerminal() || Monom.create(root.GetRight().Clone())!=null) {
					if (root.GetLeft().GetNodeType()==NodeType.plus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetRight().Clone());
						// The first entry of the target list is the whole left sum, followed by
						// its two terms.
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetLeft().GetLeft().Clone(),root.GetLeft().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetRight().Clone(),rootInd);
						// replaceIDs gives each copy of the shared factor fresh IDs, because it
						// now appears in both l and r and IDs must stay unique. A term equal to 1
						// is dropped rather than multiplied, so 2*(1+x) becomes 2+2*x.
						INode l=(root.GetLeft().GetLeft().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetLeft().Clone());
						INode r=(root.GetLeft().GetRight().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetRight().Clone());
						MathEngine.replace(new Plus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetLeft().GetNodeType()==NodeType.minus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetRight().Clone());
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetLeft().GetLeft().Clone(),root.GetLeft().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetRight().Clone(),rootInd);
						INode l=(root.GetLeft().GetLeft().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetLeft().Clone());
						INode r=(root.GetLeft().GetRight().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetRight().Clone());
						MathEngine.replace(new Minus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetLeft().GetNodeType()==NodeType.PlusMinusChain) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						PlusMinusChain leftChain=(PlusMinusChain)root.GetLeft();
						Vector<INode> from=new Vector<INode>();
						for (int i=0;i<leftChain.sons.length;i++)
							from.add(leftChain.sons[i].node.Clone());
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetRight().Clone());
						marking.setTo(from);
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetRight().Clone(),rootInd);
						// Each term is replaced inside leftChain in place; the chain itself then
						// takes the place of the whole product.
						for (int i=0;i<leftChain.sons.length;i++) {
							if (leftChain.sons[i].node.isOne())
								MathEngine.replace(root.GetRight().CloneNewID(), leftChain.sons[i].node, equation.currentStage.getRoots());
							else
							MathEngine.replace(TimesFracChain.createTimes(root.GetRight().CloneNewID(), leftChain.sons[i].node), leftChain.sons[i].node, equation.currentStage.getRoots());
						}
						MathEngine.replace(leftChain, root, equation.currentStage.getRoots());
						return true;
					} else
						return false;
				} else
					return false;
			} else {
				// possibility for right braces is good
				// choose multiply by left or right
					if (root.GetRight().GetNodeType()==NodeType.plus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetLeft().Clone());
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetRight().GetLeft().Clone(),root.GetRight().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetLeft().Clone(),rootInd);
						INode l=(root.GetRight().GetLeft().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetLeft().Clone());
						INode r=(root.GetRight().GetRight().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetRight().Clone());
						MathEngine.replace(new Plus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetRight().GetNodeType()==NodeType.minus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetLeft().Clone());
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetRight().GetLeft().Clone(),root.GetRight().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetLeft().Clone(),rootInd);
						INode l=(root.GetRight().GetLeft().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetLeft().Clone());
						INode r=(root.GetRight().GetRight().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetRight().Clone());
						MathEngine.replace(new Minus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetRight().GetNodeType()==NodeType.PlusMinusChain) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						PlusMinusChain rightChain=(PlusMinusChain)root.GetRight();
						Vector<INode> from=new Vector<INode>();
						for (int i=0;i<rightChain.sons.length;i++)
							from.add(rightChain.sons[i].node.Clone());
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetLeft().Clone());
						marking.setTo(from);
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetLeft().Clone(),rootInd);
						for (int i=0;i<rightChain.sons.length;i++) {
							if (rightChain.sons[i].node.isOne()) 
								MathEngine.replace(BaseNode.replaceIDs(root.GetLeft().Clone()), rightChain.sons[i].node, equation.currentStage.getRoots());
							else
							MathEngine.replace(TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), rightChain.sons[i].node.Clone()), rightChain.sons[i].node, equation.currentStage.getRoots());
						}
						MathEngine.replace(rightChain, root, equation.currentStage.getRoots());
						return true;
					} else
						return false;
			}
			
		} else if (root.GetNodeType()==NodeType.TimesFracChain) {
			// find the last multiplied PlusMinusChain in the chain and distribute the rest of the chain over it
			TimesFracChain tfchain=(TimesFracChain)root;
			int innerChainInd=-1;
			// The scan runs from the end, so the last Times-joined chain is opened. A chain joined
			// by division is never selected.
			for (int i=tfchain.sons.length-1;i>=0;i--) {
				if (tfchain.sons[i].node.is(NodeType.PlusMinusChain)) {
					if (tfchain.sons[i].op==Op.Times) {
						innerChainInd=i;
						break;
					}
				}
			}
			if (innerChainInd<0) return false;
			boolean nonNumericMechane=false;
			
			
			if (tfchain.sons[innerChainInd].op==Op.Times) {
				// choose where to animate the click
				int MoneInd=-1;
				int MechaneInd=-1;
				for (int i=0;i<tfchain.sons.length;i++) {
					if (i==innerChainInd) continue;
					if (tfchain.sons[i].op==Op.Times) {
						// Any son before the braces overwrites the index, so the nearest preceding
						// one wins. When none precede, the first following son is kept.
						if (MoneInd<0 || i<innerChainInd) {// prefer the closest and preceding monom before the braces
							MoneInd=i;
						}
					} else MechaneInd=i;
				}
				if (MechaneInd>=0 && !tfchain.sons[MechaneInd].node.isNumeric()) nonNumericMechane=true;
				if (MoneInd>=0) { // there is a monom before or after the chain on this fraction -> click in between
					if (innerChainInd>MoneInd){ //click between monom and chain
						equation.setFingerMove(FingerMove.clickBetween(tfchain.sons[MoneInd].node,tfchain.sons[innerChainInd].node,FingerLocalizer.getOpenBraces()));
					} else { //click between chain and monom
						equation.setFingerMove(FingerMove.clickBetween(tfchain.sons[innerChainInd].node,tfchain.sons[MoneInd].node,FingerLocalizer.getOpenBraces()));
					}
				} else if (MechaneInd>=0 && (tfchain.sons[MechaneInd].node.isNumeric() || openNonNumericFrac)){
					// no monom before or after the chain and there are mechanes that can be ditributed. If the mechane is numeric we can always split
					// if the mechane is not numeric then ONLY split it if we CAN see nonnumeros split
					equation.setFingerMove(FingerMove.click(tfchain.sons[MechaneInd].node,FingerLocalizer.getSplitFraction()));
					
				}
			}
			boolean isMultiplying=false;
			
			// Opening is a real multiplication only when the chain is not the only multiplied
			// factor. Otherwise this step splits the fraction.
			if (tfchain.sons[innerChainInd].op==Op.Times && !tfchain.isOnlyMone(tfchain.sons[innerChainInd].node)) {
				// multiply in a polynom
				isMultiplying=true;
			}
			
			// A fraction with a non-numeric divisor is split only when openNonNumericFrac allows
			// it.
			if (!isMultiplying && nonNumericMechane && !openNonNumericFrac) {
				// not multiplying and the fraction has a non-numeric mechane that may not be split
				return false;
			}
			
			equation.saveRootsForStep();
			// This call has no effect, because its branch is empty.
			if (!equation.contains(tfchain)) {}
			
			PlusMinusChain braces=(PlusMinusChain)tfchain.sons[innerChainInd].node;
			
			OpenBracesMarking marking=new OpenBracesMarking(rootInd);
			Vector<INode> from=new Vector<INode>();
			for (int i=0;i<tfchain.sons.length;i++)
				if (i!=innerChainInd)
					from.add(tfchain.sons[i].node.Clone());
			marking.setFrom(from);
			Vector<INode> to=new Vector<INode>();
			// The target list holds the brace terms themselves, not clones; they are replaced
			// later in the tree.
			for (int i=0;i<braces.sons.length;i++)
				to.add(braces.sons[i].node);
				
			marking.setTo(to);
			equation.setLastMarking(marking);
			
			// Under a minus, the products are placed straight into the parent with flipped signs,
			// not under a new chain. For example, a-3(x+1) becomes a-3x-3.
			if (tfchain.GetParent()!=null && tfchain.GetParent().GetNodeType()==NodeType.PlusMinusChain) {
				// the chain is a son of a plus/minus chain
				PlusMinusChain par=(PlusMinusChain)tfchain.GetParent();
				int ind=par.whichSon(tfchain);
				if (par.sons[ind].op==Op.Minus) { 
					// minus before the chain: its products go into the parent with flipped signs
					Op op=tfchain.sons[innerChainInd].op;
					// The chain is removed first, so each clone of tfchain holds only the
					// remaining factors.
					tfchain.removeSon(innerChainInd);
					par.removeSon(ind);
					if (op==Op.Times)
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.Clone(),rootInd);
					else
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.getFlippedChain(),rootInd);
					// Inserting at ind from the last term back keeps the terms in their order.
					for (int i=braces.sons.length-1;i>=0;i--) // for each monom in the braces, multiply tfchain
						if (braces.sons[i].node.isOne()) {
							INode t=BaseNode.replaceIDs(tfchain.Clone());
							NodeOp temp=new NodeOp(t,(braces.sons[i].op==Op.Plus)?(Op.Minus):(Op.Plus));
							par.addSonAt(ind, temp);
						} else {
							TimesFracChain t;
							// When the braces came first, each brace term stays in front of the
							// other factors, which keeps the written factor order.
							if (innerChainInd==0) t=TimesFracChain.createTimes(braces.sons[i].node.Clone(),BaseNode.replaceIDs(tfchain.Clone()));
							else t=TimesFracChain.createTimes(BaseNode.replaceIDs(tfchain.Clone()),braces.sons[i].node.Clone());
							NodeOp temp=new NodeOp(t,(braces.sons[i].op==Op.Plus)?(Op.Minus):(Op.Plus));
							par.addSonAt(ind, temp);
						}
					return true;
				}
			}

			// After the chain is removed, tfchain holds only the factors that are distributed.
			tfchain.removeSon(innerChainInd);
			
			if (isMultiplying)
				equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.Clone(),rootInd);
			else
				equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.getFlippedChain(),rootInd);
			
			// find plus or minus chain portion, multiply
			MathEngine.replace(braces,tfchain, equation.currentStage.getRoots());
			
			
			for (int i=0;i<braces.sons.length;i++) // for each monom in the braces, multiply tfchain
				if (braces.sons[i].node.isOne()) {
					// A term of 1 becomes the factors themselves. tfchain is used here without a
					// clone.
					INode t=BaseNode.replaceIDs(tfchain);
					MathEngine.replace(t,braces.sons[i].node,equation.currentStage.getRoots());
				} else {
					TimesFracChain t;
					if (innerChainInd==0) t=TimesFracChain.createTimes(BaseNode.replaceIDs(braces.sons[i].node.Clone()),BaseNode.replaceIDs(tfchain.Clone()));
					else t=TimesFracChain.createTimes(BaseNode.replaceIDs(BaseNode.replaceIDs(tfchain.Clone())),braces.sons[i].node.Clone());
					MathEngine.replace(t,braces.sons[i].node,equation.currentStage.getRoots());
				}

			
			// simplify each product: remove bogus chains, reorder and collect exponents
			if (context==MathContext.polynoms) {
				for (int i=0;i<braces.sons.length;i++)
					if (braces.sons[i].node.is(NodeType.TimesFracChain)) {
						TimesFracChain t=(TimesFracChain)braces.sons[i].node;
						if (!equation.contains(t)) {}
						INode n=t.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
						// The tidied node replaces t in the tree, so later steps work on the tree
						// that the equation holds.
						MathEngine.replace(n,t, equation.currentStage.getRoots());
						if (!equation.contains(n)) {}
						if (n.is(NodeType.TimesFracChain)) {
							t=(TimesFracChain)n;
							t=reorderForBracesOpen(t, equation);
							if (!MathVerifier.checkUniqueIDs(equation.currentStage.getRoots())) {}
							// reorderForBracesOpen may return null; exponents are collected only
							// when it does not.
							if (t!=null) collectExponents(equation, t, rootInd, false);
						}
					}
			}
			
			// The result of the ID check is not used here.
			if (!MathVerifier.checkUniqueIDs(equation.currentStage.getRoots())) {}
			return true;
			
		} else
			return false;
	}

}
