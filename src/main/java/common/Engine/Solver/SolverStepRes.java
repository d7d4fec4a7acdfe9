package common.Engine.Solver;

// Hold the result of a single solver step.
// We hold the last op we did, and the updated status of the solver
public class SolverStepRes {
    /**
     * A step built without an explicit flag always counts as a change. Only the three-argument
     * form can report an unchanged step.
     */
    public SolverStepRes(enumSolveEqStatus status, enumSolvingOp op) {
        this.status = status;
        this.op = op;
        this.changed = true;
    }

    public SolverStepRes(enumSolveEqStatus status, enumSolvingOp op, boolean changed) {
        this.status = status;
        this.op = op;
        this.changed = changed;
    }

    public enumSolvingOp op;
    public enumSolveEqStatus status;
    /**
     * This is a single shared instance with status OK, no op and changed set to false. Callers
     * that receive it should not modify its public fields, because every holder sees the same
     * object.
     */
    public static SolverStepRes unchanged = new SolverStepRes(enumSolveEqStatus.OK, null, false);
    public boolean changed = true; //Did anything happen? True unless unchanged SolverStepRes above
}
