/*
 * Response-code listener that logs the event and marks it consumed.
 */
package common.Affiliate;

import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Database.PadLogger;

final class AffiliateResponseListener implements ActionListener {

	public void actionPerformed(ActionEvent evt) {
		PadLogger.debug("addResponseCodeListener called");
		evt.consume();
	}
	
}
