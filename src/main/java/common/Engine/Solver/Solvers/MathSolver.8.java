package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.TzimtzumMethod;
import common.Engine.TzimtzumRes;
import common.Markings.CalculateMarking;
import common.Markings.Marking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

/**
 * This class is the implementation of the Solving Process- The Algorithm which
 * solves any equation
 * The algorithm is reletavly set, according to functions that responsible for
 * steps of solving
 */
public class MathSolver {
	
	/**
	 * Tries each pair of factors joined by different operators (one multiplies, one divides) and
	 * applies the first common factor found. Returns null when no pair shares a factor other than
	 * 1.
	 */
	private static SolverStepRes tzimtzumFactor(TimesFracChain tfchain, Equation equation, int rootInd) {
		// Automatic tzimtzum is switched on only for this search. The previous value is put back
		// on both return paths.
		final boolean tmp = MathEngine.allowAutoTzimtzum;
		MathEngine.allowAutoTzimtzum = true;
		 
		for (int i = 0; i < tfchain.sons.length - 1; ++i) {
			Op op1 = tfchain.sons[i].op;
			for (int j = i + 1; j < tfchain.sons.length; ++j) {
				Op op2 = tfchain.sons[j].op;
				if(op1!=op2) {
					// This first call only probes, with the apply flag false, so the equation
					// stays untouched until a factor other than 1 is known.
					TzimtzumRes tr =MathEngine.tzimtzumBy(new INode[] {tfchain.sons[i].node}, tfchain.sons[j].node, equation, TzimtzumMethod.all, false, false);
					if(tr!=null&&tr.gcd!=null&&!tr.gcd.isOne()) { //tzimtzum success only if gcd!=1
						TzimtzumMarking marking = new TzimtzumMarking(rootInd);
						marking.from=tr.affected; // the parts which have the same factor
						equation.currentStage.setMarking(marking);
						// The roots are saved before the second call changes them, so the marked
						// stage shows the expression before the factor is cancelled.
						equation.saveRootsForStep(true);
						// The same pair is run again with the apply flag true, which performs the
						// cancellation.
						MathEngine.tzimtzumBy(new INode[] {tfchain.sons[i].node}, tfchain.sons[j].node, equation, TzimtzumMethod.all, true, false);
						MathEngine.allowAutoTzimtzum = tmp;
						return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum,true);
					}
					
				}
			}
		}
		
		MathEngine.allowAutoTzimtzum = tmp;
		return null;
	}

	/**
	 * Simplifies the numeric factors of a chain one pair per call. mone holds the indices of
	 * multiplied numbers and mechane the indices of divided ones. The pair kinds are tried in this
	 * order: exact cancellation, cancellation up to sign, integer ratio, common divisor, and
	 * finally plain combining.
	 */
	private static SolverStepRes niceNumericMult_org(TimesFracChain tfchain, Equation equation, int rootInd) {
		try {
			Vector<Integer> numIndices = new Vector<Integer>();
			NumType total = NumType.One();
			Vector<Integer> mone = new Vector<Integer>();
			Vector<Integer> mechane = new Vector<Integer>();
			for (int i = 0; i < tfchain.sons.length; ++i) {
				// Only numeric sons take part. Symbolic factors keep their positions.
				if (tfchain.sons[i].node.isNumeric()) {
					numIndices.add(i);
					try{
						if (tfchain.sons[i].op == Op.Times) {
							total = NumType.Mult(total, tfchain.sons[i].node.Eval());
							mone.add(i);
						} else {
							total = NumType.Divide(total, tfchain.sons[i].node.Eval());
							mechane.add(i);
						}
					}
					catch(Exception e) {return new SolverStepRes(enumSolveEqStatus.Failed, null);}
				}
			}
			// Zero or one number leaves nothing to combine.
			if (numIndices.size() <= 1)
				return SolverStepRes.unchanged;

			/*
			 * The loop searches if there are two numbers which can be simplifies- two
			 * numbers which are common divisor of each other (one is mone in \ one is
			 * mechane
			 * in / nodes(because denom/inum is opisite to num/denum
			 */
			boolean hasFrac =! mone.isEmpty() && ! mechane.isEmpty();
			if (hasFrac) {

				boolean foundElimination = false;
				boolean foundEliminationWithSign = false;
				boolean foundTzimtzumWithElimination = false;
				boolean foundTzimtzum = false;
				int moneInd = -1;
				int mechaneInd = -1;
				NumType moneNum, mechaneNum;
				for (int i = 0; i < mone.size(); ++i) {
					moneNum = tfchain.sons[mone.get(i)].node.Eval();
					/*
					 * ignoring if num/denum contains 1 or -1 (i.e 1 is
					 * mone/mechane) so also we ignore 1 op -1.
					 * Neverthless, we try to check 1 and -1 with all others which is not 1 or -1 (
					 * -1 or 1) and 1/(-1) (i.e mone:1, mechane: -1) and so on..
					 */
					if (moneNum.isOne() || moneNum.isMinusOne())
						continue;
					for (int j = 0; j < mechane.size(); ++j) {
						mechaneNum = tfchain.sons[mechane.get(j)].node.Eval();
						if (mechaneNum.isOneOrMinusOne())
							continue;
						// An identical pair such as 4 and /4 ranks highest, so the search stops at
						// the first one.
						if (moneNum.isEqual(mechaneNum)) {
							foundElimination = true;
							moneInd = i;
							mechaneInd = j;
							break;  // no use of searching the rest
						}
						// Equal absolute values with different signs, such as 4 and /-4. The
						// else-if below is skipped for such a pair.
						if(Math.abs(moneNum.Value)==Math.abs(mechaneNum.Value)) {
							foundEliminationWithSign=true;
							moneInd = i;
							mechaneInd = j;
						}
						
						
						else if (!(NumType.Divide(moneNum, mechaneNum).tzimtzum().isInt() || NumType.Divide(mechaneNum, moneNum).tzimtzum().isInt())) {
							// A common divisor is kept only while no better kind of pair has been
							// found.
							if (NumType.canTzimtzum(moneNum, mechaneNum) && !foundEliminationWithSign && !foundTzimtzumWithElimination) { // search the best gcd, don't save if found elimination
								boolean shouldUpdate = true;
								if (foundTzimtzum) {  // only if we already found one
									final NumType oldMoneNum = tfchain.sons[mone.get(moneInd)].node.Eval();
									final NumType oldMechaneNum =
											tfchain.sons[mechane.get(mechaneInd)].node.Eval();
									// The pair with the larger gcd wins. For 12 and 18 the gcd is
									// 6, which beats 4 and 6 with gcd 2.
									if (NumType.gcd(oldMoneNum, oldMechaneNum).Value > NumType.gcd(moneNum, mechaneNum).Value) {
										shouldUpdate = false; // we already found greater gcd
									}
								}
								if (shouldUpdate) { // and also replace first found
									foundTzimtzum = true;
									moneInd = i;
									mechaneInd = j;
								}
							}
						} else if(!foundEliminationWithSign) {
							/*
							 * We search best 'integer tzimtzum' by maximum of both which we have found
							 * Divide nodes whenever we found elimination without sign, or integer tzimtzum
							 */
							boolean shouldUpdate = true;
							if (foundTzimtzumWithElimination) {
								final NumType oldMoneNum = tfchain.sons[mone.get(moneInd)].node.Eval();
								final NumType oldMechaneNum =
										tfchain.sons[mechane.get(mechaneInd)].node.Eval();
								// Among integer-ratio pairs, the one with the larger absolute
								// value wins. With 36 and 4 the larger value is 36, which beats 8
								// and 2.
								if (Math.max(Math.abs(oldMoneNum.Value), Math.abs(oldMechaneNum.Value)) > Math.max(Math.abs(moneNum.Value), Math.abs(mechaneNum.Value)))
									shouldUpdate = false;
							}
							if (shouldUpdate) {
								foundTzimtzumWithElimination = true;
								moneInd = i;
								mechaneInd = j;
							}
						}
						
					}
					if (foundElimination) // no use of searching the rest
						break;
				} // we found numbers and now try to simplifies

				if (foundElimination) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					int ind1 = mone.get(moneInd);
					int ind2 = mechane.get(mechaneInd);
					marking.setFrom(n1, n2);
					// The higher index is removed first so the lower index still points at the
					// right son.
					tfchain.removeSon(Math.max(ind1, ind2));
					tfchain.removeSon(Math.min(ind1, ind2));
					// If cancelling empties the chain, the whole chain becomes 1.
					if (tfchain.sons.length == 0)
						MathEngine.replace(new Num(1.0), tfchain, equation.currentStage.getRoots());
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (foundEliminationWithSign) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					
					marking.setFrom(n1, n2);
					// Each number is replaced by its sign, so 4 and /-4 become 1 and /-1.
					MathEngine.replace(new Num(n1.sign()), n1, equation.currentStage.getRoots()); 
					MathEngine.replace(new Num(n2.sign()), n2, equation.currentStage.getRoots());
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (foundTzimtzumWithElimination) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					moneNum = n1.Eval();
					mechaneNum = n2.Eval();
					marking.setFrom(n1, n2);
					// If mone is the multiple, mone is replaced by the quotient and the divisor
					// son is removed. Otherwise the roles swap.
					if (NumType.Divide(moneNum, mechaneNum).isInt() ) {
						// Above 60 an extra displayed step is shown. For 120 and /4, 120 is first
						// written as 30*4 and marked together with the 4, and only then becomes
						// 30.
						if (Math.abs(moneNum.Value) > 60) { 
							Num g= new Num(mechaneNum); // an explicit variable, and we use it to both the marking and t chain
							TimesFracChain t = TimesFracChain.createTimes(new Num(NumType.Divide(moneNum, mechaneNum)), g);
							MathEngine.replace(t, n1, equation.currentStage.getRoots());
							
							// This snapshot captures the split product before it collapses to the
							// quotient.
							equation.saveRootsForStep(true);
							marking.setFrom(g, n2);
							
							MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), t, equation.currentStage.getRoots());
						}
						else
							MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), n1, equation.currentStage.getRoots());
						// The divisor is gone once its value has been absorbed into the quotient.
						tfchain.removeSon(mechane.get(mechaneInd));
					} else {
						if (Math.abs(mechaneNum.Value) > 60) { 
							Num g= new Num(moneNum);
							TimesFracChain t = TimesFracChain.createTimes(new Num(NumType.Divide(mechaneNum, moneNum)), g);
							MathEngine.replace(t, n2, equation.currentStage.getRoots());
						
							equation.saveRootsForStep(true);
							marking.setFrom(g, n1);
							
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), t, equation.currentStage.getRoots());
						}
						else
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), n2, equation.currentStage.getRoots());
						tfchain.removeSon(mone.get(moneInd));
					}
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (foundTzimtzum) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					moneNum = n1.Eval();
					mechaneNum = n2.Eval();
					// Both numbers are divided by their gcd, so 12 and /18 become 2 and /3.
					NumType gcd = NumType.gcd(moneNum, mechaneNum);
					// For large numbers the gcd is shown first, so 84 and /90 appear as 14*6 and
					// /(15*6), and then as 14 and /15.
					if (Math.abs(moneNum.Value) >60 || Math.abs(mechaneNum.Value)>60) { // if too big, add pretty multiplication, instead of dividing
						Num f1 = new Num(NumType.Divide(moneNum, gcd));
						Num g1 = new Num(gcd);
						TimesFracChain t1 = TimesFracChain.createTimes(f1, g1);
						MathEngine.replace(t1, n1, equation.currentStage.getRoots());
						Num f2 = new Num(NumType.Divide(mechaneNum, gcd));
						Num g2 = new Num(gcd);
						TimesFracChain t2 = TimesFracChain.createTimes(f2, g2);
						MathEngine.replace(t2, n2, equation.currentStage.getRoots());
						
						equation.saveRootsForStep(true);
						marking.setFrom(g1, g2);	
						
						MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), t1, equation.currentStage.getRoots());
						MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), t2, equation.currentStage.getRoots());
					}
					else {
						marking.setFrom(n1, n2);
						MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), n1, equation.currentStage.getRoots());
						MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), n2, equation.currentStage.getRoots());
					}
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				// Reached when both kinds exist but no pair shares a factor. Two numbers of the
				// same kind are then combined.
				if (mone.size() >= 2) {
					equation.saveRootsForStep();
					int ind1 = mone.get(0);
					int ind2 = mone.get(1);
					INode n1 = tfchain.sons[ind1].node;
					INode n2 = tfchain.sons[ind2].node;
					Op op1 = tfchain.sons[ind1].op;
					Op op2 = tfchain.sons[ind2].op;
					// The son at the second index is removed before the first is replaced. mone is
					// in ascending order, so the first index stays valid.
					tfchain.removeSon(mone.get(1));

					if (op1 == op2) {
						Marking marking = new CalculateMarking(rootInd);
						marking.setFrom(n1, n2);
						MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())),
								tfchain.sons[mone.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
					} else
						MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())),
								tfchain.sons[mone.get(0)].node, equation.currentStage.getRoots());
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (mechane.size() >= 2) {
					equation.saveRootsForStep();
					int ind1 = mechane.get(0);
					int ind2 = mechane.get(1);
					INode n1 = tfchain.sons[ind1].node;
					INode n2 = tfchain.sons[ind2].node;
					Op op1 = tfchain.sons[ind1].op;
					Op op2 = tfchain.sons[ind2].op;
					// This removal happens before the replacement for the same reason as the mone
					// case.
					tfchain.removeSon(mechane.get(1));
					if (op1 == op2) {
						Marking marking = new CalculateMarking(rootInd);
						marking.setFrom(n1, n2);
						MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())),
								tfchain.sons[mechane.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
					} else {
						MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())),
								tfchain.sons[mechane.get(0)].node, equation.currentStage.getRoots());
					}
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
			}
			// once the above do not succeed, we knew that we have only tzimtzum if found at
			// least same division ops two nodes (2*2, 2/2, etc..) and we ignored each 1 and
			// -1, we checked all other options of couple in which at least one is not 1 and
			// -1
			if (numIndices.size() > 1) { /*
										 * if size = 1 then there is nothing to combine
										 */
				int ind1 = numIndices.get(0);
				/*
				 * we combine the first two numbers of tfchain each time
				 */
				int ind2 = numIndices.get(1);
				INode n1 = tfchain.sons[ind1].node;
				INode n2 = tfchain.sons[ind2].node;
				Op op1 = tfchain.sons[ind1].op;
				Op op2 = tfchain.sons[ind2].op;
				boolean countAsStep = true; // flag indicating whether connected to the solving process (that is
				// theoretically)
				// 1/2*3 and 2/2*3 every 'step' equals to each other, but the second is also a
				// tzimtzum/multiplication by 1,-1
				// so we need to avoid from them
				if (numIndices.size() == 2 && op1 != op2) {
					if (n1.isInt() && n2.isInt()) {
						NumType val = NumType.One();
						NumType val1,val2;
						try {
						     val1 = n1.Eval();
						     val2 = n2.Eval();
							if (op1 == Op.Times)
								val = NumType.Mult(val, val1);
							else
								val = NumType.Divide(val, val1);
							if (op2 == Op.Times)
								val = NumType.Mult(val, val2);
							else
								val = NumType.Divide(val, val2);
						} catch (Exception ignore) {
							return new SolverStepRes(enumSolveEqStatus.Failed, null);
						}
						if ((Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac())
								&& Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.Mechane))
								|| (Math.abs(val2.GetMoneAsFrac()) ==Math.abs( val.GetMoneAsFrac())
										&& Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.Mechane)))
				
							countAsStep = false;
					}
				}
				Marking marking = null;

				if (op1 == op2) {
					if (countAsStep) {
						equation.saveRootsForStep(true);
						marking = new CalculateMarking(rootInd);
						marking.setFrom(n1, n2);
					}
					// The second son is removed first, and its index is larger, so the first index
					// stays valid.
					tfchain.removeSon(numIndices.get(1));
					// When allowed, the unreduced product is shown first, for example 2/3*5/7 as
					// (2*5)/(3*7), and the value in a second saved stage.
					if (countAsStep && canDoPrettyMult(n1, n2)) {
						// first show (mone1*mone2)/(mechane1*mechane2), then its value
						final Num num1 = (Num) n1;
						final Num num2 = (Num) n2;
						TimesFracChain f = TimesFracChain.createFrac(
								createTimesOrNumIf1(num1.GetMone(), num2.GetMone()),
								createTimesOrNumIf1(num1.GetMechane(), num2.GetMechane()));
						MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
						// The fraction stage was just stored with its marking. This new save
						// starts the stage that shows the evaluated value.
						equation.saveRootsForStep(true);
						marking = new CalculateMarking(rootInd);
						marking.setFrom(f);
						final Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
						MathEngine.replace(num, f, equation.currentStage.getRoots());
					} else {
						final Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));

						MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node,
								equation.currentStage.getRoots());
					}
					if (countAsStep)
						equation.setLastMarking(marking);
				} else {
					/*
					 * now a mult and divide:
					 * if it is mult, then we divide: a*b/c => a/c*b
					 * otherwise: a/b*c => a*c/b
					 */
					if (countAsStep) { // same as above
						equation.saveRootsForStep(true);
						marking = new CalculateMarking(rootInd);
						marking.setFrom(n1, n2);
					}
					// the second number is removed and the first one is replaced by the result
					tfchain.removeSon(numIndices.get(1));
					// A multiply followed by a divide gives n1/n2. A divide followed by a multiply
					// gives n2/n1.
					if (op1 == Op.Times) {
						if (countAsStep && canDoPrettyMult(n1, n2)) {
							final Num num1 = (Num) n1;
							final Num num2 = (Num) n2;
							TimesFracChain f = TimesFracChain.createFrac(
									createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()),
									createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking = new CalculateMarking(rootInd);
							marking.setFrom(f);
							final Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, f, equation.currentStage.getRoots());
						} else {
							final Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
						}
					} else {
						/*
						 * otherwise we have a/b/c => b/a*c
						 * b/a*c => b/a / c => b*c/a = (b/a)*c
						 */
						if (countAsStep && canDoPrettyMult(n1, n2)) {
							final Num num1 = (Num) n1;
							final Num num2 = (Num) n2;
							TimesFracChain f = TimesFracChain.createFrac(
									createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()),
									createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking = new CalculateMarking(rootInd);
							marking.setFrom(f);
							final Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							MathEngine.replace(num, f, equation.currentStage.getRoots());
						} else {
							final Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
							// The result n2/n1 now stands as a multiplied factor, so its operator
							// becomes Times.
							tfchain.sons[numIndices.get(0)].op = Op.Times;
						}
					}
				}
				// this step combines two numbers
				return SolverStepRes.unchanged;
			}
		} catch (EvalNonNumericException ignore) { }
		// Reached only after a non-numeric evaluation was caught. It means no step was taken.
		return null;
	}
}
