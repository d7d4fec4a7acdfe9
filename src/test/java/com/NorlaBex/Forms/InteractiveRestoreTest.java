package com.NorlaBex.Forms;

import static com.NorlaBex.Forms.InteractiveDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.NorlaBex.Controls.InteractiveButton;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.General.SplashForm;
import com.NorlaBex.General.UserSteps;
import com.codename1.ui.Display;

import common.MathNodes.INode;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * The equations screen's interactive button on typed input, then the app paused and resumed:
 * it comes back on the interactive form it saved, which takes moves.
 */
public class InteractiveRestoreTest {
	@Test
	public void resumeRestoresTheInteractiveForm() throws Exception {
		final EquationsForm equations = AppRunner.start(false);
		CN1.onEdt(new CN1.Job() {
			public void run() {
				for (String key : new String[] { "2", "x", "+", "5", "=", "9" }) {
					equations.pressed(key, false);
				}
			}
		});
		// Outside the masters group the button is hidden; its action is the route.
		press(find(equations, InteractiveButton.class, null));
		// Kept so the resumed form can be told apart from this one.
		final InteractiveForm first = (InteractiveForm) AppRunner.waitFor(InteractiveForm.class, 10000);

		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.stop();
			}
		});
		AppRunner.waitFor(SplashForm.class, 10000);
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.start();
			}
		});
		// waitFor alone could match the form shown before the pause, so this check asks for a
		// different InteractiveForm.
		UserSteps.waitUntil("a new interactive form", 15000, new UserSteps.Check() {
			public boolean holds() {
				return Display.getInstance().getCurrent() instanceof InteractiveForm && Display.getInstance().getCurrent() != first;
			}
		});
		form = (InteractiveForm) AppRunner.waitFor(InteractiveForm.class, 15000);
		assertNotSame(first, form);
		// The manager's mathForm must point at the restored form, not the paused one.
		assertSame(form, SolverAppManager.getInstance().mathForm);
		statusBar();
		settleMath();
		assertEquals("2\u00d7x+5=9", eq());

		// Dropping the 5 sixty pixels right of the 9's centre moves it across the equals sign:
		// 2×x+5=9 becomes 2×x=9-5.
		INode five = node("5", 0), nine = node("9", 0);
		drag(cx(five), cy(five), cx(nine) + 60, cy(nine));
		assertEquals("2\u00d7x=9-5", eq());
	}
}
