/*
 * Picks each mode from the chooser that the board's corner opens, types a problem into that mode's
 * panel, solves it and checks the solution lines. chooseMode and page drive the chooser, and into
 * moves to the panel's other fields; all of them work through UserSteps and EqDriver. up starts
 * the app once for the class, and clean replaces the shared static form before each test. Pages
 * are counted from General: 1 factorize, 2 GCD, 3 percents, 4 derivatives, 5 line, 6 circle.
 */
package com.NorlaBex.General;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.Controls.PageFlipper;
import com.NorlaBex.Controls.enumSolveButtonState;
import com.codename1.ui.Component;
import com.codename1.ui.Tabs;

import common.Controls.Input.ActionListCtrl;
import common.Controls.Input.DerivativesContainer;
import common.Controls.Input.FactorizeContainer;
import common.Controls.Input.GCDContainer;
import common.Controls.Input.GeomCircleEqContainer;
import common.Controls.Input.GeomLineEqContainer;
import common.Controls.Input.IInputPanel;
import common.Controls.Input.InputManager;
import common.Controls.Input.PercentsContainer;
import common.Engine.enumEquationStageType;
import testsupport.AppRunner;

/**
 * Each mode of the mode chooser (the board's corner), used on its own input, at the Algebra level.
 */
public class ModesTest {
	/**
	 * Shared by every test; clean replaces it with the form that EqDriver.fresh hands back.
	 */
	static EquationsForm f;

	@BeforeClass
	public static void up() throws Exception {
		// The phone screen is set before the app starts, so the form comes up in that size.
		EqDriver.phoneScreen();
		f = AppRunner.start(false);
	}

	@Before
	public void clean() throws Exception {
		f = EqDriver.fresh();
	}

	/** Opens the chooser from the corner, pages right n times from General, and taps OK. */
	static IInputPanel chooseMode(int n) throws Exception {
		// press sends pressed and released straight to the button rather than a pointer at its
		// position, so the button gets the press even if something lies over it.
		UserSteps.press(f.corner);
		PageFlipper pf = f.getPageFlipper();
		assertNotNull("mode chooser open", pf);
		for (int i = 0; i < n; i++)
			page(pf, "btnRight", 1);
		UserSteps.press((Component) UserSteps.field(pf, "btnOK"));
		// Checks that OK closed the chooser before the new active panel is read.
		assertNull("mode chooser closed", f.getPageFlipper());
		return InputManager.getActivePanel();
	}

	/** Presses the chooser's arrow and waits for the page it turns to. */
	static void page(PageFlipper pf, String arrow, int step) throws Exception {
		final Tabs tabs = (Tabs) UserSteps.field(pf, "tabs");
		// Adding getTabCount keeps the dividend from going negative, because Java's % keeps the
		// sign. For example, with 7 tabs at index 0 and step -1, (0 - 1 + 7) % 7 = 6, so paging
		// left from the first page waits for the last one.
		final int to = (tabs.getSelectedIndex() + step + tabs.getTabCount()) % tabs.getTabCount();
		UserSteps.press((Component) UserSteps.field(pf, arrow));
		// The page turns after the press rather than at once, so the selected index is polled for
		// up to 5 s.
		UserSteps.waitUntil("page " + to, 5000, new UserSteps.Check() {
			public boolean holds() {
				return tabs.getSelectedIndex() == to;
			}
		});
	}

	/** Taps a field of the panel where its text goes (as a finger on it) and types into it. */
	static void into(Object panel, String field, String... keys) throws Exception {
		// The first line's BLL component is where the field draws its text, so the tap lands
		// there.
		final Component line = ((ActionListCtrl) UserSteps.field(panel, field)).getLine(0).getBLL();
		UserSteps.waitUntil("the field to take a tap (one per 300 ms)", 5000, new UserSteps.Check() {
			public boolean holds() {
				// The field ignores a tap that comes within 300 ms of its last release, so the
				// test waits that long to keep a quick second tap from being dropped.
				return System.currentTimeMillis() - (Long) UserSteps.field(line, "lastReleaseCursor") >= 300;
			}
		});
		UserSteps.tap(line);
		// The keys go to the field that the tap just focused.
		EqDriver.keys(f, keys);
	}

	/**
	 * Lines of the shared SolutionForm.equation, read after the solve has ended.
	 */
	static List<String> solved() throws Exception {
		EqDriver.solve(f);
		return EqDriver.lines(SolutionForm.equation);
	}

	@Test
	public void chooserClosesWithoutChangeAndGeneralPageReturnsToGeneral() throws Exception {
		assertTrue(chooseMode(2) instanceof GCDContainer);
		// X closes the chooser and keeps the mode
		UserSteps.press(f.corner);
		UserSteps.press(f.getPageFlipper().getComponentAt(1)); // the X, added right after the background
		assertNull(f.getPageFlipper());
		assertTrue(InputManager.getActivePanel() instanceof GCDContainer);
		// the chooser opens on the current mode; left pages back to General
		UserSteps.press(f.corner);
		for (int i = 0; i < 2; i++)
			page(f.getPageFlipper(), "btnLeft", -1);
		UserSteps.press((Component) UserSteps.field(f.getPageFlipper(), "btnOK"));
		assertSame(f.lstEquations, InputManager.getActivePanel());
		// Back in General, the Solve button shows again.
		assertTrue(f.btnSolve.isVisible());
	}

	@Test
	public void primeFactorization() throws Exception {
		assertTrue(chooseMode(1) instanceof FactorizeContainer);
		EqDriver.keys(f, "3", "6", "0");
		// The go button's face follows the mode: Factorize here.
		assertSame(enumSolveButtonState.Factorize, EqDriver.goFace(f));
		List<String> m = solved();
		// 360 = 8 × 45 = 2^3 × 3^2 × 5.
		assertEquals("2^3×3^2×5", m.get(m.size() - 1));
	}

	@Test
	public void gcdAndLcm() throws Exception {
		IInputPanel p = chooseMode(2);
		assertTrue(p instanceof GCDContainer);
		// The first number goes to the field the panel starts in; into moves on to the second.
		EqDriver.keys(f, "1", "2");
		into(p, "second", "1", "8");
		List<String> m = solved();
		// The LCM of 12 and 18 is 36, and it is the last line; the GCD, 6, appears among the
		// steps.
		assertEquals("36", m.get(m.size() - 1));
		assertTrue(m.contains("6"));
	}

	@Test
	public void percentsConversion() throws Exception {
		IInputPanel p = chooseMode(3);
		assertTrue(p instanceof PercentsContainer);
		EqDriver.keys(f, "2", "0");
		into(p, "of", "5", "0");
		assertSame(enumSolveButtonState.Convert, EqDriver.goFace(f));
		List<String> m = solved();
		// 20% of 50 is 10.
		assertEquals("10", m.get(m.size() - 1));
	}

	@Test
	public void derivatives() throws Exception {
		assertTrue(chooseMode(4) instanceof DerivativesContainer);
		EqDriver.keys(f, "x^2", "+", "3", "x");
		List<String> m = solved();
		// d/dx (x^2 + 3x) = 2x + 3.
		assertEquals("2×x+3", m.get(m.size() - 1));
	}

	@Test
	public void lineThroughTwoPoints() throws Exception {
		IInputPanel p = chooseMode(5);
		assertTrue(p instanceof GeomLineEqContainer);
		// Points (1, 2) and (3, 6): the slope is (6 - 2) / (3 - 1) = 2 and the intercept is 2 - 2
		// × 1 = 0, giving y = 2×x.
		EqDriver.keys(f, "1");
		into(p, "firstY", "2");
		into(p, "secondX", "3");
		into(p, "secondY", "6");
		assertSame(enumSolveButtonState.Draw, EqDriver.goFace(f));
		EqDriver.solve(f);
		assertTrue(EqDriver.lines(SolutionForm.equation).contains("y=2×x"));
		// Draw ends the solution on a graph stage.
		assertEquals(enumEquationStageType.Graph, SolutionForm.equation.currentStage.getStageType());
	}

	@Test
	public void circleFromCentreAndRadius() throws Exception {
		IInputPanel p = chooseMode(6);
		assertTrue(p instanceof GeomCircleEqContainer);
		EqDriver.keys(f, "1");
		into(p, "centerY", "2");
		into(p, "radius", "3");
		assertSame(enumSolveButtonState.Draw, EqDriver.goFace(f));
		List<String> m = solved();
		// Centre (1, 2) and radius 3 give the standard form.
		assertEquals("(x-1)^2+(y-2)^2=3^2", m.get(m.size() - 1));
	}
}
