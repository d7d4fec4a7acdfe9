package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.FracRepresentation;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Markings.CalculateMarking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.BinaryOp;
import common.MathNodes.Eq;
import common.MathNodes.Frac;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.enumRepMethod;

import java.util.Vector;

public class MathSolver {

	// SUMS - Collect like terms -------------------------------------------------------------------------
	private static SolverStepRes sumNumbers(PlusMinusChain chain, int[] indices, Equation eq, int rootI)
	 {
		int I = indices.length;
		NumType[] nums = new NumType[I];
		boolean hasRadsAny = false;
		boolean hasRadsInMechaneAny = false;
		boolean[] hasRads = new boolean[I];
		boolean[] hasRadsInMechane = new boolean[I];
		
		// check for 1-1 cancellation
		int eliminateInd1 = -1, eliminateInd2 = -1;
		boolean foundTrivialElimination = false;
		int i, j;
		for(i=0; i<I-1; i++)
		{
			INode n1 = chain.sons[indices[i]].node;
			for(j=i+1; j<I; j++)
			{
				INode n2 = chain.sons[indices[j]].node;
				if(n1.isEquivalent(n2) && chain.sons[indices[i]].op != chain.sons[indices[j]].op)
				{
					foundTrivialElimination = true;
					eliminateInd1 = i;
					eliminateInd2 = j;
					break;
				}
			}
			if(foundTrivialElimination)
				break;
		}
		if(!foundTrivialElimination)
		{
			// A term that is a monom but not yet simplified is simplified first, and that alone
			// counts as this step.
			for(i=0; i<I-1; i++)
			{
				INode n1 = chain.sons[indices[i]].node;
				Monom m1 = Monom.create(n1);
				if(m1 != null && !MathEngine.isSimplifiedMonom(n1))
				{
					if(collectExponents(eq, n1, rootI, true))
						return new SolverStepRes(enumSolveEqStatus.OK, null);
				}
			}
			
			// Every term must evaluate to a number; any failure aborts the whole step as Failed.
			for(i=0; i<I; i++)
			{
				try
				{
					hasRads[i] = MathEngine.hasRadicals(chain.sons[indices[i]].node);
					hasRadsInMechane[i] = MathEngine.hasRadicalsInMechane(chain.sons[indices[i]].node);
					
					hasRadsAny |= hasRads[i];
					hasRadsInMechaneAny |= hasRadsInMechane[i];
					nums[i] = chain.sons[indices[i]].node.Eval();
				}
				catch(Exception ex) { return new SolverStepRes(enumSolveEqStatus.Failed, null); }
			}
			
			if(hasRadsAny)
			{
				/* combine similar radicals*/
				Monom[] radicalsMonoms = new Monom[hasRads.length];
				
				for(i=0; i<I; i++)
				{
					if(hasRads[i])
					{
						INode n = chain.sons[indices[i]].node;
						radicalsMonoms[i] = Monom.create(n);
						if(radicalsMonoms[i] != null && !MathEngine.isSimplifiedMonom(n))
						{
							if(collectExponents(eq, n, rootI, true))
								return new SolverStepRes(enumSolveEqStatus.OK, null);
						}
					}
				}
				
				for(i=0; i<I-1; i++)
				{
					INode ni = chain.sons[indices[i]].node;
					if(radicalsMonoms[i] == null || !MathEngine.isSimplifiedMonom(ni))
						continue;
					
					for(j=i+1; j<I; j++)
					{
						if(radicalsMonoms[j] == null)
							continue;
						INode nj = chain.sons[indices[j]].node;
						if(!MathEngine.isSimplifiedMonom(nj))
							continue;
						
						if(Monom.canAddSubtract(radicalsMonoms[i], radicalsMonoms[j]))
						{
							eq.currentStage.setMarking(new CalculateMarking(rootI, new INode[]{ni, nj}));
							eq.saveRootsForStep(true);
							Monom result;
							if(chain.sons[indices[i]].op == chain.sons[indices[j]].op)
								result = Monom.add(radicalsMonoms[i], radicalsMonoms[j]);
							else
								result = Monom.subtract(radicalsMonoms[i], radicalsMonoms[j]);
							
							MathEngine.replace(result.getNode(), ni, eq.currentStage.getRoots());
							MathEngine.killNode(nj.getID(), eq);
							return new SolverStepRes(enumSolveEqStatus.OK, null);
						}
					}
				}
				
				// Terms with a radical in the denominator are brought to the LCM of all
				// denominators, e.g. 8/sqrt5 + sqrt20 uses denominator sqrt5.
				if(hasRadsInMechaneAny)
				{
					// need to add elements with roots in mechane: Exp. 8/(sqrt5)+sqrt20
					Monom commonD = Monom.createOne();
					for(i=0; i<I; i++)
					{
						Monom m = Monom.create(MathEngine.asFrac(chain.sons[indices[i]].node).mechane);
						if(m != null)
							commonD = Monom.monomLCM(commonD, m);
					}
					eq.currentStage.setComment(SolverLocalizer.getCommonDenominator(), null, commonD.getNode());
					eq.saveRootsForStep(true);

					// Each numerator is cloned after scaling, so the later single fraction does
					// not share nodes with the tree it replaces.
					Vector<INode> moneElemenets = new Vector<INode>();
					boolean hasNonOneFactor = false;
					for(i=0; i<I; i++)
					{
						INode n = chain.sons[indices[i]].node;
						FracRepresentation fr = MathEngine.asFrac(n);
						Monom currM = Monom.create(fr.mechane);
						if(currM != null)
						{
							Monom factor = Monom.divide(commonD, currM);
							if(!factor.isOne())
								hasNonOneFactor = true;
							INode mone = TimesFracChain.createTimesEliminate1(factor.getNode(), fr.mone.Clone());
							TimesFracChain c = TimesFracChain.createFrac(mone, TimesFracChain.createTimesEliminate1(factor.getNode(), fr.mechane.Clone()));
							MathEngine.replace(c, n, eq.currentStage.getRoots());
							moneElemenets.add(mone.Clone());
						}
						else
						{
							INode mone = TimesFracChain.createTimesEliminate1(commonD.getNode(), n.Clone());
							moneElemenets.add(mone.Clone());
							MathEngine.replace(TimesFracChain.createFrac(mone, commonD.getNode()), n, eq.currentStage.getRoots());
						}
					}
					// The scaled form is saved as a step of its own only when some term actually
					// changed, i.e. was multiplied by a factor other than 1.
					if(hasNonOneFactor)
						eq.saveRootsForStep();
					
					// Convert to 1 frac
					PlusMinusChain c = new PlusMinusChain();
					for(i=0; i<I; i++)
						c.addSon(moneElemenets.get(i).CloneNewID(), chain.sons[indices[i]].op);
					TimesFracChain repFrac = TimesFracChain.createFrac(c, commonD.getNode());
					// Removal runs backwards for the same reason: removing a lower index first
					// would shift the later indices.
					for(i=I-1; i>=1; i--)
						chain.removeSon(indices[i]);
					// The surviving first term holds the whole signed sum inside its numerator, so
					// its own sign is reset to plus.
					chain.sons[indices[0]].op = Op.Plus;
					
					MathEngine.replace(repFrac, chain.sons[indices[0]].node, eq.currentStage.getRoots());
					
					// Combine PM in mone
					MathEngine.adjustSigns(c, false);
					eq.saveRootsForStep(true);
					return new SolverStepRes(enumSolveEqStatus.OK, null);
				}
				
				for(i=0; i<I-1; i++)
				{
					if(!hasRads[i])
						continue;
					
					Monom mi = Monom.create(chain.sons[indices[i]].node);
					if(mi == null) continue;

					for(j=i+1; j<I; j++)
					{
						if(!hasRads[j])
							continue;
						
						Monom mj = Monom.create(chain.sons[indices[j]].node);
						if(mj == null) continue;

						//can be seen as madrega 2, but need to move "verticaly"
						if(Monom.canAddSubtract(mi, mj))
						{
							Monom total;
							if(chain.sons[indices[i]].op == chain.sons[indices[j]].op)
								total = Monom.add(mi, mj);
							else
								total = Monom.subtract(mi, mj);
							
							// The later term j is removed before index i is used; since j > i, the
							// position of i does not move.
							chain.removeSon(indices[j]);
							
							int ind = indices[i];
							chain.sons[ind].node = total.getNode();
							// The new node must point back to the chain, or later tree walks would
							// see a detached term.
							chain.sons[ind].node.SetParent(chain);
							eq.saveRootsForStep(true);
							return new SolverStepRes(enumSolveEqStatus.OK, null);
						}
					}
				}
			}
			
			// collect numbers
			NumType val = nums[0];
			Op o = chain.sons[indices[0]].op;
			for(i=1; i<I; i++)
			{
				if(o == chain.sons[indices[i]].op)
					val = NumType.addNoTzimtzum(val, nums[i]);
				else
					val = NumType.subtractNoTzimtzum(val, nums[i]);
			}
			// Only when the summed value needs a common denominator are the intermediate steps
			// shown; otherwise the terms collapse straight into one number below.
			if(needsMechaneMeshutaf(val, nums))
			{
				eq.saveRootsForStep();
				CalculateMarking marking = new CalculateMarking(rootI);
				INode[] fromNodes = new INode[I];
				for(i=0; i<I; i++)
					fromNodes[i] = chain.sons[indices[i]].node.Clone();
				marking.setFrom(fromNodes);
				eq.setLastMarking(marking);
				
				eq.setLastComment(SolverLocalizer.getCommonDenominator(), null, new Num(val.Mechane,1), rootI);
				boolean hasIntVals = false;
				int[] factors = new int[I];
				for(i=0; i<I; i++)
				{
					// val's denominator is a common multiple of every term's denominator here, so
					// this division is exact; e.g. val.Mechane 6 and a term with Mechane 3 give
					// factor 2.
					factors[i] = val.Mechane / nums[i].Mechane;
					if(nums[i].IntVal != 0)
						hasIntVals = true;
				}
				// Mixed numbers are first shown as int*den+num over den, then as a single improper
				// fraction, e.g. 1 2/3 becomes (1*3+2)/3 and then 5/3.
				if(hasIntVals)
				{
					for(i=0; i<I; i++)
						if(nums[i].IntVal != 0)
							MathEngine.replace(new Frac(new Plus(new Times(new Num(nums[i].IntVal), new Num(nums[i].Mechane)), new Num(nums[i].Mone)), new Num(nums[i].Mechane)), chain.sons[indices[i]].node, eq.currentStage.getRoots());
					eq.saveRootsForStep();
					for(i=0; i<I; i++)
						if(nums[i].IntVal != 0)
							MathEngine.replace(new Frac(new Num(nums[i].IntVal * nums[i].Mechane + nums[i].Mone), new Num(nums[i].Mechane)), chain.sons[indices[i]].node, eq.currentStage.getRoots());
					eq.saveRootsForStep();
				}
				
				GetCommonBase:
				{
					if(factorsAreOK(factors, nums, val))
					{
						for(i=0; i<I; i++)
						{
							if(factors[i] != 1)
								MathEngine.replace(TimesFracChain.createFrac(TimesFracChain.createTimes(new Num(factors[i], 1), new Num(nums[i].GetMoneAsFrac(), 1)), TimesFracChain.createTimes(new Num(factors[i], 1), new Num(nums[i].Mechane, 1))), chain.sons[indices[i]].node, eq.currentStage.getRoots());
							else
								MathEngine.replace(TimesFracChain.createFrac(new Num(nums[i].GetMoneAsFrac(), 1), new Num(nums[i].Mechane, 1)), chain.sons[indices[i]].node, eq.currentStage.getRoots());
						}
						eq.saveRootsForStep();
						
						// This branch is a constant false and never runs; the else branch below is
						// the one taken, building an explicit chain of fractions before summing.
						if(false)
						{
							CalculateMarking marking2 = new CalculateMarking(rootI);
							fromNodes = new INode[I];
							for(i=0; i<I; i++)
								fromNodes[i] = chain.sons[indices[i]].node.Clone();
							marking2.setFrom(fromNodes);
							eq.setLastMarking(marking2);

							int mone = 0;
							for(i=0; i<I; i++)
								if(o == chain.sons[indices[i]].op)
									mone += factors[i] * nums[i].GetMoneAsFrac();
								else
									mone -= factors[i] * nums[i].GetMoneAsFrac();
							MathEngine.replace(TimesFracChain.createFrac(new Num(mone, 1), new Num(factors[0] * nums[0].Mechane, 1)), chain.sons[indices[0]].node, eq.currentStage.getRoots());

							for(i=I-1; i>0; i--)
								chain.removeSon(indices[i]);
						}
						else
						{
							CalculateMarking marking2 = new CalculateMarking(rootI);
							fromNodes = new INode[I];
							for(i=0; i<I; i++)
								fromNodes[i] = chain.sons[indices[i]].node.Clone();
							marking2.setFrom(fromNodes);
							eq.setLastMarking(marking2);

							// build PM chain of fracs
							PlusMinusChain plusChain = new PlusMinusChain();
							for(i=I-1; i>=0; i--)
							{
								// With a leading minus, every sign is flipped so the fraction
								// chain keeps the same total value once it replaces the first
								// term.
								if(o == Op.Minus)
									plusChain.addSonAt(0, new NodeOp(TimesFracChain.createFrac(new Num(factors[i] * nums[i].GetMoneAsFrac()), new Num(factors[0] * nums[0].Mechane, 1)), chain.sons[indices[i]].op.getFlippedOp()));
								else
									plusChain.addSonAt(0, new NodeOp(TimesFracChain.createFrac(new Num(factors[i] * nums[i].GetMoneAsFrac()), new Num(factors[0] * nums[0].Mechane, 1)), chain.sons[indices[i]].op));
								// Terms are removed from the highest index down, so the indices
								// still to be visited keep pointing at the same sons; index 0
								// stays as the slot the chain replaces.
								if(i > 0)
									chain.removeSon(indices[i]);
							}

							// replace the first term with the fracs chain
							eq.replace(plusChain, chain.sons[indices[0]].node);
							eq.saveRootsForStep(true);

							CalculateMarking marking3 = new CalculateMarking(rootI);
							marking3.setFrom(chain.sons[indices[0]].node.Clone());
							eq.setLastMarking(marking3);

							// try to eval as a single frac
							try
							{
								PlusMinusChain moneChain = new PlusMinusChain();
								for(i=0; i<plusChain.sons.length; i++)
									moneChain.addSon(((TimesFracChain)plusChain.sons[i].node).sons[0].node.Clone(), plusChain.sons[i].op == plusChain.sons[0].op ? Op.Plus : Op.Minus);
								INode mechane = ((TimesFracChain)plusChain.sons[0].node).sons[1].node.Clone();
								
								Frac f = new Frac(moneChain, mechane);
								int sign;
								if(plusChain.sons[0].op == Op.Plus)
								{
									eq.replace(f, plusChain);
									sign = 1;
								}
								else
								{
									eq.replace(new Minus(null, f), plusChain);
									sign = -1;
								}
								eq.saveRootsForStep();
								eq.setLastMarking(new CalculateMarking(rootI, new INode[]{f.GetLeft()}));
								
								// Both branches do the same thing; the numerator sum is already
								// signed by moneChain, and sign restores the leading sign.
								if(plusChain.sons[0].op == plusChain.sons[1].op)
									eq.replace(new Num(sign * moneChain.EvalOrNull().Value), f.GetLeft());
								else
									eq.replace(new Num(sign * moneChain.EvalOrNull().Value), f.GetLeft());
							} catch(Exception ex) { return new SolverStepRes(enumSolveEqStatus.Error, null); }
						}
						
						return new SolverStepRes(enumSolveEqStatus.OK, null);
					}
				}
			}
			eq.saveRootsForStep();
			CalculateMarking marking = new CalculateMarking(rootI);
			INode[] fromNodes = new INode[I];
			for(i=0; i<I; i++)
				fromNodes[i] = chain.sons[indices[i]].node.Clone();
			marking.setFrom(fromNodes);
			eq.setLastMarking(marking);
			Num num = new Num(val);
			
			boolean hasInt = false;
			// IntFrac display is chosen only when some term is a whole number and no term is a
			// non-integer decimal; a single such decimal forces the default display.
			for(i=0; i<I; i++)
			{
				if(nums[i].repMethod == enumRepMethod.Double && !nums[i].isInt())
				{
					hasInt = false;
					break;
				}
				if(nums[i].Mechane == 1)
					hasInt = true;
			}
			if(hasInt)
				num.SetRepMethod(enumRepMethod.IntFrac);
			
			MathEngine.replace(num, chain.sons[indices[0]].node, eq.currentStage.getRoots());
			for(i=I-1; i>=1; i--)
				chain.removeSon(indices[i]);
			
			return new SolverStepRes(enumSolveEqStatus.OK, null);
		}
		
		// The marking is set before the save, so the saved step shows both cancelled terms.
		eq.currentStage.setMarking(new TzimtzumMarking(rootI));
		eq.currentStage.getMarking().setFrom(new INode[]{chain.sons[indices[eliminateInd1]].node, chain.sons[indices[eliminateInd2]].node});

		eq.saveRootsForStep(true);
		// The later index is removed first so the earlier term's node is still in place; the
		// chains are then rebuilt because the removal may leave a chain with one or no terms.
		MathEngine.killNode(chain.sons[indices[eliminateInd2]].node.getID(), eq);
		MathEngine.killNode(chain.sons[indices[eliminateInd1]].node.getID(), eq);
		MathEngine.buildChains(eq, false, true);
		
		return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
	}

	// returns the flipped comparison operator of 'obj', with (null, null) sons
	public static INode getFlippedEmptyEqualityOp(INode obj)
	{
		BinaryOp op = null;
		NodeType t = obj.GetNodeType();
		if(t != null)
			if(t == NodeType.equal) op = new Eq(null, null);
			else if(t == NodeType.le) op = new Ge(null, null);
			else if(t == NodeType.ge) op = new Le(null, null);
			else if(t == NodeType.gt) op = new Lt(null, null);
			else if(t == NodeType.lt) op = new Gt(null, null);
		return op;
	}

	
	/**
	 * Swaps the direction of an inequality root while keeping its sides in place, as needed after
	 * multiplying by a negative; equal and other root types are left unchanged.
	 */
	public static void flipRootOp(int rootInd, Equation eq)
	 {
		INode r = eq.currentStage.getRoots()[rootInd];
		NodeType t = r.GetNodeType();

		if(t == NodeType.le)
			MathEngine.replace(new Ge(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
		else if(t == NodeType.lt)
			MathEngine.replace(new Gt(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
		else if(t == NodeType.ge)
			MathEngine.replace(new Le(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
		else if(t == NodeType.gt)
			MathEngine.replace(new Lt(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
	}
}
