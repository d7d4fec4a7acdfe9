package testsupport;

import com.codename1.ui.Display;

/**
 * Brings Codename One's JavaSE port up once per test JVM (it needs a display: run under Xvfb)
 * and runs code on its EDT.
 */
public class CN1 {
	private static boolean started = false;

	public static synchronized void init() {
		if (!started) {
			Display.init(null);
			// The simulator asks once for an e-mail for push when the app registers for push.
			java.util.prefs.Preferences.userNodeForPackage(com.codename1.ui.Component.class).put("user", "tester@localhost");
			started = true;
		}
	}

	/**
	 * Makes the port's window content w by h (the port's screen) and waits until the port has
	 * taken the new size.
	 */
	public static void windowSize(final int w, final int h) throws Exception {
		init();
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (java.awt.Frame fr : java.awt.Frame.getFrames())
					if (fr.isVisible()) {
						java.awt.Insets in = fr.getInsets();
						fr.setSize(w + in.left + in.right, h + in.top + in.bottom);
						fr.validate();
					}
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while ((Display.getInstance().getDisplayWidth() != w || Display.getInstance().getDisplayHeight() != h)
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	public interface Job {
		void run() throws Exception;
	}

	/**
	 * Runs the job on the EDT and waits; an exception it throws is thrown here.
	 */
	public static void onEdt(final Job job) throws Exception {
		init();
		final Exception[] failure = new Exception[1];
		final Error[] error = new Error[1];
		Display.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
					failure[0] = e;
				} catch (Error e) {
					error[0] = e;
				}
			}
		});
		if (failure[0] != null) throw failure[0];
		if (error[0] != null) throw error[0];
	}
}
