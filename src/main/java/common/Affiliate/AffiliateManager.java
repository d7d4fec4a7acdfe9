/*
 * Fetches one affiliate ad at a time from an ad server as HTML and tracks whether it is ready to
 * show. startLoadingAd queues a POST request, and its readResponse stores the reply, sets adLoaded
 * and runs the onAdLoaded callback. showAd and usedAd clear the flag so the next startLoadingAd
 * call fetches again. Vendor rotation comes from Q, which AffiliateQueueLoader fills from the
 * server's XML.
 */
package common.Affiliate;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;

import common.AppManager.AppManagerBase;
import common.Credits.Activator;
import common.Database.PadLogger;
import common.Utilities.Utils;

import java.io.IOException;
import java.io.InputStream;

/***
 * Loads affiliate Ads from the Ad server and shows them.
 *
 */
public class AffiliateManager {

	public final static boolean useAffiliate = false;
	/**
	 * Stays null until AffiliateQueueLoader parses a reply, and is reset to null on a network
	 * error; getVendor then returns null.
	 */
	public static AffiliateQueue Q = null;
	public static boolean inited = false;
	
	/**
	 * Gate for startLoadingAd: while true, no new request is sent.
	 */
	static boolean adLoaded = false;
	static String html = null;
	
	private static Runnable onAdLoaded = null;
	
	public final static String getURL(){
		// Uses a local server when running in the simulator, otherwise the remote ad server.
		if(Utils.isInSimulator()){
			return "http://localhost:8888/AdServer";
		}
		else{
			return "http://adserver.example/AdServer";
		}
	}
	
	public static void init(){
	}
	
	public static String getVendor(int impression){
		return Q == null ? null : Q.getVendor(impression);		
	}
	
	public static String getHTML(){
		return html;
	}
	
	public static void setOnAdLoaded(Runnable runnable){
		onAdLoaded = runnable;
	}
	
	/**
	 * Returns true only when a request was queued; returns false if an ad is already loaded or if
	 * building the request threw.
	 */
	public static boolean startLoadingAd(int width, int height){
		boolean requested = false;
		if(!adLoaded){
			System.out.println("startLoadingAd - call to server to get Ad");
			ConnectionRequest cr = new ConnectionRequest(){
				protected void readResponse(InputStream input) throws IOException {
					try{
						String strResponse = Activator.getResponse(input);
						// The flag and HTML are set before the callback runs, so the callback can
						// read them through isAdLoaded and getHTML.
						adLoaded = true;
						html = strResponse;
						PadLogger.debug(strResponse);
						
						if(onAdLoaded == null)
							return;
							
						// Callback errors are swallowed here so they do not reach the outer
						// warning log.
						try{
							onAdLoaded.run();
						}
						catch(Exception ex1){
							
						}
					} 
					catch (Exception ex) {
						System.out.println("Activate - error - exception thrown");
						PadLogger.warning(ex);
					}
						
				}
				protected void handleException(Exception err) {
					if(err != null){
						PadLogger.debug("Error sending file to activation server: " + err.toString());
						// A transport failure leaves no ad loaded, so a later call may try again.
						adLoaded = false;
					}
				}
			};
			
			cr.addResponseCodeListener(new AffiliateResponseListener());
			try{
				// With width 320 and height 480 this gives "GetAd: " followed by the device id,
				// the version, then "|320|480".
				String requestData = "GetAd: " + Utils.getUDID() + "|" + Activator.getVersion() + "|" + width + "|" + height;
				System.out.println("Affiliate request sent - " + requestData);
				cr.setUrl(getURL());
				cr.setPost(true);
				cr.addArgument("req", requestData); 

				if (requestData.length() > 256)
					PadLogger.debug(requestData.substring(0, 256) + "...");
				else
					PadLogger.debug(requestData);
				
				Activator.setNetErrorHandler();
				
				NetworkManager.getInstance().addToQueue(cr);
				requested = true;
			}
			catch(Exception ex){				
			}
		}
		
		return requested;
	}

	public static void showAd(){
		AppManagerBase.getInstance().showAffiliateForm();
		// Only the flag is cleared; getHTML keeps returning the last HTML until a new reply
		// replaces it.
		adLoaded = false;
	}
	
	public static boolean isAdLoaded(){
		return adLoaded;
	}
	
	public static void usedAd(){
		adLoaded = false;
	}
}
