/*
 * Contract for a form that hosts the equation solver, extending IBuilderForm. It covers saving and
 * restoring solver state, running a solve, the tutorial, the page flipper and the progress bar. It
 * also covers showing and hiding many popups: credits, balance, purchase failure, message, yes/no,
 * rate, menu, level, examples, language, history, info, working and failed. Several popups are
 * exposed only as plain Component through getters.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.Controls.PageFlipper;
import com.codename1.ui.Component;

import common.Controls.Input.enumInputType;
import common.Engine.Equation;
import common.Engine.Solver.SolverRes;
import common.Forms.IBuilderForm;
import common.Mail.enumMsgIcon;
import common.MathNodes.INode;

public interface EquationsFormBase extends IBuilderForm {
	public void saveSolverState(String stateName);
	public void setState();
	public void hideExamplesPopup();
	public void hideYesNoPopup();
    public void clearTyping();
    public void showTutorialPopupFromMenu();
    public void showInfoPopup();
    public void hideInfoPopup();
    public boolean duringTutorial();
    public boolean getTutorialShown();
    
    public Component getPurchaseFailedPopup();
    public void showPurchaseFailedPopup(String errorMessage);
    public void hidePurchaseFailedPopup();
    
    public Component getBalancePopup();
    public void showBalancePopup();
    public boolean hideBalancePopup();
    
    public void showCreditsPopup();
    public void hideAllPopups();
    /**
     * Unlike the other hide methods, this one takes a boolean whose meaning the contract leaves to
     * the implementer.
     */
    public void hideCreditsPopup(boolean show);
    public Component getCreditsPopup();
    
    public Component getInfoPopup();
    public Component getFailedPopup();
    
    public void hideMessagePopup();
    /**
     * Takes a separate callback for cancel besides the one run after the popup closes.
     */
    public void showMessagePopup(String title, String message, enumMsgIcon icon, boolean showOKBtn, Runnable runAfter, Runnable runCancel);
    
    public PageFlipper getPageFlipper();
    public void hidePageFlipper();
    
    public void showRatePopup();
    public void hideRatePopup();
    public Component getRatePopup();
    
    public Component getMenuPopup();
    public void hideMenuPopup();
    
    public void resetTutorial();
    public boolean showLevelPopup(boolean forceShow);
    public void hideLevelPopup(); 
    
    public void showExamplesPopup(boolean canCancel);
    
    public void showLanguagePopup();
    public void hideLanguagePopup();
    
    public void showHistoryPopup();
    public void hideHistoryPopup();
    
    public void showYesNoPopup(String title, String message, enumMsgIcon icon, Runnable runYes, Runnable runNo, Runnable runAfter);
    
    public void resetSolveCount();
    public void showProgressBar();
    public void hideProgressBar();
    
    /**
     * Besides the equation and its nodes, callers state whether a credit is taken and which input
     * type produced the equation.
     */
    public void solveEquation(Equation eq, INode[] arrNodes, boolean isLearned, boolean takeCredit, enumInputType inputType, boolean tutRes);
    public boolean needACredit(Equation eq);
    public void solve();

    public void showWorkingPopup(boolean bValue, boolean workingAndCancel);
    public void hideWorkingPopup();
    public void showFailedPopup(SolverRes solverRes);
    public void hideFailedPopup();
}
