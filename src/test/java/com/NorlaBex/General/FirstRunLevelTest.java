package com.NorlaBex.General;

import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Button;
import com.codename1.ui.Component;

import common.Database.SolverDB;
import common.Popups.YesNoPopup;

import org.junit.Test;

import testsupport.AppRunner;

/**
 * A first run where grade and study days were answered before but no level was chosen (an install
 * from before the grade question set the level): the level popup asks for it.
 */
public class FirstRunLevelTest {

	@Test
	public void levelIsAskedWhenNoneWasChosen() throws Exception {
		// Saved before the start: the first-run flag and no basic-mode choice. The app starts on
		// the equations screen.
		UserSteps.startAfterEarlierRun(new String[][] { { SolverDB.firstRunParamName, "true" },
				{ SolverDB.hasBasicModeParamName, "false" } }, SolverState.EQUATIONS_FORM, "");
		final EquationsForm form = AppRunner.waitForEquations(30000);
		UserSteps.waitUntil("the level popup", 10000, new UserSteps.Check() {
			public boolean holds() {
				// The field stays null until the popup is created.
				return field(form, "levelPopup") != null;
			}
		});
		Object levelPopup = field(form, "levelPopup");
		tap((Component) field(levelPopup, "basic"));
		tap((Component) field(levelPopup, "btnOK"));

		// OK clears the field.
		assertNull(field(form, "levelPopup"));
		// The choice is saved as a basic-mode parameter.
		assertTrue(SolverDB.loadBooleanParam(SolverDB.hasBasicModeParamName, false));
		assertEquals("Level: Basic Math", ((Button) field(form, "lblLevel")).getText());
		assertNotNull("then the first tutorial is offered", (YesNoPopup) field(form, "yesNoPopup"));
	}
}
