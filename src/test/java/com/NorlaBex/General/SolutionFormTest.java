/*
 * Solves problems on the equations screen and checks the solution screen. It covers the steps,
 * Back and the device back command, credits, the explanation toggle, and the three switches that
 * re-solve by another method. It also checks the solution tutorial that comes up during an
 * example. The switches are static settings: defaults snapshots them when the class loads, and
 * options puts them back after each test. Some presses redraw or re-solve on another thread, so
 * those tests poll with waitUntil instead of asserting right after the press.
 */
package com.NorlaBex.General;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;

import common.Display.HistoryAlignment;
import common.Engine.Solver.SolverOptions;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * The solution screen reached by solving on the equations screen.
 */
public class SolutionFormTest {
	/**
	 * Shared by every test and replaced by clean before each one.
	 */
	static EquationsForm f;

	@BeforeClass
	public static void up() throws Exception {
		EqDriver.phoneScreen();
		f = AppRunner.start(false);
	}

	@Before
	public void clean() throws Exception {
		f = EqDriver.fresh();
	}

	/**
	 * Read when the class initializes, before any test presses a switch. options restores the
	 * values in this same order.
	 */
	static final boolean[] defaults = { HistoryAlignment.showStrategy, SolverOptions.usingTrinom,
			SolverOptions.useTrinomIfPossible, SolverOptions.factorizePolynoms, SolverOptions.useHashvaatMekadmim };

	/** The switches are global settings: each test starts from the app's defaults. */
	@After
	public void options() {
		HistoryAlignment.showStrategy = defaults[0];
		SolverOptions.usingTrinom = defaults[1];
		SolverOptions.useTrinomIfPossible = defaults[2];
		SolverOptions.factorizePolynoms = defaults[3];
		SolverOptions.useHashvaatMekadmim = defaults[4];
	}

	/**
	 * Types the keys on the keypad, then taps go and waits until the solve has ended.
	 */
	static SolutionForm solve(String... keys) throws Exception {
		EqDriver.keys(f, keys);
		return EqDriver.solve(f);
	}

	static int images(SolutionForm s) throws Exception {
		// Each child of historyContInner is one step image.
		return ((Container) UserSteps.field(s, "historyContInner")).getComponentCount();
	}

	/** The height of all the step images together. */
	static int height(SolutionForm s) throws Exception {
		// Summing preferred heights catches lines added inside the existing images, where the
		// image count alone could stay the same.
		Container c = (Container) UserSteps.field(s, "historyContInner");
		int h = 0;
		for (int i = 0; i < c.getComponentCount(); i++)
			h += c.getComponentAt(i).getPreferredH();
		return h;
	}

	@Test
	public void stepsThenNewGoesBackToAnEmptyBoard() throws Exception {
		SolutionForm s = solve("2", "x", "+", "5", "=", "9");
		// 2x + 5 = 9 gives x = 2.
		assertEquals("x=2", EqDriver.last(SolutionForm.equation));
		assertTrue("step images", images(s) > 0);
		UserSteps.press(s.getBtnBack());
		AppRunner.waitFor(EquationsForm.class, 5000);
		// New empties the board: its first line is the empty string.
		assertEquals("", f.lstEquations.getStrings()[0]);
	}

	@Test
	public void generalModeFactorizesAnIntegerAndDrawsAGraph() throws Exception {
		solve("8", "4");
		// 84 = 4 × 21 = 2^2 × 3 × 7.
		assertEquals("2^2×3×7", EqDriver.last(SolutionForm.equation));
		// A fresh board, so the second problem does not add to the first.
		EqDriver.fresh();
		solve("y", "=", "2", "x", "+", "1");
		assertTrue("graph drawn", SolutionForm.equation.hasGraph());
	}

	@Test
	public void deviceBackGoesBackToEquations() throws Exception {
		final SolutionForm s = solve("3", "x", "=", "1", "2");
		// Runs the form's back command on the EDT, as the device back key would.
		CN1.onEdt(() -> s.getBackCommand().actionPerformed(new ActionEvent(s)));
		AppRunner.waitFor(EquationsForm.class, 5000);
	}

	@Test
	public void creditsButtonOpensCreditsPopup() throws Exception {
		SolutionForm s = solve("4", "x", "=", "8");
		UserSteps.press(s.getCreditsButton());
		assertTrue(((Component) UserSteps.field(s, "creditsPopup")).isVisible());
	}

	@Test
	public void explanationToggleAddsTheStrategyLines() throws Exception {
		final SolutionForm s = solve("5", "x", "-", "1", "=", "9");
		final int before = height(s);
		UserSteps.press(s.getBtnText());
		// it redraws on a thread of its own
		UserSteps.waitUntil("strategy lines", 10000, () -> !s.isDrawing() && height(s) > before);
		assertTrue(HistoryAlignment.showStrategy);
	}

	@Test
	public void formulaTrinomialSwitchResolves() throws Exception {
		// x^2 - 5x + 6 = 0 has the roots 2 and 3; the first solve uses the formula.
		final SolutionForm s = solve("x^2", "-", "5", "x", "+", "6", "=", "0");
		assertNotNull("formula/trinomial switch", s.formulaTrinom);
		final List<String> formula = EqDriver.lines(SolutionForm.equation);
		UserSteps.press(s.formulaTrinom);
		assertTrue(SolverOptions.usingTrinom);
		List<String> trinom = EqDriver.lines(SolutionForm.equation);
		// The trinomial method gives different steps, though the roots stay the same.
		assertNotEquals(formula, trinom);
		assertTrue(trinom.contains("x_1=3"));
	}

	@Test
	public void factorizeSimplifySwitchResolves() throws Exception {
		// "{}^{}" inserts a power and "fwd" moves out of the exponent, so the input reads x^3 + x
		// + x^2 + x^2.
		SolutionForm s = solve("{}^{}", "x", "fwd", "3", "fwd", "+", "x", "+", "x^2", "+", "x^2");
		assertNotNull("factorize/simplify switch", s.factorizeSimplify);
		assertEquals("x^3+x+2×x^2", EqDriver.last(SolutionForm.equation));
		UserSteps.press(s.factorizeSimplify);
		assertTrue(SolverOptions.factorizePolynoms);
		// x^3 + 2x^2 + x = x(x^2 + 2x + 1) = x(x+1)(x+1).
		assertEquals("x×(x+1)×(x+1)", EqDriver.last(SolutionForm.equation));
	}

	@Test
	public void additionSubstitutionSwitchResolves() throws Exception {
		// "Enter" starts a second line: x + y = 5 and x - y = 1 give x = 3.
		final SolutionForm s = solve("x", "+", "y", "=", "5", "Enter", "x", "-", "y", "=", "1");
		assertNotNull("addition/substitution switch", s.addSub);
		final List<String> addition = EqDriver.lines(SolutionForm.equation);
		UserSteps.press(s.addSub);
		// it re-solves on a thread of its own
		UserSteps.waitUntil("substitution steps", 10000, () -> {
			List<String> m = EqDriver.lines(SolutionForm.equation);
			// Substitution first writes x = 5 - y from the first equation, then ends on x = 3.
			return !m.equals(addition) && m.contains("x=5-y") && m.get(m.size() - 1).equals("x=3");
		});
	}

	@Test
	public void solutionTutorialDuringAnExample() throws Exception {
		// The examples list is opened on the EDT, as the UI requires.
		CN1.onEdt(() -> f.showExamplesPopup(true));
		UserSteps.waitUntil("examples list", 5000, () -> f.interactiveTutorialComp instanceof MultilevelTutorial);
		final Container list = (Container) UserSteps.field(f.interactiveTutorialComp, "innerCont");
		UserSteps.press(list.getComponentAt(0)); // the first example script (a graph)
		// The example script types its problem step by step before its Solve appears, hence the
		// long wait.
		UserSteps.waitUntil("the example's Solve", 60000, () -> {
			Component b = (Component) UserSteps.field(f.interactiveTutorialComp, "solveBtn");
			return b != null && b.isVisible();
		});
		UserSteps.press((Component) UserSteps.field(f.interactiveTutorialComp, "solveBtn"));
		final SolutionForm s = (SolutionForm) AppRunner.waitFor(SolutionForm.class, 30000);
		UserSteps.waitUntil("solution tutorial", 5000, () -> s.tutorial != null && s.tutorial.isVisible());
		// The tutorial's Back leads to the equations screen, the same form f.
		UserSteps.press((Component) UserSteps.field(s.tutorial, "btnBack"));
		AppRunner.waitFor(EquationsForm.class, 5000);
		assertSame(f, Display.getInstance().getCurrent());
		// Closes the examples list that this test opened.
		CN1.onEdt(() -> f.hideExamplesPopup());
	}
}
