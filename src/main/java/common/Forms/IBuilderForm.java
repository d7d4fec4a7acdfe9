/*
 * Form hooks that show or hide a solver-failure popup and a working popup.
 */
package common.Forms;

import common.Engine.Solver.SolverRes;

public interface IBuilderForm{
    public void showFailedPopup(SolverRes result);
    public void hideFailedPopup();
    public void showWorkingPopup(boolean dueToSolvingTime, boolean dueToFailure);
    public void hideWorkingPopup();
}
