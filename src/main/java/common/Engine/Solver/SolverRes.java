package common.Engine.Solver;

import common.Display.enumGraphType;
import common.Engine.enumEquationSetStatus;

// After we've completed a solver session, we want to be able to tell the interested listener a few things:
// (1) Success/Fail of the session
// (2) Reason for Success/Fail, if possible text message
// (3) What was the last variable solved (if any)
// (4) (Optionally) instructions for showing a graph
public class SolverRes {
    // Hard coded reason codes for a list of reasons why our solver did not crap out
    // When adding a reason code here you must also update getReasonString(int reasonInd)
    public static final int notLinear = 1;
    /**
     * These codes are the only inputs getReasonString maps to a specific message. A new code needs
     * its own branch there, or it falls through to an empty Reason.
     */
    public static final int emptyInput = 2;
    public static final int assignError = 3;
    public static final int unableToSolve = 4;
    public static final int zeroEquations = 5;
    public static final int invalidExp = 6;
    public static final int incompleteExp = 7;
    public static final int rankOver2 = 8;
    public static final int varInDenominator = 9;
    public static final int tooManyVars = 10;


    /**
     * The graph mode always starts off. Only setShowGraphMode can turn it on, and it also supplies
     * the graph type.
     */
    public SolverRes(enumEquationSetStatus status, Reason reason, int rootInd, enumSolvingOp lastOp) {
        this.status = status;
        this.reason = reason;
        this.rootInd = rootInd;
        showGraphMode = false; //default
        this.lastOp = lastOp;
    }

    public enumEquationSetStatus status; //How did it succeed/fail?
    private Reason reason; //Also - how did it succeed/fail? of course ...
    public int rootInd; //Which variable was solved?
    public enumSolvingOp lastOp; //Really wanted to know the last op in the session

    // Optional: Should we draw a graph?
    private boolean showGraphMode;
    private enumGraphType graphType;

    //Set the enums to Graph the solution
    public void setShowGraphMode(boolean showGraphMode, enumGraphType graphType) {
        this.showGraphMode = showGraphMode;
        this.graphType = graphType;
    }

    //Set the reason by a string, for example, if we found out on some level
    //that we can't solve. Remember that this was not a crash, it was a *successful* session,
    //its just that we determined on some level that it'll fail.
    public void setReason(Reason reason) {
        this.reason = reason;
    }

    //Set the relevant code to fail message reason
    public void setReason(int reasonInd, String varName, int rootsCount) {
        // The code is resolved to a Reason at once. varName is used only for varInDenominator, and
        // rootsCount only for tooManyVars.
        this.reason = getReasonString(reasonInd, varName, rootsCount);
    }

    //Return the reason to fail
    public Reason getReason() {
        return reason;
    }


    /**
     * Any code outside 1..10, including 0 or a negative value, yields a Reason with empty text
     * rather than null.
     */
    public static Reason getReasonString(int reasonInd, String varName, int rootsCount) {
        if (reasonInd == notLinear) return SolverLocalizer.getNotSupportedYet();
        else if (reasonInd == emptyInput) return SolverLocalizer.getNothingToSolve();
        else if (reasonInd == assignError) return SolverLocalizer.getFailed();
        else if (reasonInd == unableToSolve) return SolverLocalizer.getUnableToSolve();
        else if (reasonInd == zeroEquations) return SolverLocalizer.getNothingToDo();
        else if (reasonInd == invalidExp) return SolverLocalizer.getInvalidExp();
        else if (reasonInd == incompleteExp) return SolverLocalizer.getIncompleteExp();
        else if (reasonInd == rankOver2) return SolverLocalizer.getRankOver2();
        else if (reasonInd == varInDenominator) return SolverLocalizer.getVarInDenominator(varName);
        else if (reasonInd == tooManyVars) return SolverLocalizer.getTooManyVars(rootsCount);
        else return new Reason("");
    }
}
