package common.Engine.Solver.Solvers;

import common.Display.GraphData;
import common.Display.enumGraphType;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.ExpStatus;
import common.Engine.FingerLocalizer;
import common.Engine.FormulaBank;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Relation;
import common.Engine.ReplaceException;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.Vec2D;
import common.Utilities.ByRef;
import common.Utilities.Utils;

import java.util.Vector;

public class MathSolver {

	public static SolverRes solve(Equation equation, boolean forFingerMove, MathContext context)
	{
		SolverRes solverRes;
		SolverOptions.showSimplifyFactorizeSwitch = false;
		try
		{
			
			Utils.debug("Solving equations " + equation.toString());
			
			//first check and handle cases where percents appear
			if (equation.currentStage != null && equation.currentStage.getRoots() != null) //might be empty at first run
			{
				ByRef<Boolean> changed = new ByRef<Boolean>(false); 
				// Returns NotSolvable as soon as the roots cannot be split validly, before
				// percents or anything else are looked at.
				if(MathEngine.splitRootsIfNeeded(equation, changed) == false)//if no valid split
				{ 
					return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getUnableToSolve(), -1, null);
				}
				
				int beforePercents  = equation.getStagesCount();
				solverRes = eliminatePercents(equation, forFingerMove);
				if(solverRes.status!=enumEquationSetStatus.OK)
				{
					return solverRes;
				}
				// Any stage added by eliminatePercents means percents were present, so the problem
				// is tagged as a percents problem.
				if(equation.getStagesCount() != beforePercents)
				{
					equation.setProblemType(enumProblemType.Percents);
				}
				//if the only root is an integer, try to factorize it
				if(equation.currentStage.getRoots().length ==1 && equation.currentStage.getRoots()[0].isInt())
				{
					equation.addCommentStage(SolverLocalizer.getLetsFactorize());
					solverRes = factorize(equation, forFingerMove, MathContext.polynoms);
				} else {
					//if there are still abs values, eliminate by definition
					solverRes = eliminateAbs(equation);
					if(solverRes==null || solverRes.status!=enumEquationSetStatus.OK)
					{
						return solverRes;
					}
	
					//try to tzimtzem roots if not yet done, before checking quadratic form. 	
					if(context == MathContext.polynoms)
					{
						// Caps the tzimtzum loop at 99 passes, so a reduction that keeps reporting
						// a change cannot loop forever.
						int itToGo = 100;
						while (RadicalsSolver.tzimtzumPolynoms(equation, 0, context) && --itToGo > 0);
					}
					
					//before factoring, need to split roots that contains radical calculation.
					//we do it only now after tzimtzum is not relevant anymore.
					splitRadicalsIfNeeded(equation);
					
					Vector<INode> cantBeZero = new Vector<INode>();
					
					Equation eqOrg = equation.Clone(); //save for case poly.
					if((solverRes = eliminateVarInDenominator(equation, new VarToSolve(null, 0), forFingerMove, MathContext.general, cantBeZero))!=null &&
							(solverRes.status == enumEquationSetStatus.OK))
					{
						
						if(MathEngine.isLinearGraphForm(equation))
						{
							// A linear-graph equation is fully handled by solveLinearGraph; none
							// of the quadratic, complex, inequality, formula, poly or linear
							// branches below run for it.
							solverRes = solveLinearGraph(equation, forFingerMove, cantBeZero);
						}
						else
						{
							int stagesCount = equation.getStagesCount();
							if(stagesCount==0)
							{
								// With no stages yet, the starting roots are saved first so the
								// steps have an initial stage to show.
								equation.saveRootsForStep(true);
							}
							
							//first sort roots/sets, since higher ranks coeffs in the left.
							equation.sortChains(false, true /*keepSetsUnsorted*/);
							
							if(QuadraticSolver.canHandle(equation))
							{
								solverRes = QuadraticSolver.solveQuadratic(equation, forFingerMove, MathContext.general, cantBeZero);
								addQED(equation, solverRes);
							}
							//if there is only one root and it is a quadratic expression and not an equality,
							//don't attempt to solve it and return an error so that the message could be displayed.
							else if(equation.currentStage.getRoots().length ==1 && 
										MathEngine.isQuadraticExpression(equation.currentStage.getRoots()[0]) &&
											!equation.currentStage.getRoots()[0].isEqualityOp())
							{
								solverRes = new SolverRes(enumEquationSetStatus.Error, Reason.QuadraticDisambig, 0, null);
							}
							else if(MathEngine.isComplexEquation(equation))
							{
								solverRes = ComplexSolver.solveComplex(equation, forFingerMove, MathContext.complex);
								addQED(equation, solverRes);
							} else if(MathEngine.isInequalitiesSet(equation))
							{
								solverRes = InequalitiesSolver.solveInequalities(equation, forFingerMove, cantBeZero);
								addQED(equation, solverRes);
							} else {
								// These static options persist across calls, so they are cleared
								// here before the formula and linear solvers run; otherwise a
								// value left by an earlier branch or an earlier solve would leak
								// in.
								SolverOptions.canUseTrinom = false; //reset (above can set it to true)
								SolverOptions.showFormulaTrinomSwitch = false;
								if(MathEngine.isTrigo(equation.currentStage.getRoots()[0], true))
								{
									solverRes =  MathFormulaSolver.Solve(equation, FormulaBank.getInstance(), MathContext.general, cantBeZero);
									addQED(equation, solverRes);
								} else if(MathEngine.isLogarithms(equation.currentStage.getRoots()[0], true))
								{
									solverRes = MathFormulaSolver.Solve(equation, FormulaBank.getInstance(), MathContext.general, cantBeZero);
									addQED(equation, solverRes);
								} else {
									
									//check if all roots are linear - if one of them isn't, return with not solvable.
									if(equation.currentStage.getRoots().length>1)
									{
										for(int i=0; i<equation.currentStage.getRoots().length;i++)
										{
											ExpStatus e = MathEngine.isLinearEquation(equation.currentStage.getRoots()[i]);
											if(e.isSolvable == false)
												return new SolverRes(enumEquationSetStatus.NotSolvable, e.getReason(),i, null);
										}
									}
									else //1 root
									{
										boolean isLinear;
										INode root = equation.currentStage.getRoots()[0];
										if(MathEngine.isLinearEquation(root).isSolvable ||
												MathEngine.isLinearExpression(root, false).isSolvable)
											isLinear = true;
										else
											isLinear = false;
										
										//if not linear, check if it is poly - if so try solve with poly solver
										if(!isLinear)
										{
											MathEngine.getRank(root, MathEngine.getSingleVar(root));
											boolean isCalculator = root.isNumeric();
											// polyCanSolve is never set to true here, so only
											// polyCanSolveOrg decides whether the poly solver is
											// tried.
											boolean polyCanSolve = false;
											//the poly solver can handle some equations that the linear and substitution solvers
											//don't, such as equations where ranks >2 and not a quadratic expression.
											boolean polyCanSolveOrg = PolySolver.canSolve(eqOrg) != enumCanSolve.No;
											
											if(MathEngine.isLinearExpression(root, false).isSolvable==false && !polyCanSolve && !polyCanSolveOrg)
											{
												if(!isCalculator)
												{
													if(MathEngine.getVarInDenominator(root) == null)
													{
														Vector<String> vars = MathEngine.getVarsList(root);
														//if we have 1 var only and more than second rank, then probably cube/etc - not relevant
														if(vars.size()> 0)
														{
															NumType rank = MathEngine.getRank(root, vars.get(0));
															if(rank != null && rank.Value > 2)
															{
																// Rejects a single-variable, non-linear root of rank
																// above 2 with no variable in a denominator when
																// neither form is linear and the poly solver
																// declines it.
																return new SolverRes(enumEquationSetStatus.NotSolvable, SolverRes.getReasonString(8, null, 1),0, null);
															}
														}
													}
												}
											}
										
											//if there is some hope that the poly solver will be able to handle it , let it take a shot
											if(!isCalculator && polyCanSolveOrg)	
											{
												// Stages are rolled back to eqOrg so the poly solver
												// works on the equation as it stood before
												// denominator elimination, discarding the stages
												// added since.
												equation.copyStagesFrom(eqOrg);
												solverRes = PolySolver.solve(equation, forFingerMove, cantBeZero, MathContext.polynoms);
												addQED(equation, solverRes);
												return solverRes;
											} else if(!isCalculator && polyCanSolve)
											{
												solverRes = PolySolver.solve(equation, forFingerMove, cantBeZero, MathContext.polynoms);
												addQED(equation, solverRes);
												return solverRes;
											}
										}
									} //1 size root
	
									if(equation.currentStage.getRoots().length ==1)// we try to solve the equation.
									{
										Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
										if(vars.size()>0 && equation.currentStage.getRoots()[0].isEqualityOp())
										{
											String varName = vars.get(0);
											equation.addStrategy(stagesCount, SolverLocalizer.getWantToIsolate(), null, new Var(varName, null));
										}
										solverRes = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(null,0)), forFingerMove, MathContext.general, cantBeZero);
										addQED(equation, solverRes);
									}
									else if(equation.currentStage.getRelation() == Relation.OR)
									{
										// es keeps the original OR options, because currentStage
										// is overwritten with one option per pass.
										EquationStage es = equation.currentStage.Clone();
										solverRes = null;
										int n =  equation.currentStage.getRoots().length;
										for(int i=0; i<n;i++)
										{
											// Saves a stage, hides its math and labels it, then
											// saves again with math shown, so each option gets a
											// heading stage before its own steps.
											equation.saveRootsForStep(true);
											equation.currentStage.hideMath();
											equation.currentStage.setComment("Option " + (i+1) + ":", enumEquationStageType.Default);
											equation.saveRootsForStep(true);
											equation.currentStage.showMath();
		
											equation.currentStage.setRoots(new INode[] {es.getRoots()[i].Clone()});
											Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
												if(vars.isEmpty() == false)
												{
													solverRes = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(vars.get(0),0)), 
															forFingerMove, MathContext.general, cantBeZero);
													// AnySolution and NoSolution are valid outcomes for
													// a single option, so only other statuses stop the
													// loop. The value returned after the loop is the
													// last option's result, and it stays null if no
													// option has a variable.
													if(solverRes.status != enumEquationSetStatus.OK &&
															solverRes.status != enumEquationSetStatus.AnySolution &&
															solverRes.status != enumEquationSetStatus.NoSolution)
														return solverRes;
												}
										}
									} else if(SolverOptions.useHashvaatMekadmim && !forFingerMove)
									{
										solverRes = solveHashvaatMekadmin(equation, cantBeZero,  MathContext.general);
									}
									else //more than 1 eq
									{
										solverRes = solveSubstitution(equation, forFingerMove, MathContext.general, cantBeZero);
									}
							
								}
							}
						}
					} else { // eliminateVarInDenominator returned nothing or a result that is not OK
						// When denominator elimination fails or gives nothing, the poly solver is
						// tried on the saved original, unless the quadratic solver can handle the
						// current form. If neither applies, the failing or null result is returned
						// as it is.
						if (!QuadraticSolver.canHandle(equation) &&
							(PolySolver.canSolve(eqOrg) != enumCanSolve.No)  )
						{
							equation.copyStagesFrom(eqOrg);
							solverRes = PolySolver.solve(equation, forFingerMove, cantBeZero, MathContext.polynoms);
							addQED(equation, solverRes);
						}
					}  
						
				}
			} else {//empty equation
				solverRes = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getNothingToSolve(), -1, null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			solverRes = new SolverRes(enumEquationSetStatus.Error, null, -1, null);
		}
		return solverRes;
	}

	/**
	 * Builds the steps for a linear graph: the crossing with x=0, the crossing with y=0, the slope
	 * worked out from x=1, and finally a Graph stage of the original equation.
	 */
	private static SolverRes solveLinearGraph(Equation equation, boolean forFingerMove, Vector<INode> cantBeZero) throws ReplaceException
	{
		SolverRes res;
		INode val;
		equation.setProblemType(enumProblemType.GraphLinear);
		equation.addCommentStage(SolverLocalizer.getLinearGraph());
		equation.currentStage.setStrategy(SolverLocalizer.getDrawGeneralLineGraphStrategy().text);
		//step 1 - solve for x=0.
		equation.addCommentStage(SolverLocalizer.getSolveForX0());
		equation.currentStage.showMath();
		equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.currentStage.getRoots()[0].Clone(), "x", new Num(0.0));

		equation.saveRootsForStep();

		equation.sortChains(false, true /*keepSetsUnsorted*/);
		
		
		if((res = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve("y", 0)), forFingerMove, MathContext.general, cantBeZero)).status!=enumEquationSetStatus.OK &&
				res.status!=enumEquationSetStatus.AnySolution &&
				res.status!=enumEquationSetStatus.NoSolution)
			return res;
		
		equation.saveRootsForStep(true);
		// After substituting x=0, a numeric root means no y was left to solve for, so there is no
		// crossing to report.
		if(equation.currentStage.getRoots()[0].isNumeric()) //equation has no y, so x=0 gives no intersection
			{
			equation.addCommentStage(SolverLocalizer.getNoSolution());
			equation.currentStage.showMath();
			equation.currentStage.setStrategy(SolverLocalizer.getLineGraphNoX0Strategy().text);
			}
		else
		{
			INode root = equation.currentStage.getRoots()[0];
	        if(root.GetLeft().isVar())
	            val = root.GetRight();
	        else
	            val = root.GetLeft();
			equation.addCommentStage(SolverLocalizer.getIntersectingYAxis(), null, new Vec2D(val.Clone(), new Num(0.0)));
		}
		
		//it is possible that the slope could be calculated from x=0 solution, hence we need to put the eq from beginning.
		equation.addCommentStage(SolverLocalizer.getSolveForY0());
		
		// Restarting from a clone of the first stage means the y=0 step sees the original
		// equation, not the result of substituting x=0 above.
		equation.currentStage = equation.getFirstStage().Clone(); //from first step
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.currentStage.getRoots()[0].Clone(), "y", new Num(0.0));

		equation.sortChains(false, true /*keepSetsUnsorted*/);
		
		if((res = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve("x", 0)), forFingerMove, MathContext.general, cantBeZero)).status!=enumEquationSetStatus.OK &&
				res.status!=enumEquationSetStatus.AnySolution &&
				res.status!=enumEquationSetStatus.NoSolution)
			return res;
		
		equation.saveRootsForStep(true);
		if(equation.currentStage.getRoots()[0].isNumeric()) //equation has no x, so y=0 gives no intersection
		{
			equation.addCommentStage(SolverLocalizer.getNoSolution());
			equation.currentStage.setStrategy(SolverLocalizer.getLineGraphNoY0Strategy().text);
		}
		else
		{
			INode root = equation.currentStage.getRoots()[0];
            if(root.GetLeft().isVar())
                val = root.GetRight();
            else
                val = root.GetLeft();
			equation.addCommentStage(SolverLocalizer.getIntersectingXAxis(), null, new Vec2D(val.Clone(), new Num(0.0)));
		}
		
		NumType slope = null;
		equation.addCommentStage(SolverLocalizer.getCalculateSlope());
		
		// The slope is taken from the original first-stage equation; a null slope is shown as a =
		// ∞ further down.
		slope = MathEngine.getSlope(equation.getFirstStage().getRoots()[0]);
		if(slope!=null)
		{
			equation.addCommentStage(SolverLocalizer.getSolveForX1());
		
			equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.getFirstStage().getRoots()[0].Clone(), "x", new Num(1.0));
			
			equation.sortChains(false, true /*keepSetsUnsorted*/);
							
			if((res = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve("y", 0)), forFingerMove, MathContext.general, cantBeZero)).status!=enumEquationSetStatus.OK &&
					res.status!=enumEquationSetStatus.AnySolution &&
					res.status!=enumEquationSetStatus.NoSolution)
				return res;
		
			equation.saveRootsForStep(true);
		}
		
		equation.addCommentStage(SolverLocalizer.getCalculateSlope());

		try
		{
			if(slope != null)
			{
				// Shows the slope as a = (y_x=1 - y_x=0)/1 = slope; the divisor 1 is the x step
				// from 0 to 1.
				equation.currentStage.setRoots(new INode[] {new Eq(new Var("a",null),new Eq(TimesFracChain.createFrac(new Minus(new Var("y_x=1",null),new Var("y_x=0",null)), new Num(1.0)) , new Num(slope)))});
			
				equation.saveRootsForStep(true);
			} else {
				equation.currentStage.setRoots(new INode[] {new Eq(new Var("a",null),new Var("∞",null))});
				equation.saveRootsForStep(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		equation.currentStage = equation.getFirstStage().Clone();
		equation.currentStage.setComment(SolverLocalizer.getTheGraph());
		
		equation.saveRootsForStep(true);
		
		equation.currentStage.setStageType(enumEquationStageType.Graph);

		equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
		
		equation.currentStage.setRoots(equation.getFirstStage().getRoots()[0].Clone());
		
		return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
	}
	

	/**
	 * The step is saved up front and unsaved when no node changed, so a pass that does nothing
	 * leaves no empty stage.
	 */
	private static void createMixedNumbers(Equation equation, boolean forFingerMove)
	{
		boolean changed = false;
		equation.saveRootsForStep(true);
		for(int i=0; i<equation.currentStage.getRoots().length;i++)
		{
			if(createMixedNubersRec(equation.currentStage.getRoots()[i], equation, forFingerMove))
				changed=true;
		}
		if(changed == false)
			equation.unsaveRootsForStep();
	}
	
	/**
	 * Folds an int plus or minus an int fraction into a single number, for example 2 + 1/3 becomes
	 * 7/3. It returns true if any node in the subtree was replaced. Recursion stops at vars and
	 * nums.
	 */
	private static boolean createMixedNubersRec(INode root, Equation equation, boolean forFingerMove)
	{
		NumType val;
		boolean result = true;
		
		if(root.isVar() || root.isNum())
			return false;
		
		//right might be a fraction, so we keep it as is, only checking if it is fraction of ints, and take its value
		NumType valR = null;
		if(root.GetRight() != null)
			valR = MathEngine.isIntFrac(root.GetRight());
		if(root.GetNodeType() == NodeType.plus)
		{
			if(valR !=null && root.GetLeft().isInt())
			{
				NumType valL = new NumType(((Num)root.GetLeft()).GetNumTypeValue());
				val = NumType.add(valL, valR);
				equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(), root.GetRight(), FingerLocalizer.getSimplify()));
				
				MathEngine.replace(new Num(val), root, equation.currentStage.getRoots());
				
				return result;
			}
		} else if(root.GetNodeType() == NodeType.minus)
		{
			if(valR !=null && root.GetLeft().isInt())
			{
				NumType valL = new NumType(((Num)root.GetLeft()).GetNumTypeValue());
				val = NumType.subtract(valL, valR);
				
				MathEngine.replace(new Num(val), root, equation.currentStage.getRoots());
				return result;
			}
		}
		
		if(root.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)root;
			if(chain.sons.length == 2 && chain.sons[0].node.isInt() && 
					(valR = MathEngine.isIntFrac(chain.sons[1].node))!=null 
					//TODO - support more fractions/numbers
					)
			{
				NumType valL = ((Num)chain.sons[0].node).GetNumTypeValue();
				// If both signs are the same the parts are added, otherwise subtracted, and then
				// the result is negated when the first son is negative. For example, -2 - 1/3
				// gives -(2+1/3) = -7/3.
				if(chain.sons[0].op == chain.sons[1].op)
					val = NumType.add(valL, valR);
				else
					val = NumType.subtract(valL, valR);
				if(chain.sons[0].op == Op.Minus)
					val = val.negative();
				MathEngine.replace(new Num(val), root, equation.currentStage.getRoots());
				return result;
			}
		}
		
		result = false;
		if(root.GetLeft()!=null && createMixedNubersRec(root.GetLeft(), equation, forFingerMove))
			result = true;
		if(root.GetRight()!=null && createMixedNubersRec(root.GetRight(), equation, forFingerMove))
			result = true;
		
		if(root instanceof ChainOp)
		{
			ChainOp chain = (ChainOp)root; 
			for(int i=0; i<chain.sons.length; i++)
			{
				if(createMixedNubersRec(chain.sons[i].node, equation, forFingerMove))
					result = true;
			}
		}
		return result;
	}
	
}
