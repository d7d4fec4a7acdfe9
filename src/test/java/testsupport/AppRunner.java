package testsupport;

import com.EvraLio.MathSolver.MathSolverApp;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.UserSteps;
import com.codename1.db.Database;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import common.Database.SolverDB;

/**
 * Starts the app as the port does (init, then start) on the in-process port, from a fresh
 * database, and waits for a form to show.
 */
public class AppRunner {
	public static MathSolverApp app;

	/**
	 * Fresh database; unless firstRun, the first-run questions count as answered (grade, week,
	 * level, gift), so the equations form comes up with nothing over it.
	 */
	public static EquationsForm start(final boolean firstRun) throws Exception {
		launch(firstRun);
		return waitForEquations(30000);
	}

	/** As start, without waiting for a form. */
	public static void launch(final boolean firstRun) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() throws Exception {
				freshDatabase(firstRun);
				app = new MathSolverApp();
				app.init(null);
				app.start();
			}
		});
	}

	/**
	 * On the EDT: a new database; unless firstRun, with the first-run questions answered.
	 */
	public static void freshDatabase(boolean firstRun) throws java.io.IOException {
		if (Database.exists("SolverDatabase")) {
			Database.delete("SolverDatabase");
		}
		SolverDB.initDatabase();
		if (!firstRun) {
			SolverDB.saveParam(SolverDB.firstRunParamName, false);
			SolverDB.saveParam(SolverDB.hasGradeParamName, true);
			SolverDB.saveParam(SolverDB.hasWeekParamName, true);
			SolverDB.saveParam(SolverDB.hasBasicModeParamName, true);
			SolverDB.saveParam(SolverDB.basicModeParamName, false);
			SolverDB.saveParam(SolverDB.hasGift10ParamName, true);
			SolverDB.saveParam(SolverDB.staticTutorialShownParamName, true);
		}
	}

	/**
	 * Waits (off the EDT) until a form of the given class is the current one, on screen: its
	 * transition over and the form laid out.
	 */
	public static Form waitFor(final Class<?> formClass, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		final Form[] shown = new Form[1];
		while (System.currentTimeMillis() < end) {
			CN1.onEdt(new CN1.Job() {
				public void run() {
					Form f = Display.getInstance().getCurrent();
					if (formClass.isInstance(f) && !Display.getInstance().isInTransition() && f.getWidth() > 0)
						shown[0] = f;
				}
			});
			if (shown[0] != null) {
				return shown[0];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + formClass.getSimpleName() + " after " + timeoutMs + " ms; current: "
				+ Display.getInstance().getCurrent());
	}

	/**
	 * Waits until the equations screen has finished showing: on screen, and its progress bar, after
	 * which the screen's after-show steps run, at rest.
	 */
	public static EquationsForm waitForEquations(long timeoutMs) throws Exception {
		final EquationsForm f = (EquationsForm) waitFor(EquationsForm.class, timeoutMs);
		UserSteps.waitUntil("the progress bar at rest", timeoutMs, new UserSteps.Check() {
			public boolean holds() {
				return UserSteps.field(UserSteps.field(f, "prog"), "timer") == null;
			}
		});
		return f;
	}

	/**
	 * Lets the EDT, and then the desktop's event queue (where the port opens its own dialogs), run
	 * what they were given so far.
	 */
	public static void edtAndDesktopDone() throws Exception {
		edtDone();
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Lets the EDT run what the app has queued on it so far (callSerially), with no time spent.
	 */
	public static void edtDone() throws Exception {
		for (int i = 0; i < 2; i++) {
			CN1.onEdt(new CN1.Job() {
				public void run() {
				}
			});
		}
	}
}
