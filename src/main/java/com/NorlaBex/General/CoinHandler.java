/*
 * Turns a coin link passed as the app's launch argument into a credit. getCoinURLFromParam
 * captures the argument into the shared coinURL field, and useCoin strips it to a bare id on a
 * background task and hands it to grabCoin. grabCoin calls validateAndGrabCoin with success,
 * already-used and error callbacks; these show popups, and success also adds one credit.
 * validateAndGrabCoin and askForNewCoin each post one request to the activation server through the
 * network queue, and askForNewCoin only stores the coin id it receives in SolverDB.
 */
package com.NorlaBex.General;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.Sound;
import common.Mail.enumMsgIcon;
import common.Utilities.Utils;

import java.io.IOException;
import java.io.InputStream;

public class CoinHandler {
	private static CoinHandler instance = null;
	/**
	 * Pending coin link from the launch argument; null or empty means no coin is waiting.
	 */
	private String coinURL = null;
	
	
	
	public static CoinHandler getInstance() {
		if (instance == null)
			instance = new CoinHandler();
		return instance;
	}
	
	private String trimPrefix(String str, String prefix) {
		if (str==null)
			return null;
		if (prefix==null || prefix.length()==0)
			return str;
		return str.toLowerCase().startsWith(prefix.toLowerCase()) ? str.substring(prefix.length()) : str; 
	}
	

	private CoinHandler () {
	}
	
	public void getCoinURLFromParam () {
		// Keeps a coin that is already captured, so a pending link is not overwritten before it is
		// used.
		if (hasCoin())
			return;
		try {
			// the launch argument is cleared so it is handled only once
			String coinUrl=Display.getInstance().getProperty("AppArg", null);
			Display.getInstance().setProperty("AppArg", null);
	        
			if (coinUrl!=null)
				PadLogger.debug("AppArgs=" + coinUrl);
			else
				PadLogger.debug("AppArgs=null");
			
			coinURL=coinUrl;
		} catch (Exception ex) {
			ex.printStackTrace();
			PadLogger.warning(ex);
			coinURL=null;
		}
	}
	
	public boolean hasCoin() {
		return coinURL!=null && coinURL.length()>0;
	}
	
	public void clearCoin() {
		coinURL = null;
	}
	
	/**
	 * Returns true as soon as redemption is scheduled, not when the credit is granted, and false
	 * only when no coin is pending.
	 */
	public boolean useCoin() {
		if (!hasCoin())
			return false;
		 
		Display.getInstance().scheduleBackgroundTask(new Runnable() {
            @Override
            public void run() {
            	// strip the scheme, host and path to get the bare coin id
            	String coinID = coinURL;
        		coinID = trimPrefix (coinID, "mathsolver://");
        		coinID = trimPrefix (coinID, "http://");
        		coinID = trimPrefix (coinID, "mathsolver.example");
        		coinID = trimPrefix (coinID, "/"); 
        		coinID = trimPrefix (coinID, "coins");
        		coinID = trimPrefix (coinID, "/");
        		
    			// Clearing the field before grabbing makes hasCoin false, so the same link is not
    			// redeemed twice.
    			clearCoin();
        		
            	if (coinID!=null && coinID.length()>0) {
        			try {
						Thread.sleep(1000);
					} catch (Exception ex) {}
					CoinHandler.getInstance().grabCoin (coinID);
            	}
            }
		});		
		
		return true;
	}

	/**
	 * Shows a waiting notice only when the equations form is current, then redeems the id; each
	 * callback revalidates the current form after its popup.
	 */
	public void grabCoin(final String coinID) {
		Form currentForm = SolverAppManager.getInstance().getCurrentForm();
		if (currentForm instanceof EquationsForm) {
			EquationsForm eqf = (EquationsForm)(currentForm);
			eqf.showNotificationPopup("Grabbing coin", "Waiting for server");
		}
		
		validateAndGrabCoin (coinID, 
			new Runnable() {
				@Override
				public void run() {
					Sound.OK();
					BalanceManager.add1Credits();
					
					SolverAppManager.getInstance().showMessagePopup(
							"Great!", "You got a free credit!", enumMsgIcon.Present, true, null, null);
					
					SolverAppManager.getInstance().currentForm.revalidate();
				}
			},
			new Runnable() {
				@Override
				public void run() {
					SolverAppManager.getInstance().showMessagePopup(
							"Sorry...", "Credit already used", enumMsgIcon.VirgilDisappointed, true, null, null);
					
					SolverAppManager.getInstance().currentForm.revalidate();
				}
			},
			new Runnable() {
				@Override
				public void run() {
					SolverAppManager.getInstance().showYesNoPopup(
							"Sorry...", "Error getting credit. Retry?", enumMsgIcon.VirgilDisappointed, 
							new Runnable() {								
								@Override
								public void run() {
									// Retry runs grabCoin again with the same id, repeating the
									// notice and the request.
									grabCoin(coinID);									
								}
							}, null, null);
					
					SolverAppManager.getInstance().currentForm.revalidate();
				}
			});
	}
	
	/**
	 * Sends the device id, the solved count and the app version as one pipe-separated "req"
	 * argument; nothing is returned to the caller.
	 */
	public void askForNewCoin (int solved) {
		ConnectionRequest cr = new ConnectionRequest() {

			@Override
			protected void readResponse(InputStream input) throws IOException {
				String strResponse = Activator.getResponse(input);
				PadLogger.debug("FBAction response - " + strResponse);

				// A reply such as "YES|abc123" stores "abc123" under SolverDB.coinIDParamName; any
				// other reply is ignored.
				if (strResponse!=null && strResponse.startsWith("YES|")) {
					try {
						String coinID = strResponse.substring("YES|".length());
						
						SolverDB.saveParam(SolverDB.coinIDParamName, coinID);
					} catch (Exception e) {
					}
				}				
			}
			
			@Override
			protected void handleException(Exception err) {		
				if (err!=null) {
					PadLogger.debug("Error sending file to activation server: " + err.toString());
				}
			}					
		};
		// Consuming the event keeps the connection's default response-code handling from running,
		// so the code is only logged.
		cr.addResponseCodeListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evt) {
				PadLogger.debug("addResponseCodeListener called");
				evt.consume();			
			}
		});

		System.out.println("sending coin request");
		try {
			String udid = Utils.getUDID();
			String request = "generateCoin: " + udid + "|" + solved + "|" + Activator.getVersion();
			
			cr.setUrl (Activator.getURL());
			cr.setPost(true);
			cr.addArgument("req", request);
			// Log lines are capped at the first 256 characters plus an ellipsis.
			if (request!=null && request.length() > 256)
				PadLogger.debug(request.substring(0, 256) + "...");
			else
				PadLogger.debug(request);

			Activator.setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		}
		catch(Exception err) {
		}		
	}
	
	/**
	 * The ids "Fail" and "Error", in any case, trigger onFailed or onError at once and send
	 * nothing. An empty id triggers onFailed, a reply starting with "OK" triggers onSuccess, and
	 * any other reply triggers onFailed. Null callbacks are skipped, and exceptions they throw are
	 * swallowed.
	 */
	public static void validateAndGrabCoin (final String coinID,
			final Runnable onSuccess, final Runnable onFailed, final Runnable onError) {

		if (coinID.equalsIgnoreCase("Fail")) {
			if (onFailed!=null)
				try {
					onFailed.run();
				} catch (Exception ex) {}
			return ;
		}
		
		if (coinID.equalsIgnoreCase("Error")) {
			if (onError!=null)
				try {
					onError.run();
				} catch (Exception ex) {}
			return ;
		}
		
		
		ConnectionRequest cr = new ConnectionRequest() {

			@Override
			protected void readResponse(InputStream input) throws IOException {
				final String strResponse = Activator.getResponse(input);
				PadLogger.debug("FBAction response - " + strResponse);

				// The reply is dispatched through callSerially, so the callbacks, which show
				// popups, run on the UI thread.
				Display.getInstance().callSerially(new Runnable() {
					@Override
					public void run() {
						if (strResponse!=null && strResponse.startsWith("OK")) {
							try {
								if (onSuccess!=null)
									onSuccess.run();
							} catch (Exception ex) {}
						}
						else {
							try {
								if (onFailed!=null)
									onFailed.run();
							} catch (Exception ex) {}
						}
					}
				});
			}
			
			// A network failure is logged and then reported through onError.
			@Override
			protected void handleException(Exception err) {		
				if (err!=null) {
					PadLogger.debug("Error sending file to activation server: " + err.toString());
				}
				
				try {
					if (onError!=null)
						onError.run();
				} catch (Exception ex) {}
			}					
		};
		cr.addResponseCodeListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evt) {
				PadLogger.debug("addResponseCodeListener called");
				evt.consume();			
			}
		});

		System.out.println("sending coin request");
		try {
			// An empty id is treated as a used coin and nothing is queued.
			if (coinID==null || coinID.length()==0) {
				try {
					if (onFailed!=null)
						onFailed.run();
				} catch (Exception ex) {}
				
				return ;
			}
			
			String udid = Utils.getUDID();
			String request = "coin: " + coinID + "|" + udid + "|" + Activator.getVersion();
			
			cr.setUrl (Activator.getURL());
			cr.setPost(true);
			cr.addArgument("req", request);
			// Unlike askForNewCoin, this request gives up after 5000 ms.
			cr.setTimeout(5000);
			
			if (request!=null && request.length() > 256)
				PadLogger.debug(request.substring(0, 256) + "...");
			else
				PadLogger.debug(request);

			Activator.setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		}
		catch(Exception err) {
			// Failures while building or queuing the request are reported through onFailed, not
			// onError.
			try {
				if (onFailed!=null)
					onFailed.run();
			} catch (Exception ex) {}			
		}
	}
}
