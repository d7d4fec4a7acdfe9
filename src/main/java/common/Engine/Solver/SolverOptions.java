package common.Engine.Solver;

/**
 * These are static, process-wide flags read and written through the class. Every solver in the
 * program shares one setting at a time.
 */
public class SolverOptions {

    /**
     * If true shows the switch that toggle between equation operation types
     * (Add to both sides/Substract to both sides).
     */
    public static boolean showAddSubSwitch = false;

    /**
     * If true shows the switch that toggle between quadratic equation solution
     * methods (Trinom problems / Direct Formula).
     */
    public static boolean showFormulaTrinomSwitch = false;

    /**
     * If true, we allow the solver to use known tricks to make cleaner
     * solutions for certain problems. Usually this is Mekadmim, but it may
     * include more things, for example - auto substraction when possible.
     */
    public static boolean useHashvaatMekadmim = true;

    /**
     * If true, indicates that the "Try to factorize using Trinom" switch is
     * available - since factorizing using trinom is not guaranteed to work in
     * all cases (decimal numbers, fractions, etc.)
     */
    public static boolean canUseTrinom = false;

    /**
     * Indicates if we use trinom or not. True - try to factorize using trinom
     * logic, False - don't.
     */
    public static boolean useTrinomIfPossible = false;

    /**
     * Indicates if we currently using trinom or not.
     */
    public static boolean usingTrinom = false;

    /**
     * If true, indicates that factorizing of polynoms are allowed, for example
     * y^2-y=0 --> y*(y-1).
     */
    public static boolean factorizePolynoms = false;


    /**
     * If true, indicates that the simplify/Factorize switch should be
     * displayed.
     */
    public static boolean showSimplifyFactorizeSwitch = false;

}
