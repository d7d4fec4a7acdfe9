/*
 * Tests the interactive equation screen by acting on it as a finger would, through the static
 * helpers of InteractiveDriver. Each scenario calls open with a typed equation and finds displayed
 * terms with node, cx, cy or between. It then drags, taps, long-presses or presses buttons, and
 * compares eq(), the current equation as a flat string with × for multiplication, to the expected
 * result. Helpers that find a popup, sheet or button search the component tree, and field reads
 * private members by reflection. The app is started once for the whole class, so every test shares
 * it and the driver's static form, which the tutorial test reassigns.
 */
package com.NorlaBex.Forms;

import static com.NorlaBex.Forms.InteractiveDriver.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.MastersPopup;
import com.NorlaBex.General.SolutionForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.geom.Rectangle;

import common.Controls.ImageButton;
import common.MathMagics.Controls.FormulaButton;
import common.MathMagics.Controls.FormulasContainer;
import common.MathMagics.Controls.MiniMenu;
import common.MathMagics.Controls.SumCtrl;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Tips.SolvedTip;
import common.MathMagics.Tips.TipsBank;
import common.MathMagics.Tutorials.InteractiveGUITutorial;
import common.MathNodes.INode;
import testsupport.AppRunner;
import testsupport.CN1;

public class InteractiveFormTest {
	@BeforeClass
	public static void startApp() throws Exception {
		// Runs once before all tests; every scenario reuses this running app and reopens its own
		// equation.
		AppRunner.start(false);
	}

	@Test
	public void dragTermAcrossEqualsAndOntoAnotherTerm() throws Exception {
		open("2x+5=9");
		INode five = node("5", 0), nine = node("9", 0);
		// Dropping 60 pixels right of the 9 carries the 5 across the equals sign, so it reappears
		// subtracted on the right: "2×x=9-5".
		drag(cx(five), cy(five), cx(nine) + 60, cy(nine));
		assertEquals("2\u00d7x=9-5", eq());

		open("2x+3x+7=45");
		INode three = node("3", 0), two = node("2", 0);
		// Dropping the 3 just left of the 2 moves its whole term in front, so 3x and 2x trade
		// places while +7 stays last.
		drag(cx(three), cy(three), cx(two) - 10, cy(two));
		assertEquals("3\u00d7x+2\u00d7x+7=45", eq());
	}

	@Test
	public void tapCalculates() throws Exception {
		open("2x=9-5");
		// between gives the point midway between two terms, where the minus sign is drawn; tapping
		// it works out 9-5=4.
		int[] minus = between(node("9", 0), node("5", 0));
		tap(minus[0], minus[1]);
		assertEquals("2\u00d7x=4", eq());

		// A tap between two terms of a longer sum first groups the pair, then collects it.
		open("2x+3x+7=45");
		int[] plus = between(node("2\u00d7x", 0), node("3\u00d7x", 0));
		tap(plus[0], plus[1]);
		assertEquals("5\u00d7x+7=45", eq());
	}

	@Test
	public void undoTakesBackTheMove() throws Exception {
		open("2x+5=9");
		INode five = node("5", 0), nine = node("9", 0);
		drag(cx(five), cy(five), cx(nine) + 60, cy(nine));
		assertEquals("2\u00d7x=9-5", eq());
		assertTrue(form.btnUndo.isEnabled());
		press(form.btnUndo);
		// Waits for the undo animation to finish before eq is read; otherwise the old equation
		// could still be shown.
		settleMath();
		assertEquals("2\u00d7x+5=9", eq());
	}

	/** On 2x=4: long press the 4, the mini menu's split, up (3 + 1), Go. */
	static void splitTheFour() throws Exception {
		open("2x=4");
		INode four = node("4", 0);
		MiniMenu mm = longPress(cx(four), cy(four));
		// The mini menu's private items vector is read by reflection; its last entry must be the
		// split item.
		Vector<?> items = (Vector<?>) field(mm, "items");
		assertEquals("SumMenuItem", items.lastElement().getClass().getSimpleName());
		chooseItem(mm, items.size() - 1);
		SumCtrl sum = find(mm, SumCtrl.class, null);
		assertNotNull("split panel", sum);
		// The first ImageButton in the split panel is pressed once; the final assert checks that
		// this yields 3 + 1.
		press(find(sum, ImageButton.class, null)); // up: 3 + 1
		press(find(sum, Button.class, "Go"));
		settleMath();
		assertEquals("2\u00d7x=3+1", eq());
	}

	@Test
	public void longPressMiniMenuReplacesAndSplits() throws Exception {
		open("2x=4");
		INode four = node("4", 0);
		MiniMenu mm = longPress(cx(four), cy(four));
		// Item 0 replaces the 4 with the product 2×2.
		chooseItem(mm, 0);
		assertEquals("2\u00d7x=2\u00d72", eq());

		// splitTheFour opens 2x=4 again, so the replacement made above does not carry over.
		splitTheFour();
	}

	@Test
	public void dragOntoItsNeighbourSwapsATwoTermSum() throws Exception {
		// screenWidth returns the previous width, and the finally block puts it back so later
		// tests keep it even if an assert fails.
		int narrow = screenWidth(800); // the split equation runs off the narrow screen
		try {
			splitTheFour();
			INode one = node("1", 0), three = node("3", 0);
			// In a two-term sum, dropping one term onto the other swaps them: 3+1 becomes 1+3.
			drag(cx(one), cy(one), cx(three), cy(three));
			assertEquals("2\u00d7x=1+3", eq());
			int[] plus = between(node("1", 0), node("3", 0));
			tap(plus[0], plus[1]);
			assertEquals("2\u00d7x=4", eq());
		} finally {
			screenWidth(narrow);
		}
	}

	@Test
	public void longPressMiniMenuFormulas() throws Exception {
		// One formula fits: the menu offers its result.
		open("(x+1)^2=x^2+9");
		int[] plus = between(node("x", 0), node("1", 0));
		// Long-pressing the plus inside (x+1) targets the squared sum, where exactly one formula
		// applies.
		MiniMenu mm = longPress(plus[0], plus[1]);
		chooseItem(mm, 0);
		// Only the left side is checked, and the message is the whole equation, so a failure shows
		// what was produced.
		assertTrue(eq(), eq().startsWith("1^2+2\u00d71\u00d7x+x^2="));

		// Several fit: the menu offers the formulas sheet, and a formula there is applied.
		open("ln(x^2)=4");
		INode ln = label().equation.currentStage.getRoots()[0].GetLeft();
		// Presses 10 pixels in from the left edge of the left side, on the ln, rather than at its
		// centre, which may fall on the argument.
		mm = longPress((int) ln.getDisplay().getX() + 10, cy(ln));
		chooseItem(mm, 0);
		FormulasContainer sheet = child(FormulasContainer.class, null);
		assertNotNull("formulas sheet", sheet);
		press(find(sheet, FormulaButton.class, null));
		settleMath();
		// Applying a formula closes the sheet, so no FormulasContainer is left on the form.
		assertNull(child(FormulasContainer.class, null));
		assertEquals("2\u00d7ln(x)=4", eq());
	}

	@Test
	public void hintPlaysTheNextMove() throws Exception {
		open("2x+5=9");
		press(form.btnHint);
		// waitHint lets the hint's move play out before the equation is read.
		waitHint();
		assertEquals("2\u00d7x=9-5", eq());

		// The finger's tap groups two terms of a longer sum on press and collects them on release.
		open("2x+3x+4x=45+1+2+3");
		press(form.btnHint);
		waitHint();
		// Only 2x+3x are grouped and collected; 4x and the right side are left for later moves.
		assertEquals("5\u00d7x+4\u00d7x=45+1+2+3", eq());
	}

	@Test
	public void missionCompleteWhenSolved() throws Exception {
		open("x+5=9");
		assertFalse(form.contMissionComplete.isVisible());
		INode five = node("5", 0), nine = node("9", 0);
		drag(cx(five), cy(five), cx(nine) + 60, cy(nine));
		int[] minus = between(node("9", 0), node("5", 0));
		// After the drag, tapping the minus gives x=4, the solved state that shows the
		// mission-complete container.
		tap(minus[0], minus[1]);
		assertEquals("x=4", eq());
		assertTrue(form.contMissionComplete.isVisible());
		assertTrue(form.btnSolve.freeRibbon);

		// The area repainted while the equation moves takes in the solved tick.
		INode root = label().equation.currentStage.getRoots()[0];
		SolvedTip tick = TipsBank.getSolvedTip(root);
		Rectangle area = TipsBank.extendRectToIncludeSolvedTips(label().equation,
				new Rectangle((int) root.getDisplay().getX(), (int) root.getDisplay().getY(), 1, 1));
		assertTrue(area.getX() + area.getWidth() >= tick.getRight());
		assertTrue(area.getY() <= tick.getTop() && area.getY() + area.getHeight() >= tick.getBottom());
	}

	@Test
	public void layoutPassPlacesTheDenominator() throws Exception {
		open("x/2=3");
		// Runs on the UI thread because it changes the label's pivot and lays the roots out again.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				INode x = node("x", 0), two = node("2", 0);
				// Records the vertical gap from x down to the denominator 2 before the pivot
				// moves.
				float below = two.getDisplay().getY() - x.getDisplay().getY();
				label().mathPivot.y += 40;
				// Lays the roots out with the pivot 40 pixels lower; the gap must match the
				// earlier one within 0.5 px, so the denominator moves with the pivot.
				MathSession.calcRootsRect(label().equation.currentStage.getRoots(), label());
				label().mathPivot.y -= 40;
				assertEquals(below, two.getDisplay().getY() - x.getDisplay().getY(), 0.5f);
			}
		});
	}

	@Test
	public void solveOpensTheSolutionAndBackTheEquations() throws Exception {
		open("2x+5=9");
		press(form.btnSolve);
		// Waits up to 15 seconds for the solution screen to appear.
		AppRunner.waitFor(SolutionForm.class, 15000);

		// Reopens the equation because solving left the interactive screen.
		open("2x+5=9");
		press(form.btnBack);
		AppRunner.waitFor(EquationsForm.class, 10000);
	}

	@Test
	public void mastersPopupOkOpensTheTutorial() throws Exception {
		final EquationsForm equations = (EquationsForm) SolverAppManager.getInstance().equationsForm;
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// The equations form is shown on the UI thread, and the test waits for it before
				// opening the popup.
				SolverAppManager.getInstance().ShowForm(equations, false);
			}
		});
		AppRunner.waitForEquations(10000);
		CN1.onEdt(new CN1.Job() {
			public void run() {
				equations.showMastersPopup();
			}
		});
		MastersPopup popup = find(equations, MastersPopup.class, null);
		ImageButton ok = null;
		// Scans the popup's direct children for a container that is not itself an ImageButton and
		// takes the first ImageButton inside it; the last matching container wins.
		for (int i = 0; i < popup.getComponentCount(); i++) {
			if (popup.getComponentAt(i) instanceof Container && !(popup.getComponentAt(i) instanceof ImageButton)) {
				ok = find((Container) popup.getComponentAt(i), ImageButton.class, null);
			}
		}
		press(ok);
		// Reassigned so the driver's helpers act on the newly shown interactive form.
		form = (InteractiveForm) AppRunner.waitFor(InteractiveForm.class, 10000);
		statusBar();
		settleMath();
		assertEquals("2\u00d7y+5=9", eq());
		InteractiveGUITutorial tutorial = child(InteractiveGUITutorial.class, null);
		assertNotNull("tutorial shown", tutorial);

		// The tutorial lets touches through to the equation.
		INode five = node("5", 0), nine = node("9", 0);
		// A hit test at the 5's absolute position must return the equation label, not the tutorial
		// overlay.
		assertSame(label(), form.getComponentAt(label().getAbsoluteX() + cx(five), label().getAbsoluteY() + cy(five)));
		drag(cx(five), cy(five), cx(nine) + 60, cy(nine));
		assertEquals("2\u00d7y=9-5", eq());

		press(find(tutorial, ImageButton.class, null));
		// Waits for the UI thread to finish closing the tutorial before checking that it is gone.
		AppRunner.edtDone();
		assertNull(child(InteractiveGUITutorial.class, null));
	}
}
