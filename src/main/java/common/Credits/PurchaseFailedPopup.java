/*
 * A closeable error popup for failed purchases, shown without the finger, whose OK and close
 * actions both ask the callback manager to hide it.
 */
package common.Credits;

import common.Mail.enumMsgIcon;
import common.Popups.MessagePopup;

public class PurchaseFailedPopup extends MessagePopup {

	public PurchaseFailedPopup() {
		super("Purchase failed!", "Error purchasing item", enumMsgIcon.None, true, null, null);
		setShowFinger(false);
	}

	@Override
	public void onOK() {
		CreditsCallbackManager.getInstance().hidePurchaseFailedPopup();
	}

	@Override
	public void onClose() {
		CreditsCallbackManager.getInstance().hidePurchaseFailedPopup();
	}
	
}
