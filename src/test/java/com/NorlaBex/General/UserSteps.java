package com.NorlaBex.General;

import static org.junit.Assert.assertNotNull;

import com.EvraLio.MathSolver.MathSolverApp;
import com.codename1.impl.javase.JavaSEPort;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;

import com.NorlaBex.Controls.PollRadioButton;
import com.NorlaBex.Forms.OnBoardingForm;
import com.NorlaBex.Forms.Pages.SolverCheckBox;
import common.Database.SolverDB;
import common.Management.TargetsManager;
import common.Display.BtnPosition;
import common.Utilities.TestGroupsManager;
import common.Utilities.VersionInfo;
import common.Credits.BalancePopup;
import common.Popups.MessagePopup;
import common.Popups.YesNoPopup;

import java.lang.reflect.Field;
import java.util.prefs.Preferences;

import testsupport.AppRunner;
import testsupport.CN1;

/**
 * What a user does on the in-process port: a tap is a pointer press and release at the middle of a
 * component, sent to its form on the EDT, so it reaches whatever the form has there.
 */
public class UserSteps {

	/**
	 * The simulator's iPhone X skin (platform "ios"), as the start command runs the app; set before
	 * the port comes up. The port remembers the skin (and the skinned window's bounds) in the
	 * preferences of the build's test home; {@link #forgetSkin()} takes them out again.
	 */
	public static void useIPhoneSkin() {
		// A system property read when the port starts: set after it is up, it has no effect.
		System.setProperty("skin", "/iPhoneX.skin");
	}

	public static void forgetSkin() {
		// Both keys are removed, so the next start opens neither the skin nor the skinned window's
		// size.
		Preferences.userNodeForPackage(JavaSEPort.class).remove("skin");
		Preferences.userNodeForPackage(JavaSEPort.class).remove("window.bounds");
	}

	/** Waits until c is on screen (onScreen), then taps its middle. */
	public static void tap(final Component c) throws Exception {
		// A null component fails at once instead of after the 10 s wait.
		if (c == null)
			throw new AssertionError("nothing to tap");
		// The form sends the pointer to whatever lies at the point, so the tap waits until c
		// itself is what a tap there reaches.
		waitUntil(c + " on screen", 10000, new Check() {
			public boolean holds() {
				return onScreen(c);
			}
		});
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Form f = c.getComponentForm();
				// The middle is computed on the EDT from absolute coordinates, after the layout
				// the check saw.
				int x = c.getAbsoluteX() + c.getWidth() / 2;
				int y = c.getAbsoluteY() + c.getHeight() / 2;
				f.pointerPressed(x, y);
				f.pointerReleased(x, y);
			}
		});
		AppRunner.edtDone();
	}

	/**
	 * On screen (call on the EDT): on the current form with no transition and no layout animation
	 * running, laid out with a size, visible up its parents, and its middle on the screen where a
	 * tap reaches it, not another component over it (a toast, say).
	 */
	public static boolean onScreen(Component c) {
		return onScreen(c, c.getWidth() / 2, c.getHeight() / 2);
	}

	/** As onScreen(c), for a tap at (x, y) from the component's top-left corner. */
	public static boolean onScreen(Component c, int atX, int atY) {
		Form f = c.getComponentForm();
		// While a transition or layout animation runs, positions still move and a tap could land
		// elsewhere.
		if (f == null || f != Display.getInstance().getCurrent() || Display.getInstance().isInTransition()
				|| f.getAnimationManager().isAnimating() || c.getWidth() <= 0 || c.getHeight() <= 0)
			return false;
		// A hidden parent hides c even if c itself is visible.
		for (Component p = c; p != null; p = p.getParent())
			if (!p.isVisible())
				return false;
		int x = c.getAbsoluteX() + atX, y = c.getAbsoluteY() + atY;
		// A point outside the form is not reachable by a tap.
		if (x < 0 || y < 0 || x >= f.getWidth() || y >= f.getHeight())
			return false;
		Component top = f.getComponentAt(x, y);
		// getComponentAt may return c, a child inside c, or a container enclosing c; all three
		// count as reaching c.
		return top == c || (c instanceof Container && ((Container) c).contains(top))
				|| (top instanceof Container && ((Container) top).contains(c));
	}

	/** Presses and releases a button on the EDT: its action listener gets it as from a tap. */
	public static void press(final Component c) throws Exception {
		// Unlike tap, this skips the on-screen wait and any covering component, and calls the
		// button directly. Anything that is not a Button fails with a cast error.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Button b = (Button) c;
				b.pressed();
				b.released();
			}
		});
	}

	/** The keypad's key (EquationsForm.getKBKey names: digits, "x", "=", "solve", "fwd"...). */
	public static Component key(final EquationsForm f, final String name) throws Exception {
		final Component[] c = new Component[1];
		CN1.onEdt(new CN1.Job() {
			public void run() {
				BtnPosition pos = f.getKBKey(name);
				c[0] = pos == null ? null : pos.comp;
			}
		});
		// An unknown key name, or one with no component, fails here rather than as a null tap
		// later.
		if (c[0] == null)
			throw new AssertionError("no key " + name);
		return c[0];
	}

	/** Taps the keypad keys, one after another (the strings the keys show, e.g. "2", "x", "+", "="). */
	public static void type(final EquationsForm f, String... keys) throws Exception {
		for (String k : keys)
			tap(key(f, k));
	}

	/** The first component of the class under root (depth first) whose shown text is text (any text if null). */
	public static <T> T find(Container root, Class<T> k, String text) {
		// Depth first, pre-order: a matching container is returned before any match among its
		// children.
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component x = root.getComponentAt(i);
			// A null text matches any component of the class, including those textOf gives no text
			// for.
			if (k.isInstance(x) && (text == null || text.equals(textOf(x))))
				return k.cast(x);
			if (x instanceof Container) {
				T r = find((Container) x, k, text);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** The text a component draws: the poll and check boxes paint their own. */
	static String textOf(Component x) {
		// These paint their own text from a field, so that field is read instead.
		if (x instanceof PollRadioButton)
			return ((PollRadioButton) x).text;
		if (x instanceof SolverCheckBox)
			return ((SolverCheckBox) x).text;
		if (x instanceof Label)
			return ((Label) x).getText();
		return null;
	}

	/** A field of the app's own objects that has no getter (the popups keep what they paint there). */
	public static Object field(Object o, String name) {
		// getDeclaredField sees only the class's own fields, so the search walks up to find fields
		// declared in a base class.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field fl = c.getDeclaredField(name);
				// Needed because the fields read are mostly private.
				fl.setAccessible(true);
				return fl.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError(o.getClass() + " has no field " + name);
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/** Waits (off the EDT) until check holds on the EDT. */
	public static void waitUntil(String what, long ms, final Check check) throws Exception {
		// The check runs at least once, even with a time of 0, and once more after the deadline
		// passes before failing. It polls every 100 ms.
		long end = System.currentTimeMillis() + ms;
		final boolean[] ok = new boolean[1];
		while (true) {
			CN1.onEdt(new CN1.Job() {
				public void run() throws Exception {
					// Run on the EDT so UI state is not read mid-change.
					ok[0] = check.holds();
				}
			});
			if (ok[0])
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * Taps the green go button above the keypad and waits for the solution screen, and for the
	 * solve to end (it counts toward the goal last, after any charge).
	 */
	public static SolutionForm solve(EquationsForm f) throws Exception {
		// Read before the tap, so any increase means this solve.
		final int before = TargetsManager.getInstance().getSolvedInSession();
		tap((Component) field(f, "btnSolve"));
		SolutionForm s = (SolutionForm) AppRunner.waitFor(SolutionForm.class, 30000);
		// The session count goes up last, after any charge, so waiting for it means the charge has
		// happened too.
		waitUntil("the solve to end", 30000, new Check() {
			public boolean holds() {
				return TargetsManager.getInstance().getSolvedInSession() > before;
			}
		});
		return s;
	}

	/** Taps New on the solution screen and waits for the equations screen to finish showing. */
	public static EquationsForm pressNew() throws Exception {
		tap(newButton((SolutionForm) Display.getInstance().getCurrent()));
		return AppRunner.waitForEquations(20000);
	}

	/**
	 * The solution screen's New button or, where the solution tutorial comes over it, the
	 * tutorial's copy of it: the tutorial shows on a solution that a running example brought up,
	 * only once in the multilevel tutorial's group (SolutionFormBase.show, SolutionForm.showTutorial).
	 */
	public static Component newButton(final SolutionForm s) throws Exception {
		final boolean[] tutorial = new boolean[1];
		CN1.onEdt(new CN1.Job() {
			public void run() {
				SolutionTutorial st = find(s, SolutionTutorial.class, null);
				// && binds tighter than ||. This is true for a visible solution tutorial, or for a
				// running tutorial unless the multilevel group has already seen the solution
				// tutorial.
				tutorial[0] = st != null && st.isVisible() || SolverAppManager.getInstance().equationsForm.duringTutorial()
						&& !(TestGroupsManager.showMultilevelTutorial() && SolverDB.loadBooleanParam("solutionTutorialShown", false));
			}
		});
		// With no tutorial, the solution screen's own btnBack is New.
		if (!tutorial[0])
			return (Component) field(s, "btnBack");
		waitUntil("the solution tutorial", 10000, new Check() {
			public boolean holds() {
				SolutionTutorial st = find(s, SolutionTutorial.class, null);
				return st != null && onScreen((Component) field(st, "btnBack"));
			}
		});
		// Found again after the wait, as the tutorial shows after the check above.
		return (Component) field(find(s, SolutionTutorial.class, null), "btnBack");
	}

	/**
	 * Starts the app as the port does (init, start) over a database that an earlier run of this
	 * build left behind, past its first run, whose last screen was formToShow with equations on
	 * the board.
	 */
	public static MathSolverApp startAfterEarlierRun(final String formToShow, final String... equations) throws Exception {
		return startAfterEarlierRun(new String[0][], formToShow, equations);
	}

	/** As above, with more of what the earlier run saved: {name, value} pairs. */
	public static MathSolverApp startAfterEarlierRun(final String[][] saved, final String formToShow, final String... equations) throws Exception {
		final MathSolverApp[] app = new MathSolverApp[1];
		CN1.onEdt(new CN1.Job() {
			public void run() throws Exception {
				// Everything is saved before init, so the start reads it as an earlier run's data.
				// The saved version makes it a run of this build.
				AppRunner.freshDatabase(false);
				for (String[] p : saved)
					SolverDB.saveParam(p[0], p[1]);
				VersionInfo.save();
				SolverState last = new SolverState();
				last.formToShow = formToShow;
				last.equations = equations;
				last.save();
				// init with null then start, in the order the port uses.
				app[0] = new MathSolverApp();
				app[0].init(null);
				app[0].start();
			}
		});
		// Set inside the EDT job above and handed back after it.
		return app[0];
	}

	/**
	 * A fresh install in the iPhone skin, started as the port does: the onboarding pages come
	 * first, and the user skips them to the equations screen's grade question.
	 */
	public static EquationsForm startFirstRunSkippingOnBoarding() throws Exception {
		// Set before launch, since the port reads the skin as it comes up.
		useIPhoneSkin();
		AppRunner.launch(true);
		Form onBoarding = AppRunner.waitFor(OnBoardingForm.class, 30000);
		tap((Component) field(onBoarding, "btnSkip"));
		EquationsForm form = AppRunner.waitForEquations(30000);
		waitGradeQuestion(form);
		return form;
	}

	/** Waits for the first run's grade question on the equations screen. */
	public static void waitGradeQuestion(final EquationsForm form) throws Exception {
		waitUntil("the grade question", 10000, new Check() {
			public boolean holds() {
				return form.gradeQuestion != null && onScreen(form.gradeQuestion);
			}
		});
	}

	/** The title a message or yes/no popup paints. */
	public static String title(Object popup) {
		return (String) field(popup, "title");
	}

	public static String message(Object popup) {
		return (String) field(popup, "message");
	}

	/** Waits until the form's popup in the named field is on screen, and hands it back. */
	public static MessagePopup waitShown(final Form form, final String name) throws Exception {
		waitUntil(name, 10000, new Check() {
			public boolean holds() {
				Component p = (Component) field(form, name);
				// A non-null parent means the popup was added to the form, not only created.
				return p != null && p.isVisible() && p.getParent() != null;
			}
		});
		return (MessagePopup) field(form, name);
	}

	/** The balance the open balance popup shows; closes it. */
	public static String balanceShown(final EquationsForm form) throws Exception {
		waitUntil("the balance popup", 10000, new Check() {
			public boolean holds() {
				return form.getBalancePopup() != null && form.getBalancePopup().isVisible();
			}
		});
		BalancePopup p = (BalancePopup) form.getBalancePopup();
		String text = ((Label) field(p, "lblBalance")).getText();
		tap((Component) field(p, "btnClose"));
		return text;
	}

	/**
	 * Static: it carries over between calls and between tests in one JVM.
	 */
	private static YesNoPopup shownBefore;

	/** Waits for a yes/no popup other than the one this handed back last time. */
	public static YesNoPopup waitForYesNo(final Form form) throws Exception {
		final YesNoPopup[] shown = new YesNoPopup[1];
		waitUntil("a yes/no popup", 10000, new Check() {
			public boolean holds() {
				YesNoPopup p = (YesNoPopup) field(form, "yesNoPopup");
				// The same instance shown again is not taken; only a different popup ends the
				// wait.
				if (p != null && p.isVisible() && p != shownBefore)
					shown[0] = p;
				return shown[0] != null;
			}
		});
		// Remembered so the next call waits for a new popup.
		shownBefore = shown[0];
		assertNotNull(shown[0]);
		return shown[0];
	}
}
