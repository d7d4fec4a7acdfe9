package com.NorlaBex.General;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.NorlaBex.Controls.SolveButton;
import com.NorlaBex.Controls.enumSolveButtonState;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import common.Engine.Equation;
import common.Engine.EquationStage;
import common.MathNodes.INode;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Drives the equations screen as a user does: keys are the keypad's own buttons (found the way
 * the tutorials find them, EquationsForm.getKBKey), pressed and released so their listener
 * (kbListener) gets the key; the Go button is pressed the same way.
 */
class EqDriver {

	/**
	 * Makes the in-process port's screen a portrait phone (540x960) before the app starts, so the
	 * board shows its fields where a finger can reach them (its window is 800x480 otherwise).
	 */
	static void phoneScreen() throws Exception {
		CN1.windowSize(540, 960);
	}

	/** Taps each key of the keypad in turn ("solve", "fwd", "bwd" name the Go and arrow buttons). */
	static void keys(final EquationsForm f, String... keys) throws Exception {
		for (String k : keys)
			UserSteps.press(UserSteps.key(f, k));
	}

	/** The Go button's current face (Solve/Simplify/Factorize/Draw/Convert). */
	static enumSolveButtonState goFace(EquationsForm f) throws Exception {
		// SolveButton keeps its face in the private field drawMode, read here by reflection.
		Field fld = SolveButton.class.getDeclaredField("drawMode");
		fld.setAccessible(true);
		return (enumSolveButtonState) fld.get(f.btnSolve);
	}

	/** Taps Go and waits for the solution screen. */
	static SolutionForm solve(EquationsForm f) throws Exception {
		keys(f, "solve");
		return (SolutionForm) AppRunner.waitFor(SolutionForm.class, 30000);
	}

	/** The math lines the solution screen draws, first to last. */
	static List<String> lines(Equation eq) {
		// A copy, so adding the current stage leaves the equation's own list unchanged.
		List<EquationStage> stages = new ArrayList<EquationStage>(eq.prevRoots);
		stages.add(eq.currentStage);
		List<String> lines = new ArrayList<String>();
		// Only stages that draw math and have roots count; null roots are skipped.
		for (EquationStage s : stages)
			if (s.getDrawMath() && s.getRoots() != null)
				for (INode r : s.getRoots())
					if (r != null)
						lines.add(r.toFlatString());
		return lines;
	}

	static String last(Equation eq) {
		List<String> m = lines(eq);
		// Throws on an equation with no drawn lines.
		return m.get(m.size() - 1);
	}

	/**
	 * Back to an empty equations screen in General mode (the solution's New button path), once
	 * no layout animation runs on it (one defers removing the typed lines).
	 */
	static EquationsForm fresh() throws Exception {
		final EquationsForm f = (EquationsForm) SolverAppManager.getInstance().equationsForm;
		UserSteps.waitUntil("the equations screen at rest", 10000, new UserSteps.Check() {
			public boolean holds() {
				return !f.getAnimationManager().isAnimating();
			}
		});
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// Popups are closed and the input type reset before the typing is cleared, so
				// every test starts in General mode.
				f.hideAllPopups();
				f.setInputControl(common.Controls.Input.enumInputType.Default);
				f.clearTyping();
				// The form is shown again only when another screen is current.
				if (Display.getInstance().getCurrent() != f)
					SolverAppManager.getInstance().ShowForm((Form) f, false);
			}
		});
		return AppRunner.waitForEquations(10000);
	}
}
