/*
 * Wraps a Codename One ConnectionRequest so subclasses receive the body as a string, an error or a
 * timeout through three abstract callbacks. send blocks a new thread on addToQueueAndWait.
 * isTimeout is set before the wait and cleared only in readResponse, so a request that returns
 * without a response triggers onTimeout. isCanceled then makes any late readResponse return early.
 */
package common.Utilities;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Credits.Activator;
import common.Database.PadLogger;

import java.io.IOException;
import java.io.InputStream;

public abstract class TimeoutCR {
	ConnectionRequest cr = null;
	boolean isTimeout = true;
	boolean isCanceled = false;
	
    public TimeoutCR(String url, int timeout, boolean isPost) {
        cr = new ConnectionRequest(){
        	@Override
			protected void readResponse(InputStream input) throws IOException {
        		isTimeout = false;
        		if (isCanceled) return;
        		
		    	try {
		    		String str = Activator.getResponse(input); 
		    		onResponse(str);
		    	}catch(Exception ex){
		    		System.out.println("Activate - error - exception thrown");
		    		PadLogger.warning(ex);
		    	}	    		        		
		    } 	     
        	
            @Override
            protected void handleException(Exception err) {
                if(err != null) {
                	PadLogger.debug("Error sending file to activation server: " + err.toString());
                }
                onError(err);
            }      
            
        };
        // Logs each response-code event and marks it consumed.
        cr.addResponseCodeListener(new ActionListener(){
        	@Override
			public void  actionPerformed(ActionEvent evt) {
        		PadLogger.debug("addResponseCodeListener called");
                evt.consume();
            }
        });
        // Any exception during setup is swallowed silently.
        try{        	
            cr.setUrl(url);
            cr.setPost(isPost);
            cr.setTimeout(timeout);
            Activator.setNetErrorHandler();
        }catch (Exception e){}
    }

    public void addArgument(String key, String val){
    	cr.addArgument(key, val);
    }
    
    public void send(){
    	// Callbacks therefore run off the caller's thread: readResponse on the network thread,
    	// onTimeout on this new one.
    	Thread t = new Thread(new Runnable(){					
			@Override
			public void run() {
				isTimeout = true;
				NetworkManager.getInstance().addToQueueAndWait(cr);

				if (isTimeout){
					isCanceled = true;
					onTimeout();
				}        	
			}
		});
		t.start();
    }
    
    public abstract void onError(Exception ex);
    public abstract void onTimeout();
    public abstract void onResponse(String str);
}
