/*
 * Tests for engine slips that gave wrong answers, mostly through SolverJobsTest's helpers: solve
 * runs a typed problem, last returns its final step, and math lists every step as a string. tip
 * builds an Equation, refreshes the tips bank and returns the first equation tip's resulting
 * equation, or null when that tip is not a formula tip. Tests that change static SolverOptions
 * flags save the old value and restore it in finally, because the flags are shared by all tests.
 */
package common.Engine;

import common.Database.SolverDB;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.Solvers.MathSolver;
import common.MathMagics.Engine.MathInteractive;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathMagics.Tips.FormulaTip;
import common.MathMagics.Tips.ITip;
import common.MathMagics.Tips.TipsBank;
import common.MathNodes.INode;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Vec2D;
import common.Parser.NodeParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.CN1;

import static common.Engine.SolverJobsTest.last;
import static common.Engine.SolverJobsTest.math;
import static common.Engine.SolverJobsTest.n;
import static common.Engine.SolverJobsTest.solve;
import static org.junit.Assert.*;

/**
 * Engine slips that gave wrong answers, each through the path the app takes.
 */
public class EngineSlipsTest {

	@BeforeClass
	public static void up() throws Exception {
		// Initialises the solver database on the UI thread once, before any test runs.
		CN1.onEdt(SolverDB::initDatabase);
	}

	/** The interactive screen's "operator on both sides" tip for a typed equation, as applied. */
	static String tip(String typed) {
		Equation eq = new Equation(NodeParser.Parse(typed), null);
		TipsBank.refresh(eq);
		ITip t = TipsBank.getEquationTips(eq.currentStage.getRoots()[0]);
		// null marks "no formula tip", which the tests asserting that two different bases give
		// nothing rely on.
		return t instanceof FormulaTip ? ((FormulaTip) t).getFormula().resultingEquation[0].toFlatString() : null;
	}

	@Test
	public void cosEquationsGiveTheAngleInDegrees() {
		// Answers are angles in degrees with period 360×n; for example cos(120°) = -0.5, so the
		// third case gives ±120.
		assertEquals("x=±53.129+360×n", last(solve("cos(x)=0.6")));
		assertEquals("x=±70.528+360×n", last(solve("cos(x)=1/3")));
		assertEquals("x=±120+360×n", last(solve("cos(x)=-0.5")));
		assertEquals("x=±180+360×n", last(solve("cos(x)=-1")));
	}

	@Test
	public void tanTipGivesDegrees() {
		assertEquals("x=45", tip("tan(x)=1"));
	}

	@Test
	public void logAndExpTipsNeedTheSameBase() {
		assertEquals("x=8", tip("log_2(x)=log_2(8)"));
		assertNull(tip("log_2(x)=log_3(2)"));
		assertEquals("x=3", tip("2^x=2^3"));
		assertNull(tip("2^x=3^2"));
	}

	@Test
	public void halfBecomesAFraction() {
		assertEquals("x=2 1/2", last(solve("x+0.5=3")));
	}

	@Test
	public void aSpaceAfterANumberEndsIt() {
		// The space ends the number, so "2 +3" is read as 2+3 and x=5.
		assertEquals("x=5", last(solve("x=2 +3")));
	}

	@Test
	public void wholePlusImproperFractionIsAProperMixedNumber() {
		// 7/2+1 = 9/2 = 4 1/2 as a proper mixed number.
		assertEquals("4 1/2", last(solve("7/2+1")));
	}

	@Test
	public void tapCancelsThroughUnaryMinus() throws Exception {
		Equation eq = new Equation(NodeParser.Parse("-x^2/x"), null);
		// Reaches the node the test taps: the left child of the right child of the chain's first
		// son.
		INode x = ((TimesFracChain) eq.currentStage.getRoots()[0]).sons[0].node.GetRight().GetLeft();
		assertNotNull(MathInteractive.tzimtzumClick(0, 0, x, eq, new MathTransition()));
		// A non-null transition means the tap took effect; the flat string is the root after it.
		assertEquals("()-(x)/1", eq.currentStage.getRoots()[0].toFlatString());
	}

	@Test
	public void differenceOfSquaresIsFactorised() {
		// x^3-x = x(x^2-1) = x(x+1)(x-1).
		assertEquals("x×(x+1)×(x-1)", last(solve("x^3-x")));
		assertEquals("x=2", last(solve("x^4=16")));
		// The help text's example, with the solution screen's switch on Factorize.
		boolean was = SolverOptions.factorizePolynoms;
		SolverOptions.factorizePolynoms = true;
		try {
			// With factorising on, (x+4)(x+1)(x-1)/((x+1)(x-1)) cancels to x+4.
			assertEquals("x+4", last(solve("(x^2+5x+4)*(x-1)/(x^2-1)")));
		} finally {
			SolverOptions.factorizePolynoms = was;
		}
	}

	@Test
	public void everyFactorKeepsItsAnswer() {
		// containsAll checks the roots in any order among the steps.
		assertTrue(math(solve("x^3=x")).containsAll(Arrays.asList("x=0", "x=-1", "x=1")));
		assertTrue(math(solve("x^6=64")).containsAll(Arrays.asList("x=-2", "x=2")));
		// The middle term is split into two that add up to it: 5x = x + 4x.
		assertTrue(math(solve("2x^3+5x^2+2x=0")).containsAll(Arrays.asList("x=0", "x=-1/2", "x=-2")));
	}

	@Test
	public void numberTimesASquareIsSolvedForBothRoots() {
		// 8=2(x+1)^2 gives (x+1)^2=4, so x+1=±2: x=1 and x=-3.
		Equation eq = solve("8=2(x+1)^2");
		assertTrue(math(eq).contains("x_1=1"));
		assertEquals("x_2=-3", last(eq));
	}

	@Test
	public void valueLeftOfTheTrigFunction() {
		// sin 30° = sin 150° = 1/2, each with period 360×n.
		assertTrue(math(solve("1/2=sin(x)")).containsAll(Arrays.asList("x=30+360×n", "x=150+360×n")));
	}

	@Test
	public void absoluteValueRightOfAnInequality() {
		List<String> m = math(solve("2<|x|"));
		// The last two steps split the inequality into its two cases: x>2 or x<-2.
		assertEquals(Arrays.asList("2<x", "-2>x"), m.subList(m.size() - 2, m.size()));
	}

	@Test
	public void wholeNumbersLoseTheZeroFraction() {
		Equation eq = new Equation();
		eq.setProblemType(enumProblemType.Percents);
		// 3 and 4 in slots 2 and 3 convert to 75%, i.e. 3/4.
		assertTrue(MathSolver.PercentsConversion(new INode[] { null, null, n("3"), n("4"), null }, eq));
		assertTrue(math(eq).contains("75%"));
		assertEquals("105", last(solve("100+5%")));
	}

	@Test
	public void trinomialGroupsWithAFactorOfOne() {
		boolean was = SolverOptions.useTrinomIfPossible;
		SolverOptions.useTrinomIfPossible = true;
		try {
			Equation eq = solve("x^2+3x+2=0");
			assertTrue(SolverOptions.usingTrinom);
			// x^2+3x+2 becomes x^2+2x+x+2, grouped as x(x+2)+1(x+2).
			assertTrue(math(eq).contains("x×(x+2)+1×(x+2)=0"));
			assertTrue(math(eq).contains("x_1=-1"));
			assertEquals("x_2=-2", last(eq));
		} finally {
			SolverOptions.useTrinomIfPossible = was;
		}
	}

	@Test
	public void percentAsADecimalNumber() {
		Equation eq = new Equation();
		eq.setProblemType(enumProblemType.Percents);
		assertTrue(MathSolver.PercentsConversion(new INode[] { n("25"), null, null, null, null }, eq));
		// 25 in slot 0 yields the steps 0.25, (25)/100 and 1/4, in that order.
		assertEquals(Arrays.asList("0.25", "(25)/100", "1/4"), math(eq));
	}

	@Test
	public void lineGraphCrossesTheYAxisAtZeroX() {
		Equation eq = solve("y=2x+1");
		List<String> points = new ArrayList<>();
		// Collects the points shown as each earlier stage's first comment node, when that node is
		// a Vec2D.
		for (EquationStage s : eq.prevRoots)
			if (s.getCommentNodes() != null && s.getCommentNodes().length > 0 && s.getCommentNodes()[0] instanceof Vec2D)
				points.add(s.getCommentNodes()[0].toFlatString());
		// For y=2x+1, x=0 gives y=1 and y=0 gives x=-1/2.
		assertEquals(Arrays.asList("(0,1)", "(-1/2,0)"), points);
	}
}
