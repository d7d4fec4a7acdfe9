/*
 * Builds Reason objects that carry the solver's explanation and error text. Nearly every static
 * getter passes a key spelled exactly like its own name to Localizer.get and wraps the returned
 * string in a new Reason. This class caches nothing and looks up the text on every call. A few
 * getters take a variable name or a count and pass the looked-up template through Utils.replace
 * first. SolverRes.getReasonString maps its integer reason codes onto getters here. The exceptions
 * are getNoSolution and getAnySolution, which return shared Reason constants; getNode, which skips
 * the lookup; and getBIsZeroMoveLeft, which delegates.
 */
package common.Engine.Solver;

import common.Utilities.Localizer;
import common.Utilities.Utils;

//============================ Localizer class =============================
// This class is a big wrapper that references the localizer singleton.
// It's purpose is to provide functions that return the correct
// translated string.
public class SolverLocalizer {

    /**
     * Shows the pattern that the plain getters below follow. The key given to Localizer.get is the
     * method's own name written as a string. Each call builds a new Reason, so two calls never
     * return the same object.
     */
    public static Reason getMultiplyBy() {
        // The key must match the entry in the localized tables character for character. Renaming
        // the method leaves the key unchanged, and editing only the key string changes which text
        // comes back.
        return new Reason(Localizer.get("getMultiplyBy"));
    }

    public static Reason getCommonDenominator() {
        return new Reason(Localizer.get("getCommonDenominator"));
    }

    public static Reason getEliminateMinuses() {
        return new Reason(Localizer.get("getEliminateMinuses"));
    }

    public static Reason getDivideBy() {
        return new Reason(Localizer.get("getDivideBy"));
    }

    public static Reason getDistribute() {
        return new Reason(Localizer.get("getDistribute"));
    }

    public static Reason getDistributeNode() {
        return new Reason(Localizer.get("getDistributeNode"));
    }

    public static Reason getAddNode() {
        return new Reason(Localizer.get("getAddNode"));
    }

    public static Reason getSubtractNode() {
        return new Reason(Localizer.get("getSubtractNode"));
    }

    public static Reason getSubstitute() {
        return new Reason(Localizer.get("getSubstitute"));
    }

    public static Reason getEliminateTimesZero() {
        return new Reason(Localizer.get("getEliminateTimesZero"));
    }

    public static Reason getSolvedFor() {
        return new Reason(Localizer.get("getSolvedFor"));
    }

    public static Reason getGeeksAtWork() {
        return new Reason(Localizer.get("getGeeksAtWork"));
    }

    public static Reason getContradiction() {
        return new Reason(Localizer.get("getContradiction"));
    }

    /**
     * SolverRes.getReasonString returns this getter's Reason for code assignError (3).
     */
    public static Reason getFailed() {
        return new Reason(Localizer.get("getFailed"));
    }

    /**
     * SolverRes.getReasonString returns this getter's Reason for code unableToSolve (4). This key
     * is separate from getFailed's, so the two texts are looked up independently.
     */
    public static Reason getUnableToSolve() {
        return new Reason(Localizer.get("getUnableToSolve"));
    }

    /**
     * SolverRes.getReasonString returns this for code zeroEquations (5). Code emptyInput (2) uses
     * getNothingToSolve instead, a different key.
     */
    public static Reason getNothingToDo() {
        return new Reason(Localizer.get("getNothingToDo"));
    }

    /**
     * SolverRes.getReasonString returns this for code invalidExp (6). Code incompleteExp (7) maps
     * to getIncompleteExp just below.
     */
    public static Reason getInvalidExp() {
        return new Reason(Localizer.get("getInvalidExp"));
    }

    public static Reason getIncompleteExp() {
        return new Reason(Localizer.get("getIncompleteExp"));
    }

    /**
     * SolverRes.getReasonString returns this for code emptyInput (2).
     */
    public static Reason getNothingToSolve() {
        return new Reason(Localizer.get("getNothingToSolve"));
    }

    /**
     * SolverRes.getReasonString returns this for code notLinear (1), so the notLinear case shows
     * this text.
     */
    public static Reason getNotSupportedYet() {
        return new Reason(Localizer.get("getNotSupportedYet"));
    }

    public static Reason getEnterExp() {
        return new Reason(Localizer.get("getEnterExp"));
    }

    public static Reason getReorderVars() {
        return new Reason(Localizer.get("getReorderVars"));
    }

    public static Reason getAddEquations() {
        return new Reason(Localizer.get("getAddEquations"));
    }

    /**
     * Looks up the template, then hands it to Utils.replace together with the "<var>" marker and
     * varName, and wraps the result. varName is passed in as given. Unlike the between-solutions
     * strategies further down, this method sets no default for null.
     */
    public static Reason getAddEquationsStrategy(String varName) {
        String text = Localizer.get("getAddEquationsStrategy");
        text = Utils.replace(text, "<var>", varName);
        return new Reason(text);
    }

    /**
     * Uses the same steps as getAddEquationsStrategy but reads its own key. It also reads a
     * different key from getSubtractEquations, which takes no name.
     */
    public static Reason getSubtractEquationsStrategy(String varName) {
        String text = Localizer.get("getSubtractEquationsStrategy");
        text = Utils.replace(text, "<var>", varName);
        return new Reason(text);
    }

    public static Reason getSubtractEquations() {
        return new Reason(Localizer.get("getSubtractEquations"));
    }

    public static Reason getApplyingFormula() {
        return new Reason(Localizer.get("getApplyingFormula"));
    }

    public static Reason getSolvedByFormula() {
        return new Reason(Localizer.get("getSolvedByFormula"));
    }

    public static Reason getUsingFormula() {
        return new Reason(Localizer.get("getUsingFormula"));
    }

    public static Reason getSqrtBothSides() {
        return new Reason(Localizer.get("getSqrtBothSides"));
    }

    public static Reason getSqrBothSides() {
        return new Reason(Localizer.get("getSqrBothSides"));
    }

    public static Reason getIsolating() {
        return new Reason(Localizer.get("getIsolating"));
    }

    /**
     * SolverRes.getReasonString returns this for code rankOver2 (8).
     */
    public static Reason getRankOver2() {
        return new Reason(Localizer.get("getRankOver2"));
    }

    /**
     * SolverRes.getReasonString reaches this for code varInDenominator (9), passing on the varName
     * that was given to SolverRes.setReason. That name goes to Utils.replace in place of the
     * "<var>" marker, with no null default.
     */
    public static Reason getVarInDenominator(String varName) {
        String text = Localizer.get("getVarInDenominator");
        text = Utils.replace(text, "<var>", varName);
        return new Reason(text);
    }

    /**
     * Converts the count to decimal text before substituting it for "<count>". For example,
     * rootsCount 3 is passed as "3", and -1 keeps its sign as "-1". SolverRes.getReasonString
     * calls this for code tooManyVars (10) with the rootsCount it received.
     */
    public static Reason getTooManyVars(int rootsCount) {
        String text = Localizer.get("getTooManyVars");
        text = Utils.replace(text, "<count>", Integer.toString(rootsCount));
        return new Reason(text);
    }

    /**
     * Works like getTooManyVars but reads its own key. The parameter has the same name and is
     * formatted the same way, so 2 is passed to Utils.replace as "2".
     */
    public static Reason getTooManyEquations(int rootsCount) {
        String text = Localizer.get("getTooManyEquations");
        text = Utils.replace(text, "<count>", Integer.toString(rootsCount));
        return new Reason(text);
    }

    public static Reason getInequalityAtLeastOneVar() {
        return new Reason(Localizer.get("getInequalityAtLeastOneVar"));
    }

    public static Reason getInequalityTooManyVars() {
        return new Reason(Localizer.get("getInequalityTooManyVars"));
    }

    public static Reason getOnlyOneQuad() {
        return new Reason(Localizer.get("getOnlyOneQuad"));
    }

    /**
     * Returns the shared Reason.NoSolution constant instead of doing a lookup, so every caller
     * gets the same object. The text it carries is decided in Reason, not here.
     */
    public static Reason getNoSolution() {
        return Reason.NoSolution;
    }

    /**
     * Like getNoSolution, this returns a shared constant, Reason.AnySolution, and does not build a
     * new Reason per call.
     */
    public static Reason getAnySolution() {
        return Reason.AnySolution;
    }

    public static Reason getSolveForX0() {
        return new Reason(Localizer.get("getSolveForX0"));
    }

    public static Reason getSolveForX1() {
        return new Reason(Localizer.get("getSolveForX1"));
    }

    public static Reason getSolveForY0() {
        return new Reason(Localizer.get("getSolveForY0"));
    }

    public static Reason getLinearGraph() {
        return new Reason(Localizer.get("getLinearGraph"));
    }

    public static Reason getQuadGraph() {
        return new Reason(Localizer.get("getQuadGraph"));
    }

    public static Reason getSplittingConditions() {
        return new Reason(Localizer.get("getSplittingConditions"));
    }

    public static Reason getCombineLimits() {
        return new Reason(Localizer.get("getCombineLimits"));
    }

    public static Reason getLaughingParabola() {
        return new Reason(Localizer.get("getLaughingParabola"));
    }

    public static Reason getCryingParabola() {
        return new Reason(Localizer.get("getCryingParabola"));
    }

    public static Reason getMinPointAt() {
        return new Reason(Localizer.get("getMinPointAt"));
    }

    public static Reason getMaxPointAt() {
        return new Reason(Localizer.get("getMaxPointAt"));
    }

    public static Reason getTheGraph() {
        return new Reason(Localizer.get("getTheGraph"));
    }

    public static Reason getMultVarInDenominator() {
        return new Reason(Localizer.get("getMultVarInDenominator"));
    }

    public static Reason getButCantBeZero() {
        return new Reason(Localizer.get("getButCantBeZero"));
    }

    public static Reason getPercentsExpanded() {
        return new Reason(Localizer.get("getPercentsExpanded"));
    }

    public static Reason getNonIntegerPower() {
        return new Reason(Localizer.get("getNonIntegerPower"));
    }

    public static Reason getExtractNode() {
        return new Reason(Localizer.get("getExtractNode"));
    }

    public static Reason getSplitNode() {
        return new Reason(Localizer.get("getSplitNode"));
    }

    public static Reason getSplitTo2Cases() {
        return new Reason(Localizer.get("getSplitTo2Cases"));
    }

    public static Reason getFactorize() {
        return new Reason(Localizer.get("getFactorize"));
    }

    public static Reason getForGCDGetCommon() {
        return new Reason(Localizer.get("getForGCDGetCommon"));
    }

    public static Reason getForLCMGetNonCommon() {
        return new Reason(Localizer.get("getForLCMGetNonCommon"));
    }

    public static Reason getEqualitySplitAbs() {
        return new Reason(Localizer.get("getEqualitySplitAbs"));
    }

    public static Reason getLetsFactorize() {
        return new Reason(Localizer.get("getLetsFactorize"));
    }

    public static Reason getEliminateVarInDenominator() {
        return new Reason(Localizer.get("getEliminateVarInDenominator"));
    }

    public static Reason getTzimtzumVarInDenominator() {
        return new Reason(Localizer.get("getTzimtzumVarInDenominator"));
    }

    public static Reason getCalculateSlope() {
        return new Reason(Localizer.get("getCalculateSlope"));
    }

    public static Reason getSlopeIs() {
        return new Reason(Localizer.get("getSlopeIs"));
    }

    public static Reason getMultipleEqWithAbs() {
        return new Reason(Localizer.get("getMultipleEqWithAbs"));
    }

    public static Reason getWantToIsolate() {
        return new Reason(Localizer.get("getWantToIsolate"));
    }

    public static Reason getLetsOpenBraces() {
        return new Reason(Localizer.get("getLetsOpenBraces"));
    }

    public static Reason getMoveVarToOneSide() {
        return new Reason(Localizer.get("getMoveVarToOneSide"));
    }

    public static Reason getDivideByCoeff() {
        return new Reason(Localizer.get("getDivideByCoeff"));
    }

    public static Reason getAbsEqualityToOr() {
        return new Reason(Localizer.get("getAbsEqualityToOr"));
    }

    public static Reason getDrawQuadGraphStrategy() {
        return new Reason(Localizer.get("getDrawQuadGraphStrategy"));
    }

    public static Reason getDrawGeneralLineGraphStrategy() {
        return new Reason(Localizer.get("getDrawGeneralLineGraphStrategy"));
    }

    public static Reason getLineGraphNoX0Strategy() {
        return new Reason(Localizer.get("getLineGraphNoX0Strategy"));
    }

    public static Reason getLineGraphNoY0Strategy() {
        return new Reason(Localizer.get("getLineGraphNoY0Strategy"));
    }

    public static Reason getSolveByTrinomStrategy() {
        return new Reason(Localizer.get("getSolveByTrinomStrategy"));
    }

    public static Reason getSolveByFormulaStrategy() {
        return new Reason(Localizer.get("getSolveByFormulaStrategy"));
    }

    public static Reason getTurnsOutThisIsLinear() {
        return new Reason(Localizer.get("getTurnsOutThisIsLinear"));
    }

    public static Reason getBIsZeroMoveRight() {
        return new Reason(Localizer.get("getBIsZeroMoveRight"));
    }

    /**
     * Delegates to getBIsZeroMoveRight, so it reads the "getBIsZeroMoveRight" key and returns a
     * new Reason with that text. No key named after this method is ever looked up.
     */
    public static Reason getBIsZeroMoveLeft() {
        return getBIsZeroMoveRight();
    }

    public static Reason getSqrtOfNegative() {
        return new Reason(Localizer.get("getSqrtOfNegative"));
    }

    public static Reason getBetweenRoots() {
        return new Reason(Localizer.get("getBetweenRoots"));
    }

    public static Reason getNotBetweenRoots() {
        return new Reason(Localizer.get("getNotBetweenRoots"));
    }

    public static Reason getCIsZero() {
        return new Reason(Localizer.get("getCIsZero"));
    }

    public static Reason getCIsZeroFactorize() {
        return new Reason(Localizer.get("getCIsZeroFactorize"));
    }

    public static Reason getOtherOption() {
        return new Reason(Localizer.get("getOtherOption"));
    }

    public static Reason getOneEqWeCanSolve() {
        return new Reason(Localizer.get("getOneEqWeCanSolve"));
    }

    public static Reason getSolveByAddition() {
        return new Reason(Localizer.get("getSolveByAddition"));
    }

    public static Reason getSolveBySubstitution() {
        return new Reason(Localizer.get("getSolveBySubstitution"));
    }

    public static Reason getAssignToOtherEq() {
        return new Reason(Localizer.get("getAssignToOtherEq"));
    }

    public static Reason getQuadFactorizeA1Strategy() {
        return new Reason(Localizer.get("getQuadFactorizeA1Strategy"));
    }

    public static Reason getQuadFactorizeANot1Strategy() {
        return new Reason(Localizer.get("getQuadFactorizeANot1Strategy"));
    }

    public static Reason getUnableToResolvePercents() {
        return new Reason(Localizer.get("getUnableToResolvePercents"));
    }

    public static Reason getLetsSimplify() {
        return new Reason(Localizer.get("getLetsSimplify"));
    }

    public static Reason getFactorIs() {
        return new Reason(Localizer.get("getFactorIs"));
    }

    public static Reason getSinRange() {
        return new Reason(Localizer.get("getSinRange"));
    }

    public static Reason getNoteThat() {
        return new Reason(Localizer.get("getNoteThat"));
    }

    public static Reason getLetsCalculate() {
        return new Reason(Localizer.get("getLetsCalculate"));
    }

    public static Reason getWhichGives() {
        return new Reason(Localizer.get("getWhichGives"));
    }

    public static Reason getGCDMustBeInt() {
        return new Reason(Localizer.get("getGCDMustBeInt"));
    }

    public static Reason getMoveAllToOneSide() {
        return new Reason(Localizer.get("getMoveAllToOneSide"));
    }

    public static Reason getTherefore() {
        return new Reason(Localizer.get("getTherefore"));
    }

    public static Reason getOneRootMustBeZero() {
        return new Reason(Localizer.get("getOneRootMustBeZero"));
    }

    /**
     * getAnd and getAndNode read different keys, so their texts can differ even though the names
     * are close.
     */
    public static Reason getAnd() {
        return new Reason(Localizer.get("getAnd"));
    }

    public static Reason getAndNode() {
        return new Reason(Localizer.get("getAndNode"));
    }

    public static Reason getOr() {
        return new Reason(Localizer.get("getOr"));
    }

    public static Reason getIsAPrimeNumber() {
        return new Reason(Localizer.get("getIsAPrimeNumber"));
    }

    public static Reason getLineThrough() {
        return new Reason(Localizer.get("getLineThrough"));
    }

    /**
     * Skips Localizer entirely and wraps the literal "<node>" text. The result is therefore the
     * same whatever the localized tables hold.
     */
    public static Reason getNode() {
        String text = "<node>";
        return new Reason(text);
    }

    /**
     * The key is this method's name spelled exactly as written. Any change must be made in both
     * the code and the tables, or the lookup targets a different key.
     */
    public static Reason getLineThough2PointsEquationIs() {
        return new Reason(Localizer.get("getLineThough2PointsEquationIs"));
    }

    public static Reason getLineEquationIs() {
        return new Reason(Localizer.get("getLineEquationIs"));
    }

    public static Reason getWithSlope() {
        return new Reason(Localizer.get("getWithSlope"));
    }

    public static Reason getCircleThrough() {
        return new Reason(Localizer.get("getCircleThrough"));
    }

    public static Reason getCenterAt() {
        return new Reason(Localizer.get("getCenterAt"));
    }

    public static Reason getRadiusEqual() {
        return new Reason(Localizer.get("getRadiusEqual"));
    }

    public static Reason getCircleEquationIs() {
        return new Reason(Localizer.get("getCircleEquationIs"));
    }

    public static Reason getCircleCircumferenceIs() {
        return new Reason(Localizer.get("getCircleCircumferenceIs"));
    }

    public static Reason getCircleAreaIs() {
        return new Reason(Localizer.get("getCircleAreaIs"));
    }

    public static Reason getPositiveBetweenSolutions(String var) {
        return new Reason(Localizer.get("getPositiveBetweenSolutions"));
    }

    public static Reason getNegativeBetweenSolutions(String var) {
        return new Reason(Localizer.get("getNegativeBetweenSolutions"));
    }

    /**
     * A null var is replaced by "x" before substitution, so
     * getPositiveBetweenSolutionsStrategy(null) puts "x" where "<var>" was. A non-null name such
     * as "y" is used as given.
     */
    public static Reason getPositiveBetweenSolutionsStrategy(String var) {
        if (var == null) var = "x";
        String text = Localizer.get("getPositiveBetweenSolutionsStrategy");
        return new Reason(Utils.replace(text, "<var>", var));
    }

    /**
     * Sets the same "x" default for null as the positive variant, then substitutes into its own
     * key's template.
     */
    public static Reason getNegativeBetweenSolutionsStrategy(String var) {
        if (var == null) var = "x";
        String text = Localizer.get("getNegativeBetweenSolutionsStrategy");
        return new Reason(Utils.replace(text, "<var>", var));
    }

    public static Reason getFirstCleanUp() {
        return new Reason(Localizer.get("getFirstCleanUp"));
    }

    /**
     * Substitutes var for "<var>" with no null default, unlike the two between-solutions
     * strategies above.
     */
    public static Reason getWeWantQuadInequality(String var) {
        String text = Localizer.get("getWeWantQuadInequality");
        return new Reason(Utils.replace(text, "<var>", var));
    }

    public static Reason getSoWeStudyWhen() {
        return new Reason(Localizer.get("getSoWeStudyWhen"));
    }

    public static Reason getThereAreTwoSolutions() {
        return new Reason(Localizer.get("getThereAreTwoSolutions"));
    }

    public static Reason getFirstSolution() {
        return new Reason(Localizer.get("getFirstSolution"));
    }

    public static Reason getSecondSolution() {
        return new Reason(Localizer.get("getSecondSolution"));
    }

    /**
     * The key matches the method name exactly as spelled. Changing the spelling on only one side,
     * the code or the tables, makes the lookup use a different key.
     */
    public static Reason getTheExpessionGraph() {
        return new Reason(Localizer.get("getTheExpessionGraph"));
    }

    public static Reason getFirstEquationIs() {
        return new Reason(Localizer.get("getFirstEquationIs"));
    }

    public static Reason getSecondEquationIs() {
        return new Reason(Localizer.get("getSecondEquationIs"));
    }

    public static Reason getSqrIsZero() {
        return new Reason(Localizer.get("getSqrIsZero"));
    }

    public static Reason getEquivalentTo() {
        return new Reason(Localizer.get("getEquivalentTo"));
    }

    public static Reason getOrderEquations() {
        return new Reason(Localizer.get("getOrderEquations"));
    }

    public static Reason getLetsEliminate() {
        return new Reason(Localizer.get("getLetsEliminate"));
    }

    /**
     * Uses the same substitution steps as getWeWantQuadInequality. It reads a different key from
     * getLetsEliminate just above, which takes no name.
     */
    public static Reason getLetsEliminateStrategy(String var) {
        String text = Localizer.get("getLetsEliminateStrategy");
        return new Reason(Utils.replace(text, "<var>", var));
    }

    public static Reason getPositiveAt() {
        return new Reason(Localizer.get("getPositiveAt"));
    }

    public static Reason getNegativeAt() {
        return new Reason(Localizer.get("getNegativeAt"));
    }

    public static Reason getThisRequiresThat() {
        return new Reason(Localizer.get("getThisRequiresThat"));
    }

    public static Reason getDeriveBy() {
        return new Reason(Localizer.get("getDeriveBy"));
    }

    /**
     * getIntersectingXAxis and getIntersectingYAxis read separate keys, and each returns a new
     * Reason like the other plain getters.
     */
    public static Reason getIntersectingXAxis() {
        return new Reason(Localizer.get("getIntersectingXAxis"));
    }

    public static Reason getIntersectingYAxis() {
        return new Reason(Localizer.get("getIntersectingYAxis"));
    }
}
