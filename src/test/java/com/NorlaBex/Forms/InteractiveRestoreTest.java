package com.NorlaBex.Forms;

import static com.NorlaBex.Forms.InteractiveDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.NorlaBex.Controls.InteractiveButton;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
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
		AppRunner.settle(500);
		// Outside the masters group the button is hidden; its action is the route.
		press(find(equations, InteractiveButton.class, null));
		final InteractiveForm first = (InteractiveForm) AppRunner.waitFor(InteractiveForm.class, 10000);
		AppRunner.settle(1000);

		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.stop();
			}
		});
		AppRunner.settle(500);
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.start();
			}
		});
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end
				&& !(Display.getInstance().getCurrent() instanceof InteractiveForm && Display.getInstance().getCurrent() != first)) {
			Thread.sleep(100);
		}
		form = (InteractiveForm) Display.getInstance().getCurrent();
		assertNotSame(first, form);
		assertSame(form, SolverAppManager.getInstance().mathForm);
		statusBar();
		AppRunner.settle(1000);
		assertEquals("2\u00d7x+5=9", eq());

		INode five = node("5", 0), nine = node("9", 0);
		drag(cx(five), cy(five), cx(nine) + 60, cy(nine));
		assertEquals("2\u00d7x=9-5", eq());
	}
}
