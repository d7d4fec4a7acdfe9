package com.NorlaBex.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Display;

import common.Controls.Input.IInputPanel;

import org.junit.Test;

import testsupport.AppRunner;

/**
 * A restart of the same build: the last screen comes back from the saved SolverState.
 */
public class StartupTest {

	@Test
	public void lastSolutionIsSolvedAgainAndShownOnStart() throws Exception {
		// 3x - 4 = 11 gives 3x = 15, so x = 5.
		UserSteps.startAfterEarlierRun(SolverState.SOLUTION_FORM, "3x-4=11");
		SolutionForm solution = (SolutionForm) AppRunner.waitFor(SolutionForm.class, 30000);
		assertSame(solution, Display.getInstance().getCurrent());
		// Only the part before "|" in the stage's text is checked.
		assertTrue(SolutionForm.equation.currentStage.toString().startsWith("x=5|"));

		// the equations screen behind it holds the same problem
		EquationsForm form = (EquationsForm) SolverAppManager.getInstance().equationsForm;
		// The problem stays on the first line of the board behind the solution.
		assertEquals("3x-4=11", ((IInputPanel) UserSteps.field(form, "lstEquations")).getStrings()[0]);
	}
}
