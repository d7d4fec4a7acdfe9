/*
 * Holds the single static ICallbackHandler that the credit widgets use; getInstance returns null
 * until setInstance is called.
 */
package common.Credits;

/**
 * manage Credit/Balance calls 
 * 
 */
public abstract class CreditsCallbackManager {
	static ICallbackHandler instance = null;

	public static ICallbackHandler getInstance() {
		return instance;
	}

	public static void setInstance(ICallbackHandler aInstance) {
		instance = aInstance;
	}	
	
}
