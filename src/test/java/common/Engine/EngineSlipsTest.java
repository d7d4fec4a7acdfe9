package common.Engine;

import common.Database.SolverDB;
import common.MathMagics.Engine.MathInteractive;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathMagics.Tips.FormulaTip;
import common.MathMagics.Tips.ITip;
import common.MathMagics.Tips.TipsBank;
import common.MathNodes.INode;
import common.MathNodes.TimesFracChain;
import common.Parser.NodeParser;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.CN1;

import static common.Engine.SolverJobsTest.last;
import static common.Engine.SolverJobsTest.solve;
import static org.junit.Assert.*;

/**
 * Engine slips that gave wrong answers (issue 3), each through the path the app takes.
 */
public class EngineSlipsTest {

	@BeforeClass
	public static void up() throws Exception {
		CN1.onEdt(SolverDB::initDatabase);
	}

	/** The interactive screen's "operator on both sides" tip for a typed equation, as applied. */
	static String tip(String typed) {
		Equation eq = new Equation(NodeParser.Parse(typed), null);
		TipsBank.refresh(eq);
		ITip t = TipsBank.getEquationTips(eq.currentStage.getRoots()[0]);
		return t instanceof FormulaTip ? ((FormulaTip) t).getFormula().resultingEquation[0].toFlatString() : null;
	}

	@Test
	public void cosEquationsGiveTheAngleInDegrees() {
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
	public void tapCancelsThroughUnaryMinus() throws Exception {
		Equation eq = new Equation(NodeParser.Parse("-x^2/x"), null);
		INode x = ((TimesFracChain) eq.currentStage.getRoots()[0]).sons[0].node.GetRight().GetLeft();
		assertNotNull(MathInteractive.tzimtzumClick(0, 0, x, eq, new MathTransition()));
		assertEquals("()-(x)/1", eq.currentStage.getRoots()[0].toFlatString());
	}
}
