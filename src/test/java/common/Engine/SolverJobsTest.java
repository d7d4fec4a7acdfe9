package common.Engine;

import com.EvraLio.MathSolver.UnitTests;

import common.Database.SolverDB;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.Solvers.DeriveSolver;
import common.Engine.Solver.Solvers.MathSolver;
import common.MathNodes.Derive;
import common.MathNodes.INode;
import common.MathNodes.Var;
import common.Parser.NodeParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.CN1;

import static org.junit.Assert.*;

/**
 * Each kind of problem the equations screen offers, built and solved the way
 * EquationsForm.solve()/solveEquation() do it.
 */
public class SolverJobsTest {

	@BeforeClass
	public static void up() throws Exception {
		CN1.onEdt(SolverDB::initDatabase);
	}

	/** The shown math lines of every stage, first to last. */
	static List<String> math(Equation eq) {
		List<EquationStage> stages = new ArrayList<>(eq.prevRoots);
		stages.add(eq.currentStage);
		List<String> lines = new ArrayList<>();
		for (EquationStage s : stages)
			if (s.getDrawMath() && s.getRoots() != null)
				for (INode r : s.getRoots())
					if (r != null) lines.add(r.toFlatString());
		return lines;
	}

	static String last(Equation eq) {
		List<String> m = math(eq);
		return m.get(m.size() - 1);
	}

	/** General mode: the typed lines, solved by the Solve/Simplify/Factorize/Draw button. */
	static Equation solve(String typed) {
		Equation eq = new Equation(new EquationStage(NodeParser.Parse(typed), null));
		MathEngine.clearNullRoots(eq);
		SolverRes res = MathSolver.solve(eq, false, MathContext.general);
		assertEquals(enumEquationSetStatus.OK, res.status);
		return eq;
	}

	static INode n(String s) {
		return NodeParser.Parse(s)[0];
	}

	static Equation panel(enumProblemType type) {
		Equation eq = new Equation();
		eq.setProblemType(type);
		return eq;
	}

	@Test
	public void linear() {
		List<String> m = math(solve("2x+5=9"));
		assertEquals(Arrays.asList("2×x=9-5", "2×x=4", "x=4/2", "x=2"), m.subList(m.size() - 4, m.size()));
	}

	@Test
	public void setOfTwo() {
		Equation eq = solve("2x+y=9\n2x-y=7");
		assertTrue(math(eq).contains("y=1"));
		assertEquals("x=4", last(eq));
		// A worksheet's set whose coefficients are coprime fractions.
		eq = solve("(4x+4y)/13=x\n2x+y/6=7");
		assertTrue(math(eq).contains("x=2 18/19"));
		assertEquals("y=6 12/19", last(eq));
	}

	@Test
	public void quadratic() {
		Equation eq = solve("x^2-5x+6=0");
		assertTrue(math(eq).contains("x_1=3"));
		assertEquals("x_2=2", last(eq));
	}

	@Test
	public void inequality() {
		assertEquals("x<2", last(solve("3x+5<11")));
	}

	@Test
	public void simplify() {
		assertEquals("x+4", last(solve("(x^2+5x+4)/(x+1)")));
	}

	@Test
	public void factor() {
		assertEquals("x^2×(x+2)", last(solve("x^3+2x^2")));
	}

	@Test
	public void graph() {
		Equation eq = solve("y=2x+1");
		assertEquals(enumEquationStageType.Graph, eq.currentStage.getStageType());
		assertEquals("y=2×x+1", last(eq));
	}

	@Test
	public void primeFactorisation() {
		Equation eq = new Equation(n("360"));
		eq.setProblemType(enumProblemType.FactorizeNum);
		assertEquals(enumEquationSetStatus.OK, MathSolver.solve(eq, false, MathContext.general).status);
		assertEquals("2^3×3^2×5", last(eq));
	}

	@Test
	public void gcdAndLcm() {
		Equation eq = panel(enumProblemType.GCD);
		assertTrue(MathSolver.GCDandLCM(n("12"), n("18"), eq));
		List<String> m = math(eq);
		assertEquals(Arrays.asList("6", "2×2×3×3", "36"), m.subList(m.size() - 3, m.size()));
	}

	@Test
	public void percents() {
		Equation eq = panel(enumProblemType.Percents);
		assertTrue(MathSolver.PercentsConversion(new INode[] { n("20"), n("50"), null, null, null }, eq));
		assertEquals("10", last(eq));
	}

	@Test
	public void derivative() throws Exception {
		Equation eq = new Equation(new Derive(new Var("x", null), n("x^3+2x")));
		eq.setProblemType(enumProblemType.Derive);
		assertEquals(enumEquationSetStatus.OK, DeriveSolver.solveDerive(eq, false, MathContext.general).status);
		assertEquals("3×x^2+2", last(eq));
	}

	@Test
	public void line() {
		Equation eq = panel(enumProblemType.GeomLineEq);
		assertTrue(MathSolver.GeomLineEquation(new INode[] { n("1"), n("2"), n("3"), n("6"), null }, eq));
		assertTrue(math(eq).contains("y=2×x"));
		assertEquals(enumEquationStageType.Graph, eq.currentStage.getStageType());
	}

	@Test
	public void circle() {
		Equation eq = panel(enumProblemType.GeomCircleEq);
		assertTrue(MathSolver.GeomCircleEquation(new INode[] { n("1"), n("2"), n("3") }, eq));
		assertEquals("(x-1)^2+(y-2)^2=3^2", last(eq));
	}

	@Test
	public void appSelfChecks() throws Exception {
		CN1.onEdt(() -> {
			assertTrue(UnitTests.TestNumType());
			assertTrue(UnitTests.TestNodeParser());
			assertTrue(UnitTests.TestSolve());
		});
	}
}
