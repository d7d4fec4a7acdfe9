package common.MathNodes;

/**
 * Exception that signals an error, when trying to evaluate a node that cannot be numerically evaluated.
 * 
 * @see INode
 * 
 */
public class EvalNonNumericException extends Exception {
	
}
