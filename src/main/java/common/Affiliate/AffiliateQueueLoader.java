/*
 * Network request that fills AffiliateManager.Q from the server's XML reply.
 */
package common.Affiliate;

import com.codename1.io.ConnectionRequest;

import common.Credits.Activator;
import common.Database.PadLogger;

import java.io.IOException;
import java.io.InputStream;

final class AffiliateQueueLoader extends ConnectionRequest {

	protected void readResponse(InputStream input) throws IOException {
		try{
			String strResponse = Activator.getResponse(input); 
			AffiliateManager.Q = AffiliateQueue.fromXML(strResponse);
			PadLogger.debug(strResponse);
		} 
		catch (Exception ex) {
			System.out.println("Activate - error - exception thrown");
			PadLogger.warning(ex);
		}
		
		// Set even when parsing failed, so it marks a finished reply, not a usable queue.
		AffiliateManager.inited = true;
	}
	
	protected void handleException(Exception err) {
		if(err != null){
			PadLogger.debug("Error sending file to activation server: " + err.toString());
			// On a transport error the queue is cleared and inited is left unchanged.
			AffiliateManager.Q = null;
		}
	}
}
