package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.MastersPopup;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;

import common.Database.SolverDB;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Debug popup, opened by typing 54545118 then 1: its buttons on this port (no ad network here;
 * the push key goes out by mail; a test group resets the data and ends the app).
 */
public class DebugPopupTest {

	static DebugPopup open(EquationsForm f) throws Exception {
		// Each key is tapped on its own, as a user types; the popup is expected only after the
		// final "1".
		keys(f, "5", "4", "5", "4", "5", "1", "1", "8", "1");
		return waitShown(f, DebugPopup.class);
	}

	/** The popup's button with this text, scrolled into view as a finger scrolls the list. */
	static Button button(final DebugPopup p, final String text) throws Exception {
		final Button b = PopupDriver.onEdt(new java.util.concurrent.Callable<Button>() {
			public Button call() {
				return find(p, text, (Container) p);
			}
		});
		assertNotNull(text, b);
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// the list that scrolls holds the button's group
				Container list = b.getParent();
				// Climbs past the button's group to the nearest ancestor that scrolls vertically,
				// since only that one can bring the button into view.
				while (!list.isScrollableY())
					list = list.getParent();
				list.scrollComponentToVisible(b);
			}
		});
		return b;
	}

	/**
	 * Depth first, exact text match; the first match wins and null means no such button.
	 */
	static Button find(DebugPopup p, String text, Container root) {
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponentAt(i);
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Container) {
				Button b = find(p, text, (Container) c);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void debugButtonsDoWhatTheySayHere() throws Exception {
		EquationsForm f = start(false);
		DebugPopup p = open(f);

		// No ad network on this port: loading and showing ads leave the equations screen as it is.
		tap(button(p, "Load Ad"));
		tap(button(p, "Show Ad"));
		assertSame(f, Display.getInstance().getCurrent());
		assertTrue(shown(p));

		// Cleared so that the one recorded host call is the mail link from this tap.
		executed.clear();
		tap(button(p, "Send push key"));
		assertEquals(1, executed.size());
		assertTrue(executed.get(0), executed.get(0).startsWith("mailto:support@helpdesk.example?body=PushKey="));

		tap(button(p, "Erase Me"));
		assertSame(f, Display.getInstance().getCurrent());

		tap(button(p, "Sharpy"));
		MastersPopup masters = waitShown(f, MastersPopup.class);
		// Sharpy closes the debug popup as the masters popup opens, so it is opened again below.
		assertFalse(shown(p));
		tap(imageButton(masters, "close-button"));

		p = open(f);
		tap(button(p, "Show Grade Q"));
		GradeQuestion grade = waitShown(f, GradeQuestion.class);
		assertFalse(shown(p));
		final Component tenth = field(grade, "ageGrade10");
		CN1.onEdt(new CN1.Job() {
			public void run() {
				tenth.getParent().scrollComponentToVisible(tenth);
			}
		});
		tap(tenth);
		tap((Component) field(grade, "btnNext"));
		assertFalse(shown(grade));
		assertEquals("10th grade", SolverDB.loadParam("grade"));

		// A test group: the data is reset (first run again) and the app ends.
		p = open(f);
		// Read before the tap so that the null afterwards shows the reset rather than a value that
		// was never stored.
		assertEquals("False", SolverDB.loadParam(SolverDB.firstRunParamName));
		tap(button(p, "n-noIntro"));
		// The port only counts exit requests and the JVM keeps running, so exactly one request is
		// expected.
		assertEquals(1, exits);
		assertNull(SolverDB.loadParam(SolverDB.firstRunParamName));
	}
}
