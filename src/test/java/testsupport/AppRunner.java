package testsupport;

import com.EvraLio.MathSolver.MathSolverApp;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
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
		CN1.onEdt(new CN1.Job() {
			public void run() throws Exception {
				freshDatabase(firstRun);
				app = new MathSolverApp();
				app.init(null);
				app.start();
			}
		});
		waitFor(EquationsForm.class, 30000);
		return (EquationsForm) SolverAppManager.getInstance().equationsForm;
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
	 * Waits (off the EDT) until a form of the given class is the current one.
	 */
	public static Form waitFor(Class<?> formClass, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Form f = Display.getInstance().getCurrent();
			if (formClass.isInstance(f)) {
				return f;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + formClass.getSimpleName() + " after " + timeoutMs + " ms; current: "
				+ Display.getInstance().getCurrent());
	}

	/**
	 * Lets the EDT run what it has queued (animations, timers) for a while.
	 */
	public static void settle(long ms) throws Exception {
		Thread.sleep(ms);
		CN1.onEdt(new CN1.Job() {
			public void run() {
			}
		});
	}
}
