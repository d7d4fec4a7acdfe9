package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.Controls.HistoryEntryButton;
import com.NorlaBex.Controls.WorksheetEntryButton;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolutionForm;
import com.codename1.ui.Component;
import com.codename1.ui.Label;

import common.Credits.BalanceManager;
import testsupport.AppRunner;

/**
 * History and worksheets, with credits charged per solve as on the phone skin (platform "ios"):
 * a solved problem shows in History and solves again there without a credit; the worksheets page
 * through all 10 chapters both ways and a problem opens its solution without a credit.
 */
public class HistoryWorksheetTest {
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		// Set before start so the app sees "ios" from its first query; the per-solve credit charge
		// depends on it.
		RecordingPort.platform = "ios";
		form = start(false);
	}

	static SolutionForm solution() throws Exception {
		return (SolutionForm) AppRunner.waitFor(SolutionForm.class, 30000);
	}

	/** The solution's New button, back to the equations screen. */
	static void backToEquations(SolutionForm s) throws Exception {
		tap((Component) field(s, "btnBack"));
		AppRunner.waitForEquations(10000);
	}

	/** Types the keys, solves, and comes back with New. */
	static void solveTyped(String... typed) throws Exception {
		keys(form, typed);
		tap(key(form, "solve"));
		backToEquations(solution());
	}

	/** The problems the History popup lists, top to bottom; closes it. */
	static List<String> historyShown() throws Exception {
		menu(form, "mebHistory");
		HistoryPopup history = waitShown(form, HistoryPopup.class);
		List<String> problems = new ArrayList<String>();
		for (HistoryEntryButton e : (HistoryEntryButton[]) field(history, "history"))
			problems.add(e.equation.getFirstMathStage().toString().replaceAll("[ |\u00d7]", ""));
		tap((Component) field(history, "btnClose"));
		return problems;
	}

	@Test
	public void solvedProblemShowsInHistoryAndSolvesAgainFree() throws Exception {
		keys(form, "2", "x", "+", "5", "=", "9");
		// Read right before the solve, so the expected drop is exactly this one credit.
		int before = BalanceManager.getCredits();
		tap(key(form, "solve"));
		SolutionForm s = solution();
		assertEquals("a solve costs a credit here", before - 1, BalanceManager.getCredits());
		backToEquations(s);

		menu(form, "mebHistory");
		HistoryPopup history = waitShown(form, HistoryPopup.class);
		HistoryEntryButton entry = findOnEdt(history, HistoryEntryButton.class);
		assertNotNull("no history entry", entry);
		String problem = entry.equation.getFirstMathStage().toString();
		assertTrue(problem, problem.replace(" ", "").replace("\u00d7", "").contains("2x+5=9"));

		tap(entry);
		s = solution();
		assertEquals(problem, SolutionForm.equation.getFirstMathStage().toString());
		assertEquals("history solves without a credit", before - 1, BalanceManager.getCredits());
		backToEquations(s);

		// Every problem solved is kept, newest first; one solved again moves to the front.
		testsupport.CN1.onEdt(BalanceManager::add20Credits); // no "few credits left" nag on the way
		solveTyped("3", "x", "=", "6");
		solveTyped("x", "+", "1", "=", "4");
		// Newest first: the last problem solved is at the top.
		assertEquals(Arrays.asList("x+1=4", "3x=6", "2x+5=9"), historyShown());
		solveTyped("2", "x", "+", "5", "=", "9");
		// the fifth solve fills the progress bar: its reward comes first
		tap((Component) field(waitShown(form, common.Popups.MessagePopup.class), "btnOK"));
		assertEquals(Arrays.asList("2x+5=9", "x+1=4", "3x=6"), historyShown());
	}

	@Test
	public void worksheetsPageAllChaptersAndSolveFree() throws Exception {
		menu(form, "mebWorksheet");
		WorksheetPopup sheets = waitShown(form, WorksheetPopup.class);
		Label title = field(sheets, "lblTitle");
		List<String> forward = new ArrayList<String>();
		// Ten taps forward bring the title back to the first chapter, and the set size below shows
		// that the ten titles differ.
		for (int i = 0; i < 10; i++) {
			forward.add(title.getText());
			assertTrue(title.getText(), sheets.hasQuestions());
			assertTrue(shown(findOnEdt(sheets, WorksheetEntryButton.class)));
			tap(imageButton(sheets, "arrow_green_right"));
		}
		assertEquals("ten chapters, then round again", forward.get(0), title.getText());
		assertEquals(10, new java.util.HashSet<String>(forward).size());
		// Going left from the first chapter wraps to the tenth, so the titles come back in reverse
		// order.
		for (int i = 9; i >= 0; i--) {
			tap(imageButton(sheets, "arrow_green_left"));
			assertEquals(forward.get(i), title.getText());
		}

		// Read just before the tap, so any charge from this solve would show.
		int before = BalanceManager.getCredits();
		WorksheetEntryButton problem = findOnEdt(sheets, WorksheetEntryButton.class);
		String text = problem.equation.getFirstMathStage().toString();
		tap(problem);
		SolutionForm s = solution();
		assertEquals(text, SolutionForm.equation.getFirstMathStage().toString());
		assertEquals("worksheets solve without a credit", before, BalanceManager.getCredits());
		backToEquations(s);
		// Back from a worksheet solution, the worksheets show again.
		assertTrue(shown(waitShown(form, WorksheetPopup.class)));
		tap((Component) field(sheets, "btnClose"));
	}
}
