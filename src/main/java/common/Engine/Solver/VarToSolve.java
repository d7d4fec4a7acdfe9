package common.Engine.Solver;

//============================ VarToSolve class =============================
//Equation solving: We need to solve by looking at the expression tree, but user
//is not aware of this. So we have an array of the variables in all equations in the equation
//set, repeating vars if neccesary, so we can either see one variable at a time (=a single
//unknown) or treat the whole equation set as a matrix-like system of equations.
//This array holds the variable name and root index for each row in a matriculation thing
public class VarToSolve {

    /**
     * varName can repeat across entries, so the pair of name and root index is what tells two
     * entries apart.
     */
    public VarToSolve(String varName, int rootInd) {
        this.varName = varName;
        this.rootInd = rootInd;
    }

    public String varName; //Variable name, for example 'x'. Not necessarily unique, for example in x0=a*x1+b we'll have two templates for x: x0, and x1.
    public int rootInd; //Root index. For example - for x0=a*x1 + b:  x0=1, x1=2, a=ab=0, b=5

    /**
     * The result is for display only. For example, name "x" at root 2 prints as "x at 2".
     */
    public String toString() {
        return varName + " at " + rootInd;
    }
}
