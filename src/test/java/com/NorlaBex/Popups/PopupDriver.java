package com.NorlaBex.Popups;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.UserSteps;
import com.codename1.impl.ImplementationFactory;
import com.codename1.impl.javase.JavaJMFSEPort;
import com.codename1.media.Media;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.geom.Rectangle;

import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Drives the popups as a user does (taps on their own buttons, on the EDT) and records what the
 * app hands to the host: the in-process port is Codename One's own JavaSE port with the host
 * calls (open a link, share, vibrate, play a sound, exit) noted before they go on; share answers
 * as a phone does (native share), so no share dialog blocks the test.
 */
class PopupDriver {
	/**
	 * Synchronized because the EDT adds entries while the test thread reads them.
	 */
	static final List<String> executed = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> shared = Collections.synchronizedList(new ArrayList<String>());
	static final List<Integer> vibrations = Collections.synchronizedList(new ArrayList<Integer>());
	static final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile so that the test thread sees the count the EDT writes.
	 */
	static volatile int exits = 0;
	/** What the app asked the screen to redraw. */
	static final List<Object> repainted = Collections.synchronizedList(new ArrayList<Object>());

	static class RecordingPort extends JavaJMFSEPort {
		/** The platform name the app is told (null: the port's own, "win" here). */
		static volatile String platform = null;

		@Override
		public String getPlatformName() {
			// Null falls back to the port's own name.
			return platform != null ? platform : super.getPlatformName();
		}

		@Override
		public void execute(String url) {
			// The URL is only recorded and no link is opened, so the test stays in the app.
			executed.add(url);
		}

		@Override
		public boolean isNativeShareSupported() {
			// Answers true so that sharing goes through share() below and not through a dialog.
			return true;
		}

		@Override
		public void share(String text, String image, String mimeType, Rectangle sourceRect) {
			shared.add(text);
		}

		@Override
		public void vibrate(int duration) {
			vibrations.add(duration);
		}

		@Override
		public Media createMedia(InputStream stream, String mimeType, Runnable onCompletion) throws IOException {
			sounds.add(mimeType);
			// Records the mime type, then fails as a device without audio would; every sound gets
			// this IOException.
			throw new IOException("no audio here");
		}

		@Override
		public void repaint(com.codename1.ui.animations.Animation cmp) {
			repainted.add(cmp);
			// Recorded and then passed on, so drawing still happens.
			super.repaint(cmp);
		}

		@Override
		public void exitApplication() {
			// Counted only, so the test can check the count after the app asks to exit.
			exits++;
		}
	}

	/**
	 * Starts the app (AppRunner.start) on the recording port, in a phone-shaped (portrait) window:
	 * the port's default window is landscape, where the taller popups run off the screen.
	 */
	static EquationsForm start(boolean firstRun) throws Exception {
		// Must come before AppRunner.start so that the app is built on the recording port.
		ImplementationFactory.setInstance(new ImplementationFactory() {
			@Override
			public Object createImplementation() {
				return new RecordingPort();
			}
		});
		// 480x800 is portrait, so the taller popups fit on screen.
		CN1.windowSize(480, 800);
		return AppRunner.start(firstRun);
	}

	/**
	 * A tap at the middle of the component, once it is on screen, given to its form as the screen
	 * gives it: whatever is on top there gets it.
	 */
	static void tap(final Component c) throws Exception {
		UserSteps.tap(c);
	}

	/** A tap at a point of the component (x, y from its top-left corner), once it is on screen. */
	static void tapAt(final Component c, final int x, final int y) throws Exception {
		// Waits up to 10 s for the point to be on screen, so the press lands on c rather than on
		// something still covering it.
		waitUntil("on screen: " + c, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return UserSteps.onScreen(c, x, y);
			}
		});
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Form f = c.getComponentForm();
				// Form pointer events take screen coordinates, so the component's absolute
				// position is added to the offset.
				f.pointerPressed(c.getAbsoluteX() + x, c.getAbsoluteY() + y);
				f.pointerReleased(c.getAbsoluteX() + x, c.getAbsoluteY() + y);
			}
		});
		// Waits for the EDT to run what the press and release queued.
		AppRunner.edtDone();
	}

	/** Runs a job on the EDT and hands its result back. */
	static <T> T onEdt(final Callable<T> job) throws Exception {
		// A list carries the result out, since the anonymous class can only read final locals.
		final List<T> res = new ArrayList<T>();
		CN1.onEdt(new CN1.Job() {
			public void run() throws Exception {
				res.add(job.call());
			}
		});
		return res.get(0);
	}

	/** The first component of the class under root (depth first), or null. */
	static <T> T find(Container root, Class<T> cls) {
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponentAt(i);
			if (cls.isInstance(c))
				return cls.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, cls);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Finds on the EDT. */
	static <T> T findOnEdt(final Container root, final Class<T> cls) throws Exception {
		return onEdt(new Callable<T>() {
			public T call() {
				return find(root, cls);
			}
		});
	}

	/** Shown (call on the EDT): visible up its parents, inside the form, laid out with a size. */
	static boolean isShown(Component c) {
		// Zero width or height means the component has not been laid out yet.
		if (c == null || c.getComponentForm() == null || c.getWidth() <= 0 || c.getHeight() <= 0)
			return false;
		// A component with any hidden ancestor counts as hidden.
		for (Component p = c; p != null; p = p.getParent())
			if (!p.isVisible())
				return false;
		return true;
	}

	/** isShown, asked from the test thread. */
	static boolean shown(final Component c) throws Exception {
		return onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return isShown(c);
			}
		});
	}

	/** A field of an object (private ones too), looked up through its class and superclasses. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField sees one class only, so the loop climbs to the superclasses; the cast
		// to T is unchecked, so a wrong type fails at the caller's assignment.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		// Reached once the loop has passed Object without finding the field.
		throw new NoSuchFieldException(name);
	}

	/** The side menu's entry held in the named SideMenuCtrl field (mebLevel, sound, ...). */
	static Button sideEntry(EquationsForm f, String name) throws Exception {
		return field(f.getSideMenuCtrl(), name);
	}

	/** Opens the side menu (the burger button's path) and taps the entry in the named field. */
	static void menu(final EquationsForm f, String entry) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				f.openMenu();
			}
		});
		final Component c = sideEntry(f, entry);
		// Waits until the menu is open and no longer animating, so the entry is at its final place
		// when tapped.
		waitUntil("the side menu open", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return f.isMenuOpen() && !f.getAnimationManager().isAnimating();
			}
		});
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// the menu scrolls on a short screen, as a finger scrolls it
				f.getSideMenuCtrl().scrollComponentToVisible(c);
			}
		});
		tap(c);
	}

	/** Menu > Levels, tap Basic Math or Algebra, tap OK. */
	static void chooseLevel(final EquationsForm f, boolean basic) throws Exception {
		menu(f, "mebLevel");
		final LevelPopup p = waitShown(f, LevelPopup.class);
		tap((Component) field(p, basic ? "basic" : "algebra"));
		tap((Component) field(p, "btnOK"));
	}

	/** Waits until a component of the class is on screen in the form, and hands it back. */
	static <T extends Component> T waitShown(final Form f, final Class<T> cls) throws Exception {
		// Each poll runs find and isShown on the EDT; the component is then looked up again for
		// the caller.
		waitUntil(cls.getSimpleName() + " on screen", 5000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return isShown(find(f, cls));
			}
		});
		return findOnEdt(f, cls);
	}

	/** The keypad's key (EquationsForm.getKBKey names: digits, "x", "=", "solve", "fwd"...). */
	static Component key(final EquationsForm f, final String name) throws Exception {
		return onEdt(new Callable<Component>() {
			public Component call() {
				return f.getKBKey(name).comp;
			}
		});
	}

	static void keys(EquationsForm f, String... names) throws Exception {
		for (String n : names)
			tap(key(f, n));
	}

	/** The ImageButton under root showing the named image. */
	static common.Controls.ImageButton imageButton(Container root, String image) {
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponentAt(i);
			if (c instanceof common.Controls.ImageButton
					&& image.equals(((common.Controls.ImageButton) c).getDefaultImageName()))
				return (common.Controls.ImageButton) c;
			if (c instanceof Container) {
				common.Controls.ImageButton b = imageButton((Container) c, image);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Waits (off the EDT) until the check holds. */
	static void waitUntil(String what, long ms, Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Polls every 100 ms, runs each check on the EDT, and throws an AssertionError naming what
		// it waited for.
		while (System.currentTimeMillis() < end) {
			if (onEdt(check))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
