package com.NorlaBex.General;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.Controls.enumSolveButtonState;
import com.NorlaBex.Popups.NotificationPopup;
import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.Label;

import common.Database.SolverDB;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * The equations screen driven through its keypad and buttons, after a first run already done.
 */
public class EquationsFormTest {
	/**
	 * Reassigned before each test to the form fresh() finds.
	 */
	static EquationsForm f;

	@BeforeClass
	public static void up() throws Exception {
		// Sized before the app starts, because the board lays out from the screen size.
		EqDriver.phoneScreen();
		f = AppRunner.start(false);
	}

	@Before
	public void clean() throws Exception {
		f = EqDriver.fresh();
	}

	static String[] typed() throws Exception {
		final String[][] s = new String[1][];
		// The list is read on the EDT.
		CN1.onEdt(() -> s[0] = f.lstEquations.getStrings());
		return s[0];
	}

	@Test
	public void keypadTypesFractionsMixedNumbersRootsTrigAndMovesWithArrows() throws Exception {
		// a digit then the fraction key makes a mixed number; the arrow leaves the numerator
		EqDriver.keys(f, "2", "frac", "1", "fwd", "3");
		// 2{1}/{3} is the mixed number 2 1/3. Braces group the numerator and the denominator.
		assertEquals("2{1}/{3}", typed()[0]);
		// the typed line is saved with every key
		assertArrayEquals(typed(), SolverState.getInstance().equations);

		EqDriver.fresh();
		EqDriver.keys(f, "sqrt", "x", "fwd", "=", "3");
		assertEquals("√{x}=3", typed()[0]);

		EqDriver.fresh();
		// The two backward moves pass "1" and "=", so the 2 lands right after the sin group:
		// sin{x}2=1.
		EqDriver.keys(f, "sin", "x", "fwd", "=", "1", "bwd", "bwd", "2");
		assertEquals("sin{x}2=1", typed()[0]);
	}

	@Test
	public void goButtonFollowsTheInput() throws Exception {
		EqDriver.keys(f, "1", "2");
		// "12" alone gives Factorize, y=2x gives Draw, and 2x+3x gives Simplify. Adding "=5" then
		// turns the face to Solve.
		assertSame(enumSolveButtonState.Factorize, EqDriver.goFace(f));
		EqDriver.fresh();
		EqDriver.keys(f, "y", "=", "2", "x");
		assertSame(enumSolveButtonState.Draw, EqDriver.goFace(f));
		EqDriver.fresh();
		EqDriver.keys(f, "2", "x", "+", "3", "x");
		assertSame(enumSolveButtonState.Simplify, EqDriver.goFace(f));
		EqDriver.keys(f, "=", "5");
		assertSame(enumSolveButtonState.Solve, EqDriver.goFace(f));
		assertTrue(f.btnSolve.enabledLook);
	}

	static boolean shown(Component c) {
		return c != null && c.isVisible();
	}

	static String[] toast() throws Exception {
		NotificationPopup p = f.notificationPopup;
		assertTrue("toast shown", p.isVisible());
		return new String[] { ((Label) UserSteps.field(p, "lbl1")).getText(), ((Label) UserSteps.field(p, "lbl2")).getText() };
	}

	@Test
	public void liveToastsWhileTyping() throws Exception {
		EqDriver.keys(f, "/");
		// "/" with nothing typed before it.
		assertEquals("Type Numerator First", toast()[0]);
		EqDriver.fresh();
		EqDriver.keys(f, "x", "y");
		// xy is two letters side by side.
		assertEquals(Arrays.asList("X times Y", "Not supported yet"), Arrays.asList(toast()));
	}

	@Test
	public void solveShowsTheWorkingPopupThenTheSolution() throws Exception {
		// a toast left by an earlier test lays the form out when it fades
		UserSteps.waitUntil("no toast", 5000, () -> !f.notificationPopup.isVisible());
		EqDriver.keys(f, "2", "x", "+", "5", "=", "9");
		EqDriver.keys(f, "solve");
		// laid out on the equations screen, before the solution shows
		UserSteps.waitUntil("working popup laid out", 5000, () -> shown(f.getWorkingPopup()) && f.getWorkingPopup().getWidth() > 0
				&& Display.getInstance().getCurrent() == f);
		AppRunner.waitFor(SolutionForm.class, 30000);
		// 2x+5=9 gives x=2.
		assertEquals("x=2", EqDriver.last(SolutionForm.equation));
	}

	/**
	 * Waits until the solver's thread has put the "Did you mean" popup on the screen, its two
	 * choices where a tap reaches them (it builds the popup before it adds it to the form).
	 */
	static void didYouMean() throws Exception {
		UserSteps.waitUntil("did-you-mean popup", 10000, () -> shown(f.quadDisambigPopup)
				&& UserSteps.onScreen((Component) UserSteps.field(f.quadDisambigPopup, "btnSolve"))
				&& UserSteps.onScreen((Component) UserSteps.field(f.quadDisambigPopup, "btnDraw")));
	}

	@Test
	public void quadraticDidYouMeanOffersSolveAndDraw() throws Exception {
		// With no equals sign, a quadratic brings up the Did you mean choice.
		EqDriver.keys(f, "x^2", "+", "2", "x", "+", "1", "solve");
		didYouMean();
		// both choices are shown written out
		assertNotNull(UserSteps.field(UserSteps.field(f.quadDisambigPopup, "lblSolve"), "image"));
		assertNotNull(UserSteps.field(UserSteps.field(f.quadDisambigPopup, "lblDraw"), "image"));
		UserSteps.tap((Component) UserSteps.field(f.quadDisambigPopup, "btnDraw"));
		// Draw rewrites the input as y=…, while Solve appends =0.
		assertEquals("y=x^2+2x+1", typed()[0]);
		assertSame(enumSolveButtonState.Draw, EqDriver.goFace(f));

		EqDriver.fresh();
		EqDriver.keys(f, "x^2", "-", "9", "x", "solve");
		didYouMean();
		UserSteps.tap((Component) UserSteps.field(f.quadDisambigPopup, "btnSolve"));
		assertEquals("x^2-9x=0", typed()[0]);
		assertSame(enumSolveButtonState.Solve, EqDriver.goFace(f));
	}

	@Test
	public void failedPopupClosesByBackgroundAndByDeviceBack() throws Exception {
		// Two lines, x=1 and x=2, make "Too many equations (2)".
		EqDriver.keys(f, "x", "=", "1", "Enter", "x", "=", "2", "solve");
		UserSteps.waitUntil("failed popup", 5000, () -> shown(f.getFailedPopup()));
		assertTrue(((String) UserSteps.field(UserSteps.field(f.failedPopup, "txtArea"), "txt")).startsWith("Too many equations (2)"));
		// a tap on the dark background closes it
		UserSteps.press(f.popupBG);
		assertFalse(shown(f.getFailedPopup()));

		EqDriver.keys(f, "solve");
		UserSteps.waitUntil("failed popup", 5000, () -> shown(f.getFailedPopup()));
		// Runs the back command directly on the EDT, with no event.
		CN1.onEdt(() -> f.getBackCommand().actionPerformed(null));
		assertFalse(shown(f.getFailedPopup()));
		// with nothing open, Back leaves the app (minimizes) and the screen stays
		CN1.onEdt(() -> f.getBackCommand().actionPerformed(null));
		assertSame(f, Display.getInstance().getCurrent());
	}

	@Test
	public void levelLabelSwitchesToBasicWhereEqualsSolves() throws Exception {
		UserSteps.press(f.lblLevel);
		assertTrue(shown(f.levelPopup));
		UserSteps.press((Component) UserSteps.field(f.levelPopup, "basic"));
		UserSteps.press((Component) UserSteps.field(f.levelPopup, "btnOK"));
		assertEquals("Level: Basic Math", f.lblLevel.getText());
		// In Basic mode the Go button is hidden and "=" solves: 12+3 gives 15.
		assertFalse(f.btnSolve.isVisible());
		try {
			EqDriver.keys(f, "1", "2", "+", "3", "=");
			AppRunner.waitFor(SolutionForm.class, 30000);
			assertEquals("15", EqDriver.last(SolutionForm.equation));
		} finally {
			// Puts both the saved parameter and the form back out of Basic mode, so the later
			// tests run in General mode.
			CN1.onEdt(() -> {
				SolverDB.saveParam("basicMode", false);
				f.setBasicMode(false);
			});
		}
	}

	@Test
	public void menuAndCreditsButtonsOpenTheirPanels() throws Exception {
		UserSteps.press(f.menuBtn);
		// The menu opens with an animation, so the test waits for it.
		UserSteps.waitUntil("side menu", 3000, () -> f.isMenuOpen());
		CN1.onEdt(() -> f.closeMenu());
		UserSteps.waitUntil("side menu closed", 3000, () -> !f.isMenuOpen());

		UserSteps.press(f.btnCredits);
		assertTrue(shown(f.getCreditsPopup()));
	}
}
