/*
 * Handles Firebase Cloud Messaging callbacks for a Codename One Android app. Each incoming data
 * message supplies a type, text, image and category. If the app is running and its main object
 * implements PushCallback, the text goes to that object on the EDT. Otherwise the message is
 * queued through AndroidImplementation, and for the listed types a tray notification is built from
 * all queued messages of that type. New registration tokens are saved in Preferences with a
 * cn1-fcm- prefix and reported to the same callback; StubUtil supplies the running state, the stub
 * activity class and the main object.
 */
package com.codename1.impl.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.codename1.io.Preferences;
import com.codename1.push.PushCallback;
import com.codename1.ui.Display;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CN1FirebaseMessagingService
extends FirebaseMessagingService {

    protected boolean appIsRunning(){
        return com.codename1.impl.android.StubUtil.appIsRunning();
    }

    protected Class getAppStubClass(){
        return com.codename1.impl.android.StubUtil.getAppStubClass();
    }
    
    protected Object getMain(){
        return com.codename1.impl.android.StubUtil.getMain();
    }

    /**
     * getIdentifier looks up a drawable by name in this package and returns 0 when none matches,
     * and getDrawable then rejects that id with Resources.NotFoundException.
     */
    private Drawable getDrawable(String name, Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
        return resources.getDrawable(resourceId);
    }

    private int getDrawableResourceId(String name, Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
        return resourceId;
    }
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        
        System.out.println("Message received " + remoteMessage.getData());
		// All four fields come from the data payload, so any of them may be null; the "101" checks
		// use equals on the literal, which is null-safe.
		final String messageType = remoteMessage.getData().get("messageType");
		final String message = remoteMessage.getData().get("message");
		final String image = remoteMessage.getData().get("image");
		final String category = remoteMessage.getData().get("category");
		
		System.out.println("Push message received: " + message);
                System.out.println("Push type: " + messageType);
		System.out.println("Is running: " + appIsRunning());
		
		// A running app gets the message straight through the callback; a stopped app has it
		// stored for delivery at launch and may get a tray notification.
		if(appIsRunning()){
			
			final Object main = getMain();
			
			if(main instanceof PushCallback) {
				// Set the push type parameter
				Display.getInstance().setProperty("pushType", messageType);
				final Context service = this;
                // callSerially runs the delivery on the EDT, where Codename One UI code runs; the
                // captured values are final so the anonymous class can use them.
                Display.getInstance().callSerially( new Runnable() {
                    public void run() {
					    AndroidImplementation.initPushContent(message, image, messageType, category, service);
					    
                        // Types 3 and 6 carry two parts separated by ';', and each part is pushed
                        // in turn, so 'a;b' pushes 'a' and then 'b'. Type 101 pushes only the text
                        // after the first space.
                        if(messageType != null && (Integer.parseInt(messageType) == 3 ||(Integer.parseInt(messageType) == 6))){
                            String[] push = message.split(";");
                            ((PushCallback) main).push(push[0]);
                            ((PushCallback) main).push(push[1]);
                        }else if ("101".equals(messageType)) {
                            ((PushCallback) main).push(message.substring(message.indexOf(" ")+1));
                        } else {
                            ((PushCallback) main).push(message);
                        }
                    }
                });
			}
			
		}else{
            // the callback will be invoked when the application is launched...
			int badgeNumber = -1;
			// Type 101 text starts with a badge count and a space: '5 New answer' gives badge 5
			// here and the text 'New answer' below.
			if ("101".equals(messageType)) {
				badgeNumber = Integer.parseInt(message.substring(0, message.indexOf(" ")));
			}
			
            // The message is queued before the type check, so types that get no tray notification
            // are still stored.
            AndroidImplementation.appendNotification(messageType, message, image, category, this);
            
			// these push types are non-intrusive and require no additional action other then delivering the message
			if(messageType == null || messageType.length() == 0 || Integer.parseInt(messageType) < 2 || 
					messageType.equals("3") || messageType.equals("4") || messageType.equals("5") || messageType.equals("6") || messageType.equals("101")){ 
				// Types that reach this point are null or empty, any number below 2, 3 through 6,
				// and 101; others, such as 2 or 7, are only queued.
				String actualMessage = message;
				if ("101".equals(messageType)) {
					actualMessage = message.substring(message.indexOf(" ")+1);
				}
				String title = "YHomework";
				// Types 3 and 6 show only their first part. Type 4 uses 'title;text', so
				// 'Reminder;Open the app' gives the title Reminder and the text Open the app.
				if(messageType != null && (Integer.parseInt(messageType) == 3 ||(Integer.parseInt(messageType) == 6))){
					actualMessage = message.split(";")[0];
				}
				if(messageType != null && (Integer.parseInt(messageType) == 4)){
					String[] result = message.split(";");
					title = result[0];
					actualMessage = result[1];
				}
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				// should fire the application...
				Intent newIntent = new Intent(this, getAppStubClass());
				// A tap opens the app stub; FLAG_CANCEL_CURRENT replaces any earlier pending
				// intent that has request code 0 for this intent.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				Bitmap icon = null;
				icon = ((BitmapDrawable)getDrawable("icon", this)).getBitmap();
				// Because the id is fixed, each notify replaces this service's previous
				// notification instead of adding another.
				int notifyID = 1;

				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
						.setContentTitle(title)
						.setSmallIcon(getDrawableResourceId("ic_stat_notify", this))
						.setLargeIcon(icon)
						.setContentIntent(contentIntent)
						.setAutoCancel(true)
						.setWhen(System.currentTimeMillis())
						.setTicker(actualMessage);

				// play default notification sound, except for types 5 and 6
				if (messageType == null || Integer.parseInt(messageType) != 5 
						&& Integer.parseInt(messageType) != 6) {
					// Sound plays for a null type and for every type except 5 and 6; && binds
					// tighter than ||, so a null type never reaches parseInt.
					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					mNotifyBuilder.setSound(alarmSound);
				}


				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mNotifyBuilder.setCategory("Notification");

				}

				AndroidImplementation.setNotificationChannel(nm, mNotifyBuilder, this);
                
                // Returns the queued messages of this type: a single message becomes the body
                // text, and several become lines of an inbox-style list.
                String[] messages = AndroidImplementation.getPendingPush(messageType, this);
				int numMessages = messages.length;
				if(numMessages == 1) {
					mNotifyBuilder.setContentText(messages[0]);
				} else {
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					for(int i=0;i<messages.length;i++) {
						inboxStyle.addLine(messages[i]);
					}
					mNotifyBuilder.setStyle(inboxStyle);
				}
				// The number shown with the notification is the 101 badge when one was parsed, and
				// otherwise the count of queued messages.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (badgeNumber >= 0) {
						mNotifyBuilder.setNumber(badgeNumber);
					} else {
						mNotifyBuilder.setNumber(numMessages);
					}
				}
                
               
				// Category actions and the rich styles below apply only when one message is
				// queued; an IOException from adding actions is logged and the notification is
				// still issued.
				if(category != null && numMessages == 1){
					try {
						AndroidImplementation.addActionsToNotification(null, category, mNotifyBuilder, newIntent, this);
					} catch (IOException ex) {
						Logger.getLogger(CN1FirebaseMessagingService.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
				
				if(image != null && numMessages == 1) {
					// Big picture style with the downloaded image
					final NotificationCompat.Builder fNotifyBuilder = mNotifyBuilder;
					final int fNotifyID = notifyID;
					final NotificationManager fnm = nm;
					// The image downloads before notify is called; if the download fails,
					// getBitmapfromUrl returns a null bitmap.
					fNotifyBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapfromUrl(image)));
					fnm.notify(fNotifyID, fNotifyBuilder.build());
					
				} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && numMessages == 1 && (messages[0].contains("\n") || messages[0].length() > 100)) {
					// Big text style for long or multi-line messages
					mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messages[0]));
					// Builds the notification and issues it.
					nm.notify(notifyID, mNotifyBuilder.build());
					
					
				} else {
					// Builds the notification and issues it.
					nm.notify(notifyID, mNotifyBuilder.build());
				}
			}
		}
    }
    
    /**
     * Opens a connection, casts it to HttpURLConnection and decodes the response stream into a
     * Bitmap; on any exception it prints the stack trace and returns null.
     */
    private Bitmap getBitmapfromUrl(String imageUrl) {
	    Bitmap bitmap = null;
	    try {
	        URL url = new URL(imageUrl);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
    
    /**
	 * Called when firebase cloud messaging issues a new registration token.
	 * The token is stored and, if this completes successfully, the
	 * registeredForPush callback is invoked.
	 */
	public void onNewToken(String token)
	{
		// main is fetched once, so every branch, including the catch block, reports to the same
		// object.
		final Object main = getMain();
		
		try 
		{
			// A null token is reported with code 1; an exception while storing or reporting is
			// reported with code 0 and its message.
			if (token == null) 
			{
				if (main instanceof PushCallback) 
				{
					((PushCallback) main).pushRegistrationError("Failed to get FCM token.  Null token returned", 1);
				}
			}
			else
			{
				// The stored push key and the value passed to registeredForPush are the same
				// prefixed string.
				Preferences.set("push_key", "cn1-fcm-" + token);
				
				if (main instanceof PushCallback) 
				{
					((PushCallback) main).registeredForPush("cn1-fcm-" + token);
				}
			}
		}
		catch (Exception ex) 
		{
			if (main instanceof PushCallback) 
			{
				((PushCallback) main).pushRegistrationError("Failed to register push: " + ex.getMessage(), 0);
			}
			System.out.println("Failed to get fcm token.");
			ex.printStackTrace();
		}
			
	}
    
}
