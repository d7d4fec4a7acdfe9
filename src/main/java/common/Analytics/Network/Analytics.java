/*
 * Collects usage events and uploads them over HTTP POST to an analytics server, keeping
 * unacknowledged events in local storage. report sends each event on a background task; if no
 * response is read, the event's XML goes to an in-memory queue that save splits into "Analytics_"
 * files of 100 entries, writing the rest to "Analytics.txt". A timer started by start, which init
 * calls once a site ID is stored, runs sync every five minutes to upload each such file and delete
 * it when the server echoes its name. registerToSite and getAvailableSites block on the network
 * queue and report through the shared static flags error, responseRead and timeout.
 */
package common.Analytics.Network;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.io.Storage;
import com.codename1.ui.Display;

import common.Analytics.DB.AnalyticsEvent;
import common.Analytics.DB.enumAnalyticsEventType;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Database.UUID;
import common.MathMagics.Display.MathSession;
import common.Utilities.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Analytics {
	/**
	 * Gates report, start and sync; when false none of them does any work.
	 */
	private static final boolean AnalyticsIsActive = true;
	/**
	 * Converted to milliseconds at scheduling: 5*60*1000 = 300000 ms between sync runs.
	 */
	private static final int SyncCycle = 5*60; // seconds
	/**
	 * sync returns early while fewer than 5000 ms have passed since start recorded startupTime.
	 */
	private static final long WakeupDelay = 5000; // ms
	public static final String analyticsURL = "http://stats-host.example/Analytics.jsp";
	/**
	 * pack writes a file only when the queue holds more than this many events, so 101 queued
	 * events give one file of 100 and leave 1 in the queue.
	 */
	private static final int packSize = 100;
    private static long startupTime = 0;
    private static ArrayList<String> eventsQueue = new ArrayList<String>();
    private static Timer timer = null;
    private static boolean duringPacking = false;
    /**
     * Shared by the blocking calls below, which reset them before sending and read them after the
     * request finishes.
     */
    static boolean error = false;
    static boolean responseRead = false;
    /**
     * Set to true before a request and cleared only when a response is read, so it stays true
     * after a timeout or an exception.
     */
    public static boolean timeout = false;
    
    private static void report(final AnalyticsEvent event){
    	if (AnalyticsIsActive){
	    	Display.getInstance().scheduleBackgroundTask(new Thread(new Runnable(){
				@Override
				public void run() {
					// The encoded XML is posted as "event", with its length as "len".
					String strHex = Utils.encode(event.toXML());
			    	ConnectionRequest cr = new ConnectionRequest(){
				         protected void readResponse(InputStream input) throws IOException {
				             String strResponse = Utils.readToEnd(input);
				             if (strResponse == null || strResponse.indexOf("Error")>=0){
				            	 System.out.println(strResponse);
				             }
				             // Any response body, including one containing "Error", counts as
				             // delivery and keeps the event out of the queue.
				             timeout = false;
				         }
				 		 @Override
				         protected void handleException(Exception err) {
				 			System.out.println("Error sending file to analytics server: "+err.toString());
				         }
			    	};
			    	cr.setUrl(analyticsURL);
					cr.setPost(true);
					cr.addArgument("udid", Utils.getUDID());//UDID
					cr.addArgument("len", Integer.toString(strHex.length()));
					cr.addArgument("event", strHex);
					if (event.toXML().length()>200){
						System.out.println("sending: "+event.toXML().substring(0,200));
					} else {
						System.out.println("sending: "+event.toXML());
					}
					cr.setTimeout(5000);
					// cleared by readResponse when the server answers
					timeout = true;
					// Blocks this background task until the request ends, so the check below sees
					// whether readResponse ran.
					NetworkManager.getInstance().addToQueueAndWait(cr);
					if (timeout){
						// The raw XML, not the encoded form, is queued and persisted through save.
						eventsQueue.add(event.toXML());
						save();
					} 
				}
	    	}));
    	}
    }
    
    public static String getSiteID(){
    	return SolverDB.loadParam("SiteID");
    }
    
    public static void setSiteID(String siteID){
    	SolverDB.saveParam("SiteID", siteID);
    }
    
    
    /**
     * Returns true and starts the sync timer only when a site ID is already stored; otherwise
     * nothing is scheduled.
     */
    public static boolean init(){
    	boolean result = false;
    	String siteID = getSiteID();
    	if (siteID != null){
    		//site registered
    		start();
    		result = true;
    	} 
    	return result;
    }
    
    public static void start(){
    	if (AnalyticsIsActive){
	        startupTime = System.currentTimeMillis();
	    	timer = new Timer();
	    	TimerTask tt = new TimerTask(){
				@Override
				public void run() {
					sync();
				}
	    	};
	    	// The first run fires at once but returns inside the 5000 ms wake-up window, so the
	    	// first real upload happens 300 s after start.
	    	timer.schedule(tt, 0, SyncCycle*1000);
    	}
    }
    
    /**
     * Cancels the timer; sync runs again only after another start or a forceSync.
     */
    public static void pause(){
    	if (timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }
    
    /**
     * Still subject to the wake-up delay and the idle-queue check inside sync.
     */
    public static void forceSync(){
    	sync();
    }
    
    private static void sync(){
    	if (AnalyticsIsActive){
    		//check if network is free/inactive
        	if (System.currentTimeMillis() - startupTime < WakeupDelay){
        		return;
        	}
        	// Skips the whole pass while other requests are pending, leaving the files for a later
        	// cycle.
        	if (!NetworkManager.getInstance().isQueueIdle()){
        		return;
        	}
        	
	    	//send all packed analytics files
	    	String[] entries = Storage.getInstance().listEntries();
	    	for (int i=0; i<entries.length; i++){
	    		// The "Analytics_" prefix picks only packed files, so "Analytics.txt" is never
	    		// sent here.
	    		if (entries[i] != null && entries[i].startsWith("Analytics_")){
	    			sendFile(entries[i]);
	    		}
	    	}
    	}
    }
    
    private static void sendFile(final String filename){
    	//1. read file content
    	//2. send to server
    	//3. if result is ok, delete file
    	
    	ConnectionRequest cr = new ConnectionRequest(){
	         protected void readResponse(InputStream input) throws IOException {
	             String strResponse = Utils.readToEnd(input);
	             if (strResponse == null || !strResponse.startsWith("OK")){
	            	 System.out.println(strResponse);
	             } else {
	            	 // Expects "OK" plus one separator before the name on the first line: "OK
	            	 // Analytics_x.txt\n..." gives "Analytics_x.txt". On a mismatch the file is
	            	 // kept and retried on the next sync.
	            	 String syncedName = Utils.split(strResponse, "\n")[0].substring(3).trim();
	            	 if (!filename.equals(syncedName)){
	            		 System.out.println(strResponse);
	            		 return;
	            	 }
	            	 System.out.println("deleting '"+filename+"'");
	            	 Storage.getInstance().deleteStorageFile(filename);
	            	 // If the file survives the first delete, the storage cache is flushed and the
	            	 // delete is tried once more.
	            	 if (Storage.getInstance().exists(filename)){
	            		 System.out.println("--- Error deleting '"+filename+"'");
	            		 Storage.getInstance().flushStorageCache();
	            		 Storage.getInstance().deleteStorageFile(filename);
	            		 if (Storage.getInstance().exists(filename)){
	            			 System.out.println("--- Still gets an error deleting '"+filename+"'");
	            		 }
	            	 }
	            	 System.out.println("file "+filename+" synced successfully!");
	             }
	         }
			 @Override
	         protected void handleException(Exception err) {
				System.out.println("Error sending file to analytics server: "+err.toString());
	         }
    	};
    	// Starts as an empty array, so a missing or unreadable entry is sent as the count "0".
    	Object[] os = new String[0];
    	Object obj = os;
    	obj = Storage.getInstance().readObject(filename);
		if (obj != null) {
            os = (Object[])obj;
            obj = os;
            
        }
		StringBuilder sb = new StringBuilder();
		// The payload is the count followed by each entry after a "<newline>" marker, e.g. two
		// entries a and b give "2<newline>a<newline>b".
		sb.append(Integer.toString(os.length));
		for (int i=0; i<os.length; i++){
			sb.append("<newline>").append(os[i].toString());
		}
		String str = sb.toString();
    	cr.setUrl(analyticsURL);
		cr.setPost(true);
		cr.addArgument("filename", filename);
		cr.addArgument("data", sb.toString());
		if (str.length()>200){
			System.out.println(str.substring(0,200));
		} else {
			System.out.println(str);
		}
		// Queued without waiting, unlike report; deletion happens later in readResponse.
		NetworkManager.getInstance().addToQueue(cr);
    }
    
    private static boolean pack(){
    	// Returns true only when it wrote a file, which lets save loop until the queue is back to
    	// at most packSize entries.
    	if (eventsQueue != null && !eventsQueue.isEmpty()){
	    	if (!duringPacking){
	    		if (eventsQueue.size()>packSize){
	    			//write to storage with new filename
		    		duringPacking = true;
		    		// A random UUID keeps each packed file's name distinct within the "Analytics_"
		    		// prefix that sync looks for.
		    		String filename = "Analytics_"+UUID.randomUUID().toString()+".txt";
		    		String[] data = new String[packSize];
		    		for (int i=0; i<packSize; i++){
		    			data[i] = eventsQueue.get(i);
		    		}
		    		Storage.getInstance().writeObject(filename, data);
		    		// Removes the same oldest entries just written, keeping queue order for the
		    		// rest.
		    		for (int i=0; i<packSize; i++){
		    			eventsQueue.remove(0);
		    		}
		    		duringPacking = false;
		    		return true;
	    		} else {
	    			duringPacking = false;
	    			return false;
	    		}
	    	}
    	}
    	return false;
    }
    
    private static void save(){
    	//pack the queue into files while it is too big
    	while (pack()){
    	};
    	//save back queue events in storage (normal size)
    	String[] arr = new String[eventsQueue.size()]; 
        eventsQueue.toArray(arr);
    	// Overwrites the previous snapshot with the events that were not packed.
    	Storage.getInstance().writeObject("Analytics.txt", arr);
    }
	
    public static void report(enumAnalyticsEventType eventID){
    	// Tags the event with the current question ID and leaves both extra parameters null.
    	report(eventID, MathSession.getCurrentQuestionID(), null, null);
    }
    
    public static void report(enumAnalyticsEventType eventID, String questionID, String param1, String param2){
       	report(new AnalyticsEvent(Utils.getUDID(), eventID, questionID, param1, param2));
    }
    
    public static boolean registerToSite(String dbURL, final String siteID, String password, final int TTL){
 		boolean result = false;
 		// Reset here because the same static flags are shared with getAvailableSites.
 		error = false;
 		responseRead = false;
 
 		ConnectionRequest cr = new ConnectionRequest(){
	         protected void readResponse(InputStream input) throws IOException {
		         responseRead = true;
	             String strResponse = Utils.readToEnd(input);
	             PadLogger.info("Register to site: "+strResponse);
	            
	             // This local variable shadows the static error, so a bad response only prevents
	             // storing the site ID; the static flag is set only by handleException.
	             boolean error = false;

	             if (strResponse == null){
	            	 error = true;
	             } else if (strResponse.startsWith("Error registering user")){
            	 	 error = true;
	             } else if (!strResponse.toLowerCase().startsWith(siteID.toLowerCase())){
	            	 error = true;
	             }
	             if (!error){
	            	 setSiteID(strResponse);
	             }
	         }
			 @Override
	         protected void handleException(Exception err) {
				 error = true;
				 PadLogger.info("Error registering device to site");
				 System.out.println("Error registering device to site");
	         }
	    };
	    cr.setUrl(dbURL);
		cr.setPost(true);
		String str = "Reg: "+Utils.getUDID()+"|"+siteID+"|"+password;
		cr.addArgument("req", str);
		cr.setTimeout(TTL);
		// the password is kept out of the logs
		String logStr = "Reg: "+Utils.getUDID()+"|"+siteID+"|***";
		System.out.println(logStr);
		PadLogger.info("Registering to site: "+logStr);
		// TTL is the request timeout in milliseconds, and this call blocks until the request
		// completes or times out.
		NetworkManager.getInstance().addToQueueAndWait(cr);
		if (!responseRead){
			timeout = true;
		}
		// Success is judged by the stored site ID, so an ID saved earlier also yields true.
		return getSiteID()!=null;
    }
    
    public static boolean getAvailableSites(String dbURL, final int TTL){
 		boolean result = true;
 		error = false;
 		responseRead = false;
 
 		ConnectionRequest cr = new ConnectionRequest(){
	         protected void readResponse(InputStream input) throws IOException {
		         responseRead = true;
	             String strResponse = Utils.readToEnd(input);
	             PadLogger.info("Obtain sites list");
	             boolean error = false;

	             if (strResponse == null){
	            	 error = true;
	             } else if (strResponse.startsWith("Error")){
            	 	 error = true;
	             }
	             if (!error){
	            	 // The school list is cleared and rebuilt only when the response is not an
	            	 // error.
	            	 enumSchool.clearValues();
	            	 String[] lines = Utils.split(strResponse, "\n");
	            	 for (int i=0; i<lines.length; i++){
	            		 if (lines[i]!=null && lines[i].length()!=0){
			            	 // Each non-empty line is split on ";" and its first two fields are
			            	 // passed to addSchool.
			            	 String[] words = Utils.split(lines[i], ";");
			            	 enumSchool.addSchool(words[0], words[1]);
	            		 }
	            	 }
	            	 responseRead = true;
	             }
	         }
			 @Override
	         protected void handleException(Exception err) {
				 error = true;
				 PadLogger.info("Error registering device to site");
				 System.out.println("Error registering device to site");
	         }
	    };
	    cr.setUrl(dbURL);
		// Sent as a GET request, unlike the other requests in this class.
		cr.setPost(false);
		String str = "getSites";
		cr.addArgument("req", str);
		cr.setTimeout(TTL);
		System.out.println(str);
		PadLogger.info("Obtaining sites list");
		NetworkManager.getInstance().addToQueueAndWait(cr);
		if (!responseRead){
			timeout = true;
		}
		// Returns true only when neither timeout nor the static error flag is set after the call.
		return !(timeout || error);
    }
    
}
