package common.Engine.Solver.Solvers;

import common.Display.GraphData;
import common.Display.enumGraphType;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.SubTreePointer;
import common.Engine.enumEquationStageType;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Pi;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.Vec2D;
import common.Utilities.ByRef;

public class MathSolver
{
	/**
	 * Reads roots as x1, y1, x2, y2 and the slope a, in that order; unknown values are null.
	 * Returns true when a line could be built.
	 */
	public static boolean GeomLineEquation(INode[] roots, Equation equation)
    {
        boolean res = true;

        INode x1 = roots[0];
        INode y1 = roots[1];
        INode x2 = roots[2];
        INode y2 = roots[3];

        INode a = roots[4];

        if (x1 != null && y1 != null && x2 != null && y2 != null)
        {
            // Check if the x coordinate of both points incident is the same,
            // this means that the line is vertical, and is given by the equation
            // x = xValue
            if (x1.EvalOrNull().isEqual(x2.EvalOrNull()))
            {
            	INode eq = new Eq(new Var("x", null), x1.Clone());
                equation.currentStage.setRoots(eq);
                equation.currentStage.hideMath();
                equation.currentStage.setComment(SolverLocalizer.getLineEquationIs(), null, eq.Clone());
                equation.saveRootsForStep(true);
                equation.currentStage.showMath();

                equation.addCommentStage(SolverLocalizer.getSlopeIs(), null, new Eq( new Var("a", null), new Var("∞", null)));
                equation.saveRootsForStep(true);

                equation.currentStage.setStageType(enumEquationStageType.Graph);
                equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
                equation.currentStage.graphData.points = new Vec2D[1];
                // A vertical line is graphed from a single point; its x fixes the line.
                equation.currentStage.graphData.points[0] = new Vec2D(x1, y1);

            }
            else
            {
                // Point-slope form through both points, for example (1, 2) and (3, 6) gives y − 2
                // = (6 − 2)/(3 − 1)·(x − 1), slope 2.
                INode eq = new Eq(
                        PlusMinusChain.createMinus(new Var("y", null), y1.Clone()),
                        TimesFracChain.createTimes(
                                /*Frac*/TimesFracChain.createFrac(
                                         PlusMinusChain.createMinus(y2.Clone(), y1.Clone()),
                                         PlusMinusChain.createMinus(x2, x1)),
                                PlusMinusChain.createMinus(new Var("x", null), x1.Clone())));
                // If the line passes through the points ( x_1, y_1 ) and ( x_2, y_2 )

                equation.currentStage.setRoots(eq);
                equation.currentStage.hideMath();

                equation.addCommentStage(SolverLocalizer.getLineThrough());
                equation.addCommentStage(SolverLocalizer.getNode(), null,
                        new Eq(new Vec2D(new Var("x_1", null), new Var("y_1", null)), new Vec2D(x1, y1)));

                equation.addCommentStage(SolverLocalizer.getNode(), null,
                        new Eq(new Vec2D(new Var("x_2", null), new Var("y_2", null)), new Vec2D(x2, y2)));

                equation.currentStage.showMath();
                equation.saveRootsForStep(true);

                INode formula = new Eq(
                        PlusMinusChain.createMinus(new Var("y", null), new Var("y_1", null)),
                        TimesFracChain.createTimes(
                                /*Frac*/TimesFracChain.createFrac(
                                         PlusMinusChain.createMinus(new Var("y_2", null), new Var("y_1", null)),
                                         PlusMinusChain.createMinus(new Var("x_2", null), new Var("x_1", null))),
                                PlusMinusChain.createMinus(new Var("x", null), new Var("x_1", null))));
                equation.addCommentStage(SolverLocalizer.getLineThough2PointsEquationIs(), null,
                        formula);

                equation.saveRootsForStep(true);
                equation.currentStage.showMath();
                equation.saveRootsForStep(true);

                // When y1 is zero the left side is already just y, so it is renamed in place
                // instead of moving a constant term across the equals sign.
                if (y1.isZero())
                {
                    equation.replace(new Var("y", null), equation.currentStage.getRoots()[0].
                                 GetLeft());
                }
                else
                {
                    // With a nonzero y1 the constant on the left is moved to the right, leaving y
                    // alone before the right side is simplified.
                    findAndMove(equation.currentStage.getRoots()[0].GetLeft(), equation.currentStage.getRoots()[0].GetRight(), "num", 0, equation);
                }
                equation.sortChains(false, true);

                // Only the right side is simplified for x, so the final form keeps y isolated on
                // the left, as in y = a·x + b.
                SubTreePointer p = new SubTreePointer(equation, equation.currentStage.getRoots()[0].GetRight());

                solveNodeOnly(equation, p, new ByRef<>(new VarToSolve("x", 0)), MathContext.general);
                equation.saveRootsForStep(true);

                equation.setProblemType(enumProblemType.GraphLinear);
                equation.addCommentStage(SolverLocalizer.getCalculateSlope());
                // Any failure while computing the slope aborts the whole problem with false, even
                // though stages have already been added to the equation.
                try {
                    NumType slope = MathEngine.getSlope(eq);
                    // A null slope is shown as a = ∞, the same way the vertical case reports it.
                    if (slope != null)
                    {
                        equation.currentStage.setRoots(new INode[] {
                                new Eq(new Var("a", null),
                                        new Eq(
                                                TimesFracChain.createFrac(
                                                        new Minus(new Var("y_2", null), new Var("y_1", null)),
                                                        new Minus(new Var("x_2", null), new Var("x_1", null))),

                                                new Num(slope))) });
                        equation.saveRootsForStep(true);
                    } else { // Slope undefined
                        equation.currentStage.setRoots(new INode[] {
                                new Eq(new Var("a", null),
                                        new Var("∞", null)) });
                        equation.saveRootsForStep(true);
                    }
                }catch (Exception e){ return false; }

                equation.addCommentStage(SolverLocalizer.getTheGraph());
                // The graph stage reuses the point-slope form built before simplification, since
                // eq itself is not changed by the later steps.
                equation.currentStage.setRoots(eq);
                equation.currentStage.hideMath();
                equation.currentStage.setStageType(enumEquationStageType.Graph);
                equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
                equation.currentStage.graphData.points = new Vec2D[] {
                new Vec2D(x1, y1),
                new Vec2D(x2, y2) };
                equation.currentStage.graphData.showCoords = new boolean[] { true, true };
            }
        }
        else if (a != null)
        {
        	INode xNode;
            INode yNode;
            // With only a slope, the first point is preferred; the second is used otherwise, and
            // it may be null if neither point is complete.
            if (x1 != null && y1 != null)
            {
                xNode = x1;
                yNode = y1;
            }
            else
            {
                xNode = x2;
                yNode = y2;
            }

            // With a known slope and one known point, the equation of the line is:
            INode eq = new Eq((
                    PlusMinusChain.createMinus(new Var("y", null), yNode.Clone())),
                    TimesFracChain.createTimes(a.Clone(),
                            PlusMinusChain.createMinus(new Var("x", null), xNode.Clone())));

            equation.currentStage.setRoots(eq);
            equation.currentStage.hideMath();
            equation.addCommentStage(SolverLocalizer.getLineThrough());
            equation.addCommentStage(SolverLocalizer.getNode(), null,
                    new Eq(new Vec2D(new Var("x_1", null), new Var("y_1", null)), new Vec2D(xNode, yNode)));

            equation.addCommentStage(SolverLocalizer.getWithSlope(), null, new Eq(new Var("a", null), a.Clone()));

            INode formula = new Eq((
                    PlusMinusChain.createMinus(new Var("y", null), new Var("y_1", null))),
                    TimesFracChain.createTimes(new Var("a", null),
                            PlusMinusChain.createMinus(new Var("x", null), new Var("x_1", null))));
            equation.addCommentStage(SolverLocalizer.getLineEquationIs(), null, formula);

            equation.currentStage.showMath();
            // Same rule as the two-point case: a zero y coordinate needs no constant moved.
            if (yNode.isZero())
            {
                equation.replace(new Var("y", null), equation.currentStage.getRoots()[0].
                             GetLeft());
            }
            else
            {
                findAndMove(equation.currentStage.getRoots()[0].GetLeft(), equation.currentStage.getRoots()[0].GetRight(), "num", 0, equation);
            }
            equation.sortChains(false, true);
            SubTreePointer p = new SubTreePointer(equation, equation.currentStage.getRoots()[0].GetRight());

            solveNodeOnly(equation, p, new ByRef<>(new VarToSolve("x", 0)), MathContext.general);
            equation.saveRootsForStep(true);
            equation.setProblemType(enumProblemType.GraphLinear);

            equation.addCommentStage(SolverLocalizer.getTheGraph());
            equation.currentStage.setRoots(eq);
            equation.currentStage.hideMath();
            equation.currentStage.setStageType(enumEquationStageType.Graph);
            equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
            equation.currentStage.graphData.points = new Vec2D[] { new Vec2D(xNode, yNode) };
            equation.currentStage.graphData.showCoords = new boolean[] { true };

        }
        else
        {
            // Neither two full points nor a slope was given, so no line can be formed.
            res = false;
        }

        return res;
    }
	
	/**
	 * Reads roots as centre x, centre y and radius. Builds the description, circumference, area
	 * and equation stages, then a circle graph.
	 */
	public static boolean GeomCircleEquation ( INode[] roots, Equation equation )
    {
        boolean res = true;

        INode x0 = roots[0];
        INode y0 = roots[1];
        INode r = roots[2];

        // All of centre and radius are required; any missing value makes the method return false
        // without adding stages.
        if ( x0 != null && y0 != null && r != null )
        {
            equation.currentStage.setComment ( SolverLocalizer.getCircleThrough () );

            equation.currentStage.setRoots ( new INode[] { 	x0.Clone(),
                                                            y0.Clone(),
                                                            r.Clone()
            } );
            equation.currentStage.hideMath ();

            equation.saveRootsForStep ( true );

            equation.addCommentStage ( SolverLocalizer.getCenterAt (),
                    null,
                    new Vec2D (   	x0.Clone(),
                            y0.Clone()
                    ) );
            equation.addCommentStage ( SolverLocalizer.getRadiusEqual (),
                    null,
                    r.Clone()
            );

            // The right side multiplies 2 by the evaluated radius, so a radius of 3 shows 2πr =
            // 6π.
            equation.addCommentStage ( SolverLocalizer.getCircleCircumferenceIs (),
                    null,
                    new Eq (
                            TimesFracChain.createTimes (   new Num ( 2.0 ),
                                    new Pi ( null ),
                                    r.Clone() ),

                            TimesFracChain.createTimes (  new Num ( NumType.Mult(
                                    new NumType ( 2, 1 ),
                                    r.EvalOrNull() )
                                            ),
                                    new Pi ( null )
                            ) )
            );

            // The area is shown as r·r times π, so a radius of 3 shows πr² = 9π.
            equation.addCommentStage ( SolverLocalizer.getCircleAreaIs (),
                    null,
                    new Eq (
                            TimesFracChain.createTimes (   new Pi( null ),
                                    new Exp ( r.Clone(),
                                            new Num ( 2.0 ) ) ),

                            TimesFracChain.createTimes (  new Num ( NumType.Mult (  r.EvalOrNull(),
                                    r.EvalOrNull() ) ),
                                    new Pi ( null )
                            ) )
            );

            equation.addCommentStage ( SolverLocalizer.getCircleEquationIs () );
            equation.currentStage.showMath ();

            // A centre at the origin gives the shorter form x² + y² = r² instead of subtracting
            // zeros.
            if ( x0.isZero() && y0.isZero() )
            {
                // Circle centered at the origin
                equation.currentStage.setRoots( new Eq ( PlusMinusChain.createPlus (
                        new Exp ( new Var( "x", null ), new Num ( 2.0 ) ),
                        new Exp ( new Var( "y", null ), new Num ( 2.0 ) ) ),
                        new Exp ( r.Clone(),  new Num ( 2.0 ) ) ) );
            }
            else
            {
                equation.currentStage.setRoots( new Eq ( PlusMinusChain.createPlus (
                        new Exp (
                                PlusMinusChain.createMinus(
                                        new Var( "x", null ),
                                        x0.Clone() ),
                                new Num ( 2.0 ) ),

                        new Exp (
                                PlusMinusChain.createMinus(
                                        new Var( "y", null ),
                                        y0.Clone()
                                ),
                                new Num ( 2.0 ) ) ),
                        new Exp ( r.Clone(),
                                new Num ( 2.0 ) ) ) );
            }

            equation.saveRootsForStep ( true );
            equation.currentStage.setStageType( enumEquationStageType.Graph );
            // The graph stage holds the original centre and radius inputs with positions, not the
            // equation just shown.
            equation.currentStage.setRoots( MathEngine.cloneWithPos(roots) );
            equation.currentStage.graphData = new GraphData ( enumGraphType.GeomCircle );

        }
        else res = false;
        return res;
    }

	/**
	 * Repeatedly splits radicals and records the result as one step, or leaves no step if nothing
	 * changed.
	 */
	public static void splitRadicalsIfNeeded( Equation equation )
	{
		// The snapshot is taken before any split so it can be discarded again if no split happens.
		equation.saveRootsForStep(true);

		boolean changed = false;
		int itToGo = 100;
		while (RadicalsSolver.splitRadicals(equation) && --itToGo > 0) changed = true;
		// The snapshot saved on entry is dropped when nothing was split, so an unchanged equation
		// leaves no empty step behind.
		if (!changed) equation.unsaveRootsForStep();   
	}
}
