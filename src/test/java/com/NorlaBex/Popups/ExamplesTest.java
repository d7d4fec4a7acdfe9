package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolutionForm;
import com.NorlaBex.General.UserSteps;
import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.NorlaBex.Tutorial.ScriptButton;
import com.NorlaBex.Tutorial.TutorialScript;
import com.codename1.ui.Component;
import com.codename1.ui.Container;

import common.Database.SolverDB;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Examples (menu > Examples): every example script of each level types itself with the finger,
 * stops at the Solve (or "=") copy for the user, and solves; skip and close stop a script.
 */
public class ExamplesTest {
	/**
	 * Started once for both tests, so they share the level, the stored data and the form.
	 */
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		form = start(false);
	}

	static MultilevelTutorial examples() throws Exception {
		return waitShown(form, MultilevelTutorial.class);
	}

	static List<ScriptButton> scripts(MultilevelTutorial t) throws Exception {
		Container list = field(t, "innerCont");
		List<ScriptButton> res = new ArrayList<ScriptButton>();
		for (int i = 0; i < list.getComponentCount(); i++)
			res.add((ScriptButton) list.getComponentAt(i));
		return res;
	}

	static void tapScript(final ScriptButton b) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				b.getParent().scrollComponentToVisible(b);
			}
		});
		tap(b);
	}

	/** Plays every script on the list: it types, waits at the Solve copy, and solves. */
	static List<String> playAll(boolean basic) throws Exception {
		chooseLevel(form, basic);
		menu(form, "mebExamples");
		List<String> solved = new ArrayList<String>();
		// The count is read once; the list itself is looked up again on every pass because the
		// popup is found afresh after each solve.
		int count = scripts(examples()).size();
		for (int i = 0; i < count; i++) {
			final MultilevelTutorial t = examples();
			assertTrue(shown((Component) field(t, "menuCont")));
			ScriptButton b = scripts(t).get(i);
			TutorialScript script = field(b, "script");
			tapScript(b);
			// Basic Math shows "=" and Algebra shows Solve, so the copy the script stops at
			// follows the level.
			final Component copy = field(t, basic ? "equalBtn" : "solveBtn");
			// Up to 60 s, because the script types its whole equation key by key before the copy
			// shows.
			waitUntil(script.name + " to reach its Solve", 60000, new Callable<Boolean>() {
				public Boolean call() {
					return isShown(copy);
				}
			});
			// By the time the copy shows, the script's ID is stored as a true boolean parameter.
			assertTrue(script.name, SolverDB.loadBooleanParam(script.ID, false));
			tap(copy);
			SolutionForm s = (SolutionForm) AppRunner.waitFor(SolutionForm.class, 30000);
			solved.add(script.name + ": " + SolutionForm.equation.getFirstMathStage());
			// Back to the examples, through the solution tutorial's copy of New where it shows.
			tap(UserSteps.newButton(s));
			AppRunner.waitFor(EquationsForm.class, 10000);
		}
		tap((Component) field(examples(), "btnClose"));
		return solved;
	}

	@Test
	public void everyScriptOfEachLevelTypesItselfAndSolves() throws Exception {
		List<String> basic = playAll(true);
		// These are fixed counts (6 Basic Math scripts, 8 Algebra scripts); adding or removing a
		// script changes them.
		assertEquals(basic.toString(), 6, basic.size());
		List<String> algebra = playAll(false);
		assertEquals(algebra.toString(), 8, algebra.size());
		System.out.println("solved examples: " + basic + " " + algebra);
	}

	@Test
	public void skipAndCloseStopTheExamples() throws Exception {
		menu(form, "mebExamples");
		MultilevelTutorial t = examples();
		tapScript(scripts(t).get(0));
		// Skip shows with the Solve copy, where the script waits for the user.
		final Component skip = field(t, "skipBtn");
		waitUntil("skip", 60000, new Callable<Boolean>() {
			public Boolean call() {
				return isShown(skip);
			}
		});
		tap(skip);
		assertFalse(shown(t));
		// Lets the EDT finish skip's work before the current form is read.
		AppRunner.edtDone();
		assertSame("skip solved the example", form, com.codename1.ui.Display.getInstance().getCurrent());

		// Close on the list, and a tap on the dark background, take the examples away.
		menu(form, "mebExamples");
		t = examples();
		tap((Component) field(t, "btnClose"));
		assertFalse(shown(t));
		menu(form, "mebExamples");
		t = examples();
		Component bg = field(t, "bg");
		// Taps 5 px in from the background's bottom-left corner instead of its middle, which is
		// where tap() would press.
		tapAt(bg, 5, bg.getHeight() - 5);
		assertFalse(shown(t));
	}
}
