/*
 * Sends device events, solver results and credit state to a remote server as queued Codename One
 * POST requests, and applies the few replies that change local state. Each sender builds one "req"
 * form argument shaped like "Tag: udid|field|...", queues it on NetworkManager and handles the
 * reply later in readResponse, which reads at most 1024 chars through getResponse. Activation and
 * stats replies update BalanceManager, mail replies go to the registered MailReader, friend checks
 * update InvitedFriendsCollection, and receipt replies can flag CreditsCallbackManager. The static
 * state is shared by every caller: the two server addresses, the once-installed network error
 * listener with its onError hook, and the mail throttle timestamp.
 */
package common.Credits;

import Build.Build_2;

import com.codename1.analytics.AnalyticsService;
import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.push.Push;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.Language;
import common.Engine.Equation;
import common.Engine.Solver.SolverRes;
import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;
import common.Facebook.InvitedFriendsCollection;
import common.Mail.MailMessage;
import common.Mail.MailReader;
import common.Management.AppInfo;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;
import common.Utilities.VersionInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every member is static, so the state below is shared by all callers and no instance is ever
 * needed.
 */
public class Activator {
    /**
     * Appended after the UDID and SKU in getKey before hashing, so the purchase key depends on
     * this value as well as on those two.
     */
    private static final String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Target of most event and logging requests, such as getMail, FBAction, solve, failed, click
     * and registerDeviceKey.
     */
    private static String url = "http://activation-log.example/SolverLog";

    /**
     * Target of the credit-related requests only: Activate, freeCredits, purchase, getCreditsStats
     * and sendReceipt.
     */
    private static String urlS = "https://activation-log.example/SolverLog";

    // -Dactivation.url=<address> points both addresses at another server (e.g. the local stand-in in stubs/localserver)
    static {
        // Runs once at class load, so the property must be set before Activator is first used. A
        // null or empty value leaves the built-in addresses in place.
        String local = System.getProperty("activation.url");
        if (local != null && local.length() > 0) {
            url = local;
            urlS = local;
        }
    }

    /**
     * Holds the latest reader passed to getMail. The reply callback reads this field rather than
     * the parameter, so a newer reader registered before the reply arrives is the one that
     * receives the message.
     */
    private static MailReader mailReader = null;

    /**
     * Wall-clock millis of the last getMail call that passed the throttle. Its initial zero lets
     * the first call through.
     */
    private static long lastGotMail = 0;

    /**
     * Run by the shared network error listener for each error event it receives. Exceptions it
     * throws are swallowed there, and null means nothing runs.
     */
    public static Runnable onError = null;

    /**
     * Guards setNetErrorHandler so the global listener is added to NetworkManager at most once per
     * process.
     */
    private static boolean hasNetworkErrorHandler = false;

    private static boolean analyticsInitialized = false;

    /**
     * Reads the reply one byte at a time, appending each byte as one char, until end of stream or
     * until 1024 chars are kept. An empty stream gives "". An IOException gives null even when
     * some bytes were already read, because the string is only built after the loop finishes.
     * Every readResponse in this class passes its stream through here.
     */
    public static String getResponse(InputStream input) {
        String s = null;
        try {
            int pos = 0;
            int c = input.read();
            StringBuilder sb = new StringBuilder();

            //limit the input we recieve
            while (c >= 0 && pos < 1024) {
                // pos counts the chars kept. For example, a 2000-byte body yields its first 1024
                // chars, and the rest is left unread.
                pos++;
                sb.append((char) c);
                c = input.read();
            }

            s = sb.toString();

        } catch (IOException err) {
        }
        return s;
    }

    private static boolean activated() {
        // Set by Activate. Any positive stored value counts as activated.
        int val = SolverDB.loadIntParam("activated");
        return val > 0;
    }

    public static void Activate() {
    	// The activation request goes out only on first run or whenever VersionInfo.newBuild is
    	// true; otherwise this returns at once.
    	if (!VersionInfo.newBuild && activated()) {
    	    System.out.println("Activating app - already activated");
    		return;
    	}

        System.out.println("Activating app for the first time!");
        // The flag is saved before the request is queued. A failed or lost reply therefore does
        // not cause a retry on the next start; only a new build does.
        SolverDB.saveParam("activated", 1);
        
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	try {
                    String strResponse = getResponse(input);
                    System.out.println("activated! - " + strResponse);

                    // Any reply starting with lowercase "inf" takes this branch, and the rest of
                    // the text is ignored. The popup is shown here without checking showCredits.
                    if (strResponse.startsWith("inf")) { //"inf" response: mark user as infinite
                    	BalanceManager.setFreeUser();
                    	CreditsCallbackManager.getInstance().showBalancePopup();
                    } else {
	                    // Any other reply is read as "credits#timeAgo[#flag...]". For example,
	                    // "12#3600#like#share" gives val 12 and timeAgo 3600, then calls
	                    // markAsLiked and markAsShared.
	                    String[] words = Utils.split(strResponse, "#");
	                    
	                    if (words.length >= 2) {
		                    // trim lets " 12 " parse. A non-numeric field throws
		                    // NumberFormatException, which the catch below logs, and the balance
		                    // stays as it was.
		                    int val = Integer.parseInt(words[0].trim());
		                    long timeAgo = Long.parseLong(words[1].trim());
		                    
		                    // The balance is read before and after the update only to decide
		                    // whether to show the popup.
		                    int before = BalanceManager.getCredits();

		                    PadLogger.debug("Activate - before change credits stat: " + BalanceManager.getCreditsText());
		                    
		                    // getCreditsStats makes the same call with false as the third
		                    // argument.
		                    BalanceManager.setCreditsStat(val, timeAgo, true);
		                    
		                    PadLogger.debug("Activate - after change credits stat: " + BalanceManager.getCreditsText());

		                    int after = BalanceManager.getCredits();

		                    // Fields after the first two are trimmed and matched
		                    // case-insensitively. Unknown words are ignored, and a repeated word
		                    // simply calls the same mark method again.
		                    for (int i=2; i<words.length; i++){
		                    	if (words[i] != null) {
			                    	String word = words[i].trim();
			                    	if ("like".equalsIgnoreCase(word)) {
			                    		BalanceManager.markAsLiked();
			                    	}
			                    	else if ("invite".equalsIgnoreCase(word)) {
			                    		BalanceManager.markAsInvitedByEmail();
			                    	}
			                    	else if ("share".equalsIgnoreCase(word)) {
			                    		BalanceManager.markAsShared();
			                    	}
		                    	}
		                    }
		                    
		                    
		                    // The popup needs both showCredits and a changed balance. For example,
		                    // 5 before and 5 after shows nothing.
		                    if (AppInfo.getInstance().showCredits && before != after) {
		                    	CreditsCallbackManager.getInstance().showBalancePopup();
		                    }
	                    }	                    
	                    else {
	                    	// A reply with no "#" splits into one field and lands here, changing
	                    	// nothing.
	                    	System.out.println("Activate - error - words count should be 2 but is " + words.length);
	                    }
                    }

                    PadLogger.debug(strResponse);                    
            	} catch (Exception ex) {
                    System.out.println("Activate - error - exception thrown");
            		PadLogger.warning(ex);
            	}
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        // Consumes error response-code events so they count as handled; the only action taken is
        // the debug log. Every sender below repeats this listener.
        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			// See buildActivationRequest for the field layout.
			String str = buildActivationRequest();
			System.out.println("Activate sent - " + str);
			
			cr.setUrl(urlS);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			// Only the log line is cut to 256 chars plus "..."; the req argument still carries the
			// full string.
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			// Installs the shared error listener if it is missing, before the request joins the
			// queue.
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}
    }

    /**
     * Sends at most one request per 60 s. For example, calls at 0 s and 30 s send once, and a call
     * at 61 s sends again. A null reader returns before the timestamp is touched.
     */
    public static void getMail(final MailReader mailReader) {
    	if (mailReader == null) {
    		return;    		
    	} 
    	if (System.currentTimeMillis() - lastGotMail < 60 * 1000) {
    		return;
    	} else {
    		// The timestamp is recorded before the UDID check, so a call with a null UDID still
    		// uses up the 60 s window.
    		lastGotMail = System.currentTimeMillis();
    	}
    	
    	System.out.println("MathSolver - Getting new mail");
    	// Stored so the reply callback can reach the reader after this method has returned.
    	Activator.mailReader = mailReader;

        final String udid = Utils.getUDID();

    	if (udid == null) return;
    	
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	try {
            		String strResponse = getResponse(input);
            		System.out.println("MathSolver - reading getMail response: " + strResponse);
        			
        			// The exact text "no new mail", in any case, means nothing arrived; any other
        			// reply is handed to MailMessage.parse.
        			if (strResponse.equalsIgnoreCase("no new mail")) {
        				System.out.println("MathSolver - No new mail");
        			} else {
        				MailMessage msg = MailMessage.parse(strResponse);
        				if (msg != null) {
        					System.out.println("MathSolver - message parsed OK");
        				} else {
        					System.out.println("MathSolver - message parsing failed :-(");
        				}
        				if (msg != null) {
        					// A parsed message is delivered only when verifySignature passes and a
        					// reader is set. Otherwise it is logged and dropped.
        					if (msg.verifySignature()) {
        						System.out.println("MathSolver - message signature verified OK");
        						if (Activator.mailReader != null) {
        							System.out.println("MathSolver - message deployed");
        							Activator.mailReader.onNewMail(msg);
        						} else {
	        						System.out.println("MathSolver - no mail reader available");
	        					}
        					} else {
        						System.out.println("MathSolver - signature verification error");
        					}
        				}
        			}
            	} catch (Exception ex) {
                    System.out.println("MathSolver - GetMail - error - exception thrown");
            		PadLogger.warning(ex);
            	}
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			cr.setUrl(url);
			// Mail requests carry only the UDID after the "mail: " tag, with no version field.
			String str = "mail: " + udid;
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
			
		} catch (Exception err) {
			
		}
    }

    public static void eraseMe() {
    	// Built before the request object is created. A null UDID is concatenated as the text
    	// "null" and is still sent.
    	String str = "erase: " + Utils.getUDID();

        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	try {
        			String strResponse = getResponse(input);
        			// The erase reply is only printed; no local state changes here.
        			System.out.println("reading erase response: " + strResponse);
            	} catch (Exception ex) {
                    System.out.println("Erase - error - exception thrown");
            		PadLogger.warning(ex);
            	}
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			System.out.println("Erase sent - " + str);
			
			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
    }
    
    /**
     * Adds one listener to NetworkManager's global error listeners, so it sees errors from every
     * queued request in the app, not only these. Each event is consumed, logged, and then onError
     * runs with any exception swallowed. After the first call, repeated calls do nothing.
     */
    public static void setNetErrorHandler() {
    	if (!hasNetworkErrorHandler) {
	        NetworkManager.getInstance().addErrorListener(new ActionListener() {
	            @Override
				public void actionPerformed(ActionEvent evt) {
	                if (evt != null) {
	                    evt.consume();
	                    PadLogger.debug(evt.toString()); // debug
	
	                    if (onError != null) {
	                    	try {
	                    		onError.run();
	                    	} catch (Exception e) {
	                    		
	                    	}
	                    }
	                }
	            }
	        });
	        hasNetworkErrorHandler = true;
    	}
    }

    /**
     * Produces "Please: udid|version|T-or-P|HxW|B:build|lang|locale", with height before width.
     * For example, a phone 1920 tall and 1080 wide contributes "|P|1920x1080|". T is used when
     * Display reports a tablet.
     */
    private static String buildActivationRequest() {
        String udid = Utils.getUDID();
        String lang = Display.getInstance().getLocalizationManager().getLanguage();
    	String loc = Display.getInstance().getLocalizationManager().getLocale();

		return "Please: " + udid + "|" + getVersion() + "|" + (Display.getInstance().isTablet() ? "T" : "P") + "|" +
				Display.getInstance().getDisplayHeight() + "x" + Display.getInstance().getDisplayWidth() + "|" +
				"B:" + Build_2.buildNumber + "|" + lang + "|" + loc;
    }

    /**
     * Only an exact "inf" reply, in any case, makes the user free. Unlike Activate's prefix test,
     * a reply such as "inf#5" does nothing here. This sender installs neither the response-code
     * listener nor the shared error listener.
     */
    public static void freeCredits() {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
            	if (strResponse != null) {
            		if (strResponse.equalsIgnoreCase("inf")) { //inf stands for "infinite"
            			BalanceManager.setFreeUser();
            		} 
            	}
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        try {
        	String udid = Utils.getUDID();
	    	String str = "FreeUser: " + udid;

			cr.setUrl(urlS);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			NetworkManager.getInstance().addToQueue(cr);	    	

        } catch (Exception e) {
        }
    }

    /**
     * Sends "Buy: udid|sku|version|key" to the secure address and only logs the reply.
     */
    public static void purchase(final String sku) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending purchase to activation server: " + err.toString());
                }
            }
        };

        try {
        	String udid = Utils.getUDID();
        	// Sent in place of the key when getKey throws, so the purchase request still goes out.
        	String key = "ErrorCreatingKey";
        	try{ 
        		key = getKey(udid, sku);
        	} catch (Exception e) {
        		
        	} 

        	String str = "Buy: " + 
        			udid + "|" + 
        			sku + "|" +
        			Activator.getVersion()  + "|" +
					key;

	    	cr.setUrl(Activator.urlS);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			NetworkManager.getInstance().addToQueue(cr);	    	

        } catch (Exception e) {
        }
    }

    /**
     * Sends "Solve: udid|B: credits|OS: version|E: equation". Tutorial questions get "tut " before
     * the equation text.
     */
    public static void solve(Equation equation, boolean tutorialQuestion) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String str = "Solve: " + udid + "|B: " + BalanceManager.getCreditsText() + "|OS: " +
					getVersion() + "|E: " + (tutorialQuestion ? "tut " : "") + equation.toString();

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}
    }

    /**
     * Every small event wrapper below ends here. The request is "<Tag>: udid|version". The four
     * known actions map case-insensitively to fixed tags, so "like" or "LIKE" both become "Like";
     * any other action is used verbatim as the tag. For example, "showAds" sends "showAds:
     * <udid>|<version>".
     */
    private static void FBAction(String action) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug("FBAction response - " + strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

        // Printed before the try, so even an action that later fails is printed.
        System.out.println("FBAction sent - " + action);
		try {
			String udid = Utils.getUDID();
			String str;
			
			// A null action throws here, and the catch swallows it, so nothing is queued.
			if (action.equalsIgnoreCase("like")) {
				str = "Like: " + udid + "|" + getVersion();
			} else if (action.equalsIgnoreCase("share")) {
				str = "Share: " + udid + "|" + getVersion();
			} else if (action.equalsIgnoreCase("invite")) {
				str = "Invite: " + udid + "|" + getVersion();
			} else if (action.equalsIgnoreCase("send")) {
				str = "Send: " + udid + "|" + getVersion();
			} else {
				str = action + ": " + udid + "|" + getVersion();
			}

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			// str is always assigned by one of the branches above before this check runs.
			if (str != null && str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
    }
    
    public static void whatsapp_invite() {
    	// Not one of the four mapped actions, so the tag is sent exactly as written.
    	FBAction("whatsapp_invite");
    }

    public static void sendError(String ex) {
    	// The tag becomes "Exception: <text>", so the request reads "Exception: <text>:
    	// udid|version".
    	FBAction("Exception: " + ex);
    }
    
    public static void like() {
    	FBAction("like");
    }
    
    public static void sendGrade(String grade) {
    	// A null grade sends nothing. Spaces become underscores, so "10th grade" sends the tag
    	// "grade-10th_grade".
    	if (grade != null) {
	    	FBAction("grade-" + Utils.replace(grade, " ", "_"));
    	}
    }
    
    public static void sendGender(String gender) {
    	// Uses the same pattern as sendGrade with the "gender-" prefix; a null value sends
    	// nothing.
    	if (gender != null) {
    		FBAction("gender-" + Utils.replace(gender, " ", "_"));
    	}
    }
    
    public static void sendWeekdays(String week) {
    	// Uses its own request rather than FBAction so it can add the week text, the current
    	// millis and the push device key: "weekdays: udid|version|week|millis|deviceKey". A null
    	// week sends nothing.
    	if (week != null) {
            ConnectionRequest cr = new ConnectionRequest() {
                @Override
                protected void readResponse(InputStream input) throws IOException {
                	String strResponse = getResponse(input);
                    PadLogger.debug("Weekdays response - " + strResponse);
                }

                @Override
                protected void handleException(Exception err) {
                    if (err != null) {
                        PadLogger.debug("Error sending weekdays to server: " + err.toString());
                    }
                }
            };

            cr.addResponseCodeListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    PadLogger.debug("addResponseCodeListener called"); // debug
                    evt.consume();
                }
            });

            System.out.println("Weekdays sent - " + week);
    		try {
    			String udid = Utils.getUDID();
    			String str = "weekdays: " + udid + "|" + getVersion() + "|" + week + "|" + System.currentTimeMillis() + "|" + Push.getDeviceKey();

    			cr.setUrl(url);
    			cr.setPost(true);
    			cr.addArgument("req", str);

    			// The whole request is logged without the 256-char cut used by the other senders.
    			PadLogger.debug(str);
    			
    			setNetErrorHandler();
    			NetworkManager.getInstance().addToQueue(cr);
    		} catch (Exception err) {
    			
    		}    	
    	}
    }

    public static void sendSolution() {
    	// Maps to the fixed tag "Send" in FBAction.
    	FBAction("send");
    }

    public static void share() {
    	FBAction("share");
    }
    
    public static void connectDisplayed() {
    	FBAction("ConnectDisplayed");    	
    }
    
    public static void impression() {
    	FBAction("impression");    	
    }
    
    public static void connected10Friends() {
    	FBAction("Connected10Friends");    	
    }
    
    public static void invite() {
    	// This overload goes through FBAction with the tag "Invite"; invite(String) sends a
    	// separate "FBInvite" request.
    	FBAction("invite");    	    	
    }

    public static void showAds() {
    	FBAction("showAds");
    }

    public static void closeApp() {
    	FBAction("closeApp");
    }

    public static void killApp() {
    	FBAction("killApp");
    }
    
    public static void LevelBasic() {
    	FBAction("levelBasic");
    }

    public static void LevelAlgebra() {
    	FBAction("levelAlgebra");
    }
    
    public static void stopShowingAds() {
    	FBAction("stopShowingAds");
    }
    
    public static void equationFormShown() {
    	FBAction("equationFormShown");
    }
    
    public static void restoreCredits() {
    	FBAction("restoreCredits");
    }

    public static void openTextExplanation() {
    	FBAction("openTextExplanation");
    }

    public static void showTutorialYes() {
    	FBAction("showTutorialYes");
    }

    public static void showTutorialNo() {
    	FBAction("showTutorialNo");
    }

	public static void setMasterScene() {
            // The tag sent is "enteredMastersScene", not the method name.
            FBAction("enteredMastersScene");
	}
    
	public static void connectToFacebook() {
        // Sends "FBConnect: udid|facebookID|version". The Facebook ID is read from FacebookHelper
        // at send time, and the reply is only logged.
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug("Facebook connect response - " + strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending facebook connect to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

        System.out.println("Facebook connect sent - " + FacebookHelper.getInstance().getMyID());
		try {
			String udid = Utils.getUDID();
			String str = "FBConnect: " + udid + "|" + FacebookHelper.getInstance().getMyID() + "|" + getVersion();

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str != null && str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
	}
	
	/**
	 * Sends "FBInvite: udid|myFacebookID|friendID|version". Unlike the other senders, a failure
	 * with a null error is also logged, and an exception while building the request is logged
	 * rather than silently dropped.
	 */
	public static void invite(String friendID) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug("Facebook Invite response - " + strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending facebook invite to activation server: " + err.toString());
                } else {
                	PadLogger.debug("Error sending facebook invite - no error code");
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

        PadLogger.debug("Activator - logging Facebook invite to - " + (friendID));

		try {
			String udid = Utils.getUDID();
			String str = "FBInvite: " + udid + "|" + FacebookHelper.getInstance().getMyID() 
							+ "|" + friendID + "|" + getVersion();
			
			if (str != null && str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
			// Logged after queuing; the request may already be in flight by then.
			PadLogger.debug("Activator - sending " + str);
		} catch (Exception ex) {
	        PadLogger.debug("MathSolver - exception thrown - Activator:invite - " + ex.toString());
		}
	}

	public static void failed(SolverRes res, Equation equation) {
		// The equation's first math stage, as text, is sent as the equation field.
		failed (res, equation.getFirstMathStage().toString());
	}
	
    public static void failed(SolverRes res, String[] roots) {
    	// A null array sends nothing. Otherwise the roots are joined with "|" after "Strings: ",
    	// so {"x=1","x=2"} gives "Strings: x=1|x=2" and an empty array gives "Strings: ".
    	if (roots != null) {
	    	StringBuilder sb = new StringBuilder("Strings: ");
	    	
	    	for (int i=0; i<roots.length; i++) {
	    		if (i != 0) {
	    			sb.append("|");
	    		}
	    		sb.append(roots[i]);
	    	}
	    	
	    	failed (res, sb.toString());
    	}
    }
    
    /**
     * Sends "Failed: udid|OS: version|status|reason|equation" and only logs the reply.
     */
    public static void failed(SolverRes res, String equationStr) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String str = "Failed: " + udid + "|OS: " +
					getVersion() + "|" + res.status.toString() + "|" + res.getReason()
					+ "|" + equationStr;
			
			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}
    }

    /**
     * Sends "Click: udid|id" and only logs the reply.
     */
    public static void click(String id) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String str = "Click: " + udid + "|" + id;

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}
    }

    public static void rateNow() {
        // Android is tested first, so an Android tablet gets the Android link. Other tablets get
        // the iPad link, and everything else gets the iPhone link.
        if (Utils.isAndroid()) {
            Display.getInstance().execute(AppInfo.getInstance().getRateAndroidLink());
        } else if (Display.getInstance().isTablet()) {
            Display.getInstance().execute(AppInfo.getInstance().getRateiPadLink());
        } else {
            Display.getInstance().execute(AppInfo.getInstance().getRateiPhoneLink());
        }
    }

    public static void sendCreditStats() {
    }

	/**
	 * Sends "Ask: udid" to the secure address. A reply of "credits#timeAgo" updates the balance.
	 * "unknown" in any case, or any reply that fails to split or parse, leaves the balance
	 * unchanged because the exception is swallowed.
	 */
	static void getCreditsStats() {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);

            	if (!"unknown".equalsIgnoreCase(strResponse)) {
            		try {
	                    String[] words = Utils.split(strResponse, "#");
	                    // The fields are not trimmed here, unlike in Activate, so a value with
	                    // surrounding spaces fails to parse and the reply is ignored.
	                    int credits = Integer.parseInt(words[0]);
	                    long timeAgo = Long.parseLong(words[1]);
	                    BalanceManager.setCreditsStat(credits, timeAgo, false);
            		} catch (Exception ex) {
            			
            		}
                }

                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String str = "Ask: " + udid;

			cr.setUrl(urlS);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}
	}

	/**
	 * Joins udid, sku and the key with "#", hashes the result and hex-encodes it with
	 * Utils.toHexString. For example, udid "u1" and sku "s" hash the text "u1#s#" followed by the
	 * key.
	 */
	private static String getKey(String udid, String sku) {
		String str = udid + "#" + sku + "#" + encryptionKey;
		return Utils.toHexString(hash(str));
	}
	
    /**
     * Starts at 5381 and, for each char, sets hash to hash*33 + char, using 64-bit long arithmetic
     * that wraps on overflow. For example, "a" gives 5381*33+97 = 177670, "ab" gives 177670*33+98
     * = 5863208, and "" gives 5381.
     */
    private static long hash(String str)
    {
        long hash = 5381;
        for (int i = 0; i < str.length(); i++)
            hash = ((hash << 5) + hash) + str.charAt(i);
        return hash;
    }

    /**
     * Builds "<platform>_<build><test-group suffix>", which most requests include as their version
     * field.
     */
    public static String getVersion() {
    	return Display.getInstance().getPlatformName() + "_" + Build_2.buildNumber + TestGroupsManager.getTestGroupSuffix();
	}

	/**
	 * Sends "RegDeviceKey: udid|deviceKey|version|millis" and only logs the reply.
	 */
	public static void registerDeviceKey(String deviceKey) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String str = "RegDeviceKey: " + udid + "|" + deviceKey + "|" + getVersion() + "|" + System.currentTimeMillis();

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);

			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}

			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
		
	}

	/**
	 * The device key is read from Push at send time rather than passed in. The request is
	 * "ranPush: udid|deviceKey|msgID|version".
	 */
	static void ranPush(String msgID) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String deviceKey = Push.getDeviceKey();
			String str = "ranPush: " + udid + "|" + deviceKey + "|" + msgID + "|" + getVersion();

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);

			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}

			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
		
	}

	/**
	 * Sends only the friend's id, with no UDID. The reply is matched by substring, and "YES" is
	 * tested first, so a reply containing both words counts as connected. A reply with neither
	 * word leaves both records as they were. The collection and the passed object are updated
	 * together, so callers holding the object see the change.
	 */
	public static void updateConnectedStatus(final FriendOnFacebook friend) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
            	
            	PadLogger.debug(strResponse);
            	
            	// indexOf finds "YES" anywhere in the reply, regardless of surrounding text.
            	if (strResponse.indexOf("YES") >= 0) {
            		InvitedFriendsCollection.getInstance().markFriendConnected(friend.id, true);
            		friend.connected = true;
            	} else if (strResponse.indexOf("NO") >= 0) {
            		InvitedFriendsCollection.getInstance().markFriendConnected(friend.id, false);
            		friend.connected = false;
            	}
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error checking if friend (" + friend.id + "; " + friend.name+ ") has connected: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String str = "isConnected: " + friend.id;

			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);

			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}

			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
		
	}

	public static void setLanguage(Language lang) {
        // The tag is the free text "Lang set to <name>", sent through FBAction's verbatim branch.
        FBAction("Lang set to " + lang.getName());
	}

	/**
	 * Sends "json: udid|version|json" to the secure address. If the reply contains "hacker!"
	 * anywhere, setHacker runs before the popup is shown; any other reply is only printed and
	 * logged.
	 */
	public static void sendReceipt(String json) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	try {
        			String strResponse = getResponse(input);
        			System.out.println("purchse verified - " + strResponse);
        			
        			if (strResponse.indexOf("hacker!") >= 0) {
        				CreditsCallbackManager.getInstance().setHacker();
        				CreditsCallbackManager.getInstance().showBalancePopup();
        			}

        			PadLogger.debug(strResponse);
            	} catch (Exception ex) {
                    System.out.println("Activate - error - exception thrown");
            		PadLogger.warning(ex);
            	}
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
	        System.out.println("Json sent - " + json);
			
			cr.setUrl(urlS);
			cr.setPost(true);
			
	        String udid = Utils.getUDID();
			
			cr.addArgument("req", "json: " + udid + "|" + getVersion() + "|" + json);
			
			// Only the JSON part is logged, cut at 256 chars; the full request with the UDID and
			// version prefix is sent.
			if (json.length() > 256) {
				PadLogger.debug(json.substring(0, 256) + "...");
			} else {
				PadLogger.debug(json);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}
	}

	public static void fillSurvey() {
        FBAction("fillSurvey");
	}

	public static void showFormulas() {
        FBAction("showFormulas");
	}

	public static void showMissionComplete() {
        FBAction("showMissionComplete");
	}

	public static void showInteractiveHistory() {
        FBAction("showInteractiveHistory");
	}

	public static void showInteractiveForm() {
        FBAction("showInteractiveForm");
	}
	
	public static void showHistoryPopup() {
        FBAction("showHistoryPopup");
	}

	public static void openPopup() {
        FBAction("openKBPopup");
	}

	public static void mark(String mark) {
        // Any free-form text becomes the tag unchanged unless it matches one of FBAction's four
        // mapped actions.
        FBAction(mark);
	}

	public static void postGameAnalysis() {
        FBAction("postGameAnalysis");
	}

	public static void subscriptionActive() {
        FBAction("subscriptionActive");
	}

	/**
	 * Uses the same layout as failed(SolverRes, String) under the "Disambig" tag.
	 */
	public static void disambig(SolverRes res, String equationStr) {
        ConnectionRequest cr = new ConnectionRequest() {
            @Override
			protected void readResponse(InputStream input) throws IOException {
            	String strResponse = getResponse(input);
                PadLogger.debug(strResponse);
            }

            @Override
			protected void handleException(Exception err) {
                if (err != null) {
                    PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
            }
        };

        cr.addResponseCodeListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PadLogger.debug("addResponseCodeListener called"); // debug
                evt.consume();
            }
        });

		try {
			String udid = Utils.getUDID();
			String str = "Disambig: " + udid + "|OS: " +
					getVersion() + "|" + res.status.toString() + "|" + res.getReason()
					+ "|" + equationStr;
			
			cr.setUrl(url);
			cr.setPost(true);
			cr.addArgument("req", str);
			
			if (str.length() > 256) {
				PadLogger.debug(str.substring(0, 256) + "...");
			} else {
				PadLogger.debug(str);
			}
			
			setNetErrorHandler();
			NetworkManager.getInstance().addToQueue(cr);
		} catch (Exception err) {
			
		}    	
	}

	public static void visit(final String page, final String refer) {
		// The page is first sent through FBAction as a tag; a null page there is swallowed inside
		// FBAction.
		mark(page);
		
		if (!analyticsInitialized) {
			analyticsInitialized = true;
		}
		
		// Analytics run on a background task so this call returns at once. A null page skips the
		// visit, a null refer is sent as "", and exceptions are swallowed.
		Display.getInstance().scheduleBackgroundTask(new Runnable() {			
			@Override
			public void run() {
			    String r = refer;
			    String s = page;

				try {
					if (page != null) {
						if (r == null) {
							r = "";
						}
						
						AnalyticsService.visit(page, r);
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	public static void menuPressed(String txt) {
		// Spaces become underscores, so "Buy credits" sends the tag "menu_Buy_credits".
		FBAction("menu_" + Utils.replace(txt, " ", "_"));		
	}

	/**
	 * Returns the address used by the non-credit requests; when the activation.url property is
	 * set, it equals the secure address.
	 */
	public static String getURL() {
		return url;
	}

	public static void worksheetProblem(String ID) {
		// Sends the tag "wks_" followed by the ID, through FBAction's verbatim branch.
		FBAction("wks_" + ID);
	}
}
