/*
 * Decides whether a user's equation stage answers a question. validate(Question, EquationStage)
 * first puts the numbers stored in the question's solution string into the user's equations
 * through validateWithSolution, and a non-null verdict from that step is final. When that step
 * returns null, it parses the question expression and solves it as a linear set. It then compares
 * the user's roots to that solution as a single value, a single-variable expression or a solved
 * equation set. Every method is static and no state is kept between calls.
 */
package common.MathMagics.Engine;

import common.Database.PadLogger;
import common.Database.Question;
import common.Engine.EquationStage;
import common.Engine.LinearEqSolution;
import common.Engine.MathEngine;
import common.MathNodes.INode;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.NumType;
import common.MathNodes.Var;
import common.MathNodes.VarValue;
import common.Parser.NodeParser;
import common.Utilities.Utils;

import java.util.Vector;

public class Validator {
  
  /**
   * Wraps a verdict so that a null ValidationRes can mean the stored solution could not decide.
   */
  static class ValidationRes {
    public boolean valid;
    public ValidationRes(boolean valid_) {
      valid = valid_;
    }
  }
  
  /**
   * Checks one relation under an assignment. An equality passes within 1% of the left value: left
   * 100 and right 100.5 give a difference of 0.5 <= 1, which is true. A left side of 0 needs an
   * exact match. Any exception during evaluation gives false.
   */
  private static boolean validate(INode root, VarValue[] assignment) {
    boolean res = false;
    try {
      NumType l = root.GetLeft().EvalWith(assignment);
      NumType r = root.GetRight().EvalWith(assignment);
      
      if (root.GetNodeType() == NodeType.equal) {
        if (java.lang.Math.abs(l.Value - r.Value) <= 0.01 * java.lang.Math.abs(l.Value)) {
          res = true;  
        } else {
          
          // Retry with the assigned values scaled by 100 and by 1/100
          VarValue[] assignment100 = new VarValue[assignment.length];
          for (int i = 0; i < assignment.length; i++) {
            assignment100[i] = new VarValue(assignment[i].varName, NumType.Mult(new NumType(100.0), assignment[i].val));
          }          
          NumType l100 = root.GetLeft().EvalWith(assignment100);
          NumType r100 = root.GetRight().EvalWith(assignment100);
          if (java.lang.Math.abs(l100.Value - r100.Value) <= 0.01 * java.lang.Math.abs(l100.Value)) {
            res = true;  
          } else {
            VarValue[] assignment001 = new VarValue[assignment.length];
            for (int i = 0; i < assignment.length; i++) {
              assignment001[i] = new VarValue(assignment[i].varName, NumType.Mult(new NumType(1, 100), assignment[i].val));
            }          
            NumType l001 = root.GetLeft().EvalWith(assignment001);
            NumType r001 = root.GetRight().EvalWith(assignment001);
            if (java.lang.Math.abs(l001.Value - r001.Value) <= 0.01 * java.lang.Math.abs(l001.Value)) {
              res = true;  
            }
          }
        }
      } else {
        // Inequalities are compared exactly, with no scaled retries; any other node type gives
        // false.
        res = 
            (root.GetNodeType() == NodeType.le ? (l.Value <= r.Value) :
            (root.GetNodeType() == NodeType.lt ? (l.Value < r.Value) :
            (root.GetNodeType() == NodeType.ge ? (l.Value >= r.Value) :
            (root.GetNodeType() == NodeType.gt ? (l.Value > r.Value) : false))));  
      }
    } catch (Exception e) {
      
    }    
    return res;
  }
  
  /**
   * True only if every root holds; the loop stops at the first failure, and an empty array gives
   * true.
   */
  private static boolean validate(INode[] roots, VarValue[] assignment) {
    boolean res = true;
    for (int i = 0; i < roots.length; i++) {
      if (!validate(roots[i], assignment)) {
        res = false;
        break;
      }
    }
    return res;
  }
  
  /**
   * Parses the semicolon-separated solution string into numbers, so "3;-2" gives {3.0, -2.0}; a
   * missing string or any part that will not parse gives null.
   */
  private static double[] getSolutions(Question q) {
    double[] res = null;
    if (q.questionSolution != null) {
      try {
        String[] values = Utils.split(q.questionSolution, ";");
        res = new double[values.length];
        for (int i = 0; i < values.length; i++) {
          res[i] = Double.parseDouble(values[i]);
        }
      } catch (Exception ee) {
          res = null;
      }                
    } else {
      res = null;
    }
    return res;
  }
  
  /**
   * Returns null when the stored numbers cannot decide: there are no numbers, a root is not an
   * equality, or an exception occurs. Otherwise it gives a definite verdict, and that verdict is
   * false when there are fewer equations than variables.
   */
  private static ValidationRes validateWithSolution(Question q, INode[] roots, double[] solution) {
    ValidationRes res = null;
    if (solution == null || solution.length == 0) {
     return res;
    }
    for (int i = 0; i < roots.length; i++) {
      roots[0].isEqualityOp();
      if (!roots[i].isEqualityOp()) {
        return null;
      }
    }
    try {
      Vector<String> vars = MathEngine.getVarsList(roots);
      if (roots.length < vars.size()) {
        return res = new ValidationRes(false);
      }
      // Variable order comes from getVarsList, so the first two numbers are tried in both orders:
      // for x, y and "3;5" it tries x=3, y=5 and then x=5, y=3. Only the first two variables and
      // the first two numbers are used.
      if (vars.size() > 1 && solution.length > 1) {
        VarValue[] assignment = new VarValue[]{new VarValue(vars.get(0), new NumType(solution[0])), new VarValue(vars.get(1), new NumType(solution[1]))};
        if (validate(roots, assignment)) {
          return res = new ValidationRes(true);
        }
        assignment = new VarValue[]{new VarValue(vars.get(0), new NumType(solution[1])), new VarValue(vars.get(1), new NumType(solution[0]))};
        if (validate(roots, assignment)) {
          return res = new ValidationRes(true);
        }
        return res = new ValidationRes(false);
      } else if (vars.size() > 1 && solution.length == 1) {
        for (int i = 0; i < vars.size(); i++) {
          VarValue[] assignment = new VarValue[]{new VarValue(vars.get(i), new NumType(solution[0]))};
          if (validate(roots, assignment)) {
            return res = new ValidationRes(true);
          }
        }
        return res = new ValidationRes(false);
      } else if (vars.size() == 1 && solution.length > 1) {
        for (int i = 0; i < solution.length; i++) {
          VarValue[] assignment = new VarValue[]{new VarValue(vars.get(0), new NumType(solution[i]))};
          if (!validate(roots, assignment)) {
            return res = new ValidationRes(false);
          }  
        }
        return res = new ValidationRes(true);
      } else if (vars.size() == 1 && solution.length == 1) {
        VarValue[] assignment = new VarValue[]{new VarValue(vars.get(0), new NumType(solution[0]))};
        return res = new ValidationRes(validate(roots, assignment));
      }
      // Reached when there are no variables, which gives false.
      return res = new ValidationRes(false);
    } catch (Exception e) {
      PadLogger.warning(e);
      return null;
    }
    
  }
  
  /**
   * Order matters here: the stored numeric solution is consulted first and its verdict is final.
   * Only a null from it leads to parsing and solving the question expression.
   */
  public static boolean validate(Question q, EquationStage stage) {
    PadLogger.debug("Entering validate");
    if (q == null || stage == null || stage.getRoots() == null || stage.getRoots().length == 0) {
      // Sanity
      return false;
    }
    for (int i = 0; i < stage.getRoots().length; i++) {
      if (stage.getRoots()[i] == null) {
        return false;
      }
    }
    
    if (q == null) {
      return false;
    }
    double[] solution = getSolutions(q);
    
    ValidationRes solutionValidation = validateWithSolution(q, stage.getRoots(), solution);
    if (solutionValidation != null) {
     return solutionValidation.valid;
    }
    
    if (q.questionExp == null) {
      return false;
    }
    // Parsing yields one node per root; an expression that is unparsable or parses to nothing
    // rejects the answer.
    INode[] schoolSolution = NodeParser.Parse(q.questionExp);
    if (schoolSolution == null || schoolSolution.length == 0) {
      PadLogger.debug("Validate - school solution is null or empty");
      return false;
    }
    // Each parsed root has its chains built and pruned before solveLinearEquationsSet receives it.
    for (int i = 0; i < schoolSolution.length; i++) {
      MathEngine.buildChains(schoolSolution[i], schoolSolution, false, true);
      schoolSolution[i].removeBogusChains(schoolSolution, new NodeState());
    }

    PadLogger.debug("Validate - solving school solution");
    LinearEqSolution questionSolution = null;
    try {
      // A solver exception rejects the answer; a null result is handled below as a question with
      // no linear solution.
      questionSolution = MathEngine.solveLinearEquationsSet(schoolSolution);
    } catch (Exception e) {
      PadLogger.debug("Validate - error solving school solution");
      return false;
    }
    PadLogger.debug("Validate - school solution solved!");
        
    // A single root that is not an equation is the user's final value or expression; anything else
    // is treated as a set of equations to solve.
    if (stage.getRoots().length == 1 && stage.getRoots()[0].GetNodeType() != NodeType.equal) {
      PadLogger.debug("Validate - this is a single expression and not an equation");
      INode solutionAfterAssignment = null;
      if (!stage.getRoots()[0].isNumeric()) {
        // The user entered an expression which isnt a constant...
        // So he must have entered the value of one of the variables 
        
        Vector<String> vars = MathEngine.getVarsList(stage.getRoots());
        Vector<String> varsSolution = MathEngine.getVarsList(schoolSolution);
        // Matching by renaming works only with exactly one variable on each side; more variables
        // on either side reject the answer.
        if (vars.size() != 1 || varsSolution.size() != 1) {
          PadLogger.debug("Validate - not equations but more than one line - this is an error");
          return false;
        }
        
        try {
          // The school solution's variable is replaced by the user's variable, and the result is
          // compared with the user's expression for equivalence.
          solutionAfterAssignment = MathEngine.assignInSubtree(schoolSolution[0], varsSolution.get(0), new Var(vars.get(0), null));
          boolean res = solutionAfterAssignment.isEquivalent(stage.getRoots()[0]);
          PadLogger.debug("Validate - 1 variable - assign and compare returned " + res);
          return res;
        } catch (Exception e) {
          PadLogger.debug("Validate - error in assignment");
          return false;
        }
      } else {
        PadLogger.debug("Validate - roots[0] is numeric - make sure that the solution is also numeric");
      }
      // With no solved values, the school's first root must itself be numeric and evaluate equal
      // to the user's number.
      if (questionSolution == null) {
        if (!schoolSolution[0].isNumeric()) {
          return false;
        }
        
        try {
          if (schoolSolution[0].Eval().isEqual(stage.getRoots()[0].Eval())) {
            PadLogger.debug("Validate - schoolSolution[0].Eval() == roots[0].Eval()");
            return true;
          }
        } catch (Exception e) {
          PadLogger.debug("Validate - error running isEqual");
          return false;
        }
        PadLogger.debug("Validate - schoolSolution[0].Eval() != roots[0].Eval()");
        return false;
      }
      
      try {
        
        // Otherwise the user's number passes if it equals any one of the solved values, whichever
        // variable that value belongs to.
        NumType val = stage.getRoots()[0].Eval();
        for (int j = 0; j < questionSolution.values.length; j++) {
          if (val.isEqual(questionSolution.values[j])) {
            PadLogger.debug("Validate - roots[0].Eval() found a match in var " + j);
            return true;
          }
        }
        return false;
      } catch (Exception e) {
        PadLogger.warning(e);
        return false;
      }
    } else {
      PadLogger.debug("Validate - user entered an equation");
      try {
        // Both sets are solved, and each must yield values; if either yields none, the answer is
        // rejected.
        LinearEqSolution rootsSolution = MathEngine.solveLinearEquationsSet(stage.getRoots());
        PadLogger.debug("Validate - try to match user input->question solution");
        if (questionSolution == null || questionSolution.values == null || questionSolution.values.length == 0 || rootsSolution == null || rootsSolution.values == null || rootsSolution.values.length == 0) {
          if (questionSolution == null || questionSolution.values == null || questionSolution.values.length == 0) {
            PadLogger.debug("Validate - no questionSolution");
          }
          if (rootsSolution == null || rootsSolution.values == null || rootsSolution.values.length == 0) {
            PadLogger.debug("Validate - no rootsSolution");
          }
          return false;
        }
        // Passes when every question value appears among the user's values; if not, the reverse
        // containment is tried below.
        boolean isValid = true;
        for (int i = 0; i < questionSolution.values.length; i++) {
          boolean found = false;
          for (int j = 0; j < rootsSolution.values.length; j++) {
            if (rootsSolution.values[j].isEqual(questionSolution.values[i])) {
              found = true;
              break;
            }
          }
          if (!found) {
            isValid = false;
            break;
          }
        }

        if (isValid) {
          PadLogger.debug("Validate - match user input->question found");
          return true;
        }

        PadLogger.debug("Validate - try to match question->user input");
        // Example: question values {2, 3} and user values {2}: the first pass fails on 3, while
        // this pass finds 2 and returns true.
        isValid = true;
        for (int i = 0; i < rootsSolution.values.length; i++) {
          boolean found = false;
          for (int j = 0; j < questionSolution.values.length; j++) {
            if (rootsSolution.values[i].isEqual(questionSolution.values[j])) {
              found = true;
              break;
            }
          }
          if (!found) {
            isValid = false;
            break;
          }
        }
        PadLogger.debug("Validate - returning " + isValid);
        return isValid;
      } catch (Exception e) {
        PadLogger.warning(e);
        return false;
      }
    }
  }
}
