/*
 * Declares the callbacks the credits code uses to show and hide the app's popups and forms,
 * including message and yes/no popups whose buttons run the given Runnables, plus several app-wide
 * actions.
 */
package common.Credits;

import common.Mail.enumMsgIcon;

public interface ICallbackHandler {

	public void showCreditsPopup();
	/**
	 * Every caller in these files passes true when it closes the credits popup.
	 */
	public void hideCreditsPopup(boolean wait60SecToShow);
	
	public void hideInfoPopup();
	
	public void hideMastersPopup();

	public void hideLanguagePopup();

	public void hideSalePopup();
	
	public void showMessagePopup(String title, String body, enumMsgIcon icon, boolean isCloseable, Runnable onOK, Runnable onClose);
	public void hideMessagePopup();

	public void showBalancePopup();
	public boolean hideBalancePopup();

	public void hidePurchaseFailedPopup();
	
	public void showYesNoPopup(String title, String body, enumMsgIcon icon, Runnable runYes, Runnable runNo, Runnable runCancel);
	public void hideYesNoPopup();

	public void setHacker();
	
	public void clearQuestion();
	
	public void showHomeForm();
	
	public void restartForms();
	
}
