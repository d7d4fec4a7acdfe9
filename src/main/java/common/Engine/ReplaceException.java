/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package common.Engine;

public class ReplaceException extends Exception {
	public ReplaceException(String msg){
		super(msg);
	}
}
