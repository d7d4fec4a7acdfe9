package com.NorlaBex.General;

import static org.junit.Assert.assertEquals;

import com.NorlaBex.Forms.InteractiveForm;
import com.codename1.ui.Display;

import common.Controls.Input.IInputPanel;
import common.Database.SolverDB;

import org.junit.Test;

import testsupport.AppRunner;

/**
 * A restart where the last screen was the interactive (drag the terms) one, which only the masters
 * group reaches: it comes back with the saved equation.
 */
public class StartupInteractiveTest {

	@Test
	public void lastInteractiveScreenComesBackWithItsEquation() throws Exception {
		// The saved state names the interactive screen, with one equation on the board.
		UserSteps.startAfterEarlierRun(SolverState.INTERACTIVE_FORM, "2y+5=9");
		AppRunner.waitFor(InteractiveForm.class, 30000);
		// InteractiveForm existing is not enough: the test waits until the manager's instance is
		// the current form.
		UserSteps.waitUntil("the restored interactive screen", 10000, new UserSteps.Check() {
			public boolean holds() {
				return Display.getInstance().getCurrent() == SolverAppManager.getInstance().interactiveForm;
			}
		});
		AppRunner.waitFor(InteractiveForm.class, 10000);

		EquationsForm form = (EquationsForm) SolverAppManager.getInstance().equationsForm;
		assertEquals("2y+5=9", ((IInputPanel) UserSteps.field(form, "lstEquations")).getStrings()[0]);
		// Once shown, the state is saved again; it is read as stored text containing the
		// FormToShow element.
		UserSteps.waitUntil("shown again, the screen is the one to restore next time", 10000, new UserSteps.Check() {
			public boolean holds() {
				return SolverDB.loadParam("SolverState").contains("<FormToShow>Interactive</FormToShow>");
			}
		});
	}
}
