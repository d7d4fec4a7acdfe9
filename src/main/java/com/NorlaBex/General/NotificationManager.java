/*
 * Schedules local notifications through the Codename One Display: one-off alerts after a delay in
 * seconds, and homework reminders set for 16:00 on a given weekday. A single lazily created
 * instance keeps the most recently scheduled notification and when it was scheduled, so its age in
 * minutes can be read later. It also holds creditGiven and creditsBefore, which the retention
 * bonus flow writes while it awards a credit. Incoming notifications are only logged.
 */
package com.NorlaBex.General;

import com.codename1.notifications.LocalNotification;
import com.codename1.ui.Display;

import common.Database.PadLogger;

import java.util.Calendar;

public class NotificationManager {
    /**
     * 2880000*60 is 172,800,000 milliseconds, or 48 hours, and the product stays within int range
     * before it widens to long.
     */
    public final static long BonusTTL = 2880000*60;
    public final static boolean IsDebug = false;

    private static final String CreditsNotificationPrefix = "bonus-credits-notification-";
    static NotificationManager instance = null;
    public static String FirstHWNotifID = "first-hw";
    private long pendingNotifTimeStamp = 0;
    private LocalNotification pendingNotif = null;
    /**
     * The retention bonus flow writes these fields. creditsBefore holds the balance taken before a
     * bonus and is -1 until one is taken; creditGiven turns true once the credit step has run.
     */
    public boolean creditGiven = false;
    public int creditsBefore = -1;

    public static NotificationManager getInstance()
    {
        if (instance != null)
            return instance;
        instance = new NotificationManager();
        return instance;
    }

    private NotificationManager()
    {}

    int bonusCredits = 1;
    public boolean sendLocalNotification(String title, String body, int secondsDelay) {
        LocalNotification n = new LocalNotification();
        // The id joins the prefix and bonusCredits, so calls made while that field is unchanged
        // share one id.
        n.setId(CreditsNotificationPrefix + (bonusCredits));
        n.setAlertTitle(title);
        n.setAlertBody(body);

        Display.getInstance().scheduleLocalNotification(n, System.currentTimeMillis() + (secondsDelay*1000),0 );
        pendingNotif = n;
        // The stamp is taken at scheduling time, not delivery time; getNotificationAgeMinutes
        // measures from here, and from 0 before the first call.
        pendingNotifTimeStamp = System.currentTimeMillis();
        return true;
    }

    public int getNotificationAgeMinutes()  {
        // Integer division truncates, so 150,000 ms elapsed gives 2.
        return  (int)((System.currentTimeMillis() - pendingNotifTimeStamp) / 60000);
    }

    // get the milliseconds from epoch of the next occurrence of the given weekday at the given hour
    private long getNextMs(int dayOfWeek, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.getTime();
        // Calendar numbers Sunday as 1, so the +1 maps the 0-6 input onto it. For example, now
        // Wednesday (4) at 10:00 with target Monday (1) at hour 16 gives daysDiff 2-4 = -2, which
        // becomes 5, and hourDiff 6, so the result is next Monday at 16:00; the current minutes
        // and seconds carry over.
        int daysDiff = dayOfWeek + 1 - cal.get(Calendar.DAY_OF_WEEK);
        int hourDiff = hour - cal.get(Calendar.HOUR_OF_DAY);
        // A target day that is today with its hour already reached also moves to next week.
        if (daysDiff < 0 || (daysDiff == 0 && hourDiff <= 0))
            daysDiff += 7;
        cal.add(Calendar.DAY_OF_WEEK,daysDiff);
        cal.add(Calendar.HOUR_OF_DAY,hourDiff);
        long ms = cal.getTimeInMillis();
        return ms;

    }

    /*
    Day of week 0-6, 0-Sunday
     */
    public void setHomeworkNotif(int dayOfWeek) {
        long ms = getNextMs(dayOfWeek, 16);
        LocalNotification n = new LocalNotification();
        n.setId("homework-" + dayOfWeek);
        String title = "Homework time?";
        String body = "Use yHomework to make sure you got it right.";
        n.setAlertTitle(title);
        n.setAlertBody(body);
        Display.getInstance().scheduleLocalNotification(n, ms,5 );
    }
    public void onNotif(String notificationId) {
        PadLogger.info("Received local notification " + notificationId);
    }
}
