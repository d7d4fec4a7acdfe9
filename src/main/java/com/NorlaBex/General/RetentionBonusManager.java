/*
 * Decides when a retention bonus credit is due and awards it. The time of the last bonus is kept
 * in SolverDB: it is loaded when the single instance is built, then reset to -1 and saved after
 * each award. A credit counts as due only when that stored time is non-negative and more than an
 * hour old. giveBonusCredit runs on a new thread: it records the balance in NotificationManager,
 * shows a popup, and adds the credit in the step that runs after the popup.
 */
package com.NorlaBex.General;

import common.Credits.BalanceManager;
import common.Database.SolverDB;
import common.Mail.enumMsgIcon;

public class RetentionBonusManager {
    /**
     * 3600 seconds; calcDelayInMs turns this into 3,600,000 ms.
     */
    public static final long BONUS_DELAY_SEC = 60*60;
    private static RetentionBonusManager instance = null;

    public static RetentionBonusManager getInstance() {
        if (instance == null) {
            instance = new RetentionBonusManager();
        }
        return instance;
    }
    private RetentionBonusManager() {
        loadFromDB();
    }

    private long calcDelayInMs() {
        return BONUS_DELAY_SEC*1000;
    }

    /**
     * -1 means no pending bonus; the stored value is read back as an int parameter, with -1 as the
     * default.
     */
    private long lastBonusIssued = -1;
    public boolean shouldGiveCredit() {
        return (lastBonusIssued >= 0) && (System.currentTimeMillis() - lastBonusIssued > calcDelayInMs());
    }

    public boolean onCreditUsed() {
        return false;
    }

    public void bonusGiven() {
        // Resetting to -1 keeps shouldGiveCredit false until a new time is set.
        lastBonusIssued = -1;
        saveToDB();
    }

    private void saveToDB() {
        SolverDB.saveParam("lastBonusIssuedMS",lastBonusIssued);
    }

    private void loadFromDB() {
        lastBonusIssued = SolverDB.loadIntParam("lastBonusIssuedMS",-1);
    }

    public String getNotificationTitle() {
        return "You got a free credit!";
    }

    public String getNotificationBody() {
        return "Take it before it goes away ;-)";
    }


    public void giveBonusCredit() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationManager m = NotificationManager.getInstance();
                final String title = getNotificationTitle();
                final String body = getNotificationBody();

                //add credit after msg popup
                m.creditGiven = false;
                // This balance is compared again later. If the first add succeeds and a UI call
                // then throws, the balance no longer matches, so the catch block does not add a
                // second credit.
                m.creditsBefore = BalanceManager.getCredits();

                final Runnable after = new Runnable() {
                    @Override
                    public void run() {

                        //add credit
                        try  {
                            // Freezing the displayed balance before adding lets animateToBalance
                            // show the change after the 500 ms pause.
                            SolverAppManager.getInstance().getCreditsButton().freezeCreditsStr();
                            if (BalanceManager.getCredits() == NotificationManager.getInstance().creditsBefore) {
                                BalanceManager.add1Credits(); //only if the balance hasn't changed yet
                            }
                            NotificationManager.getInstance().creditGiven = true;
                            Thread.sleep(500);
                            SolverAppManager.getInstance().getCreditsButton().animateToBalance(null);
                        }
                        catch (Exception ex) {
                            //fallback to adding credit
                            if (BalanceManager.getCredits() == NotificationManager.getInstance().creditsBefore) {
                                 BalanceManager.add1Credits(); //only if the balance hasn't changed yet
                            }
                            // Any failure, including one from the UI calls, unfreezes the display
                            // so the shown balance can refresh.
                            SolverAppManager.getInstance().getCreditsButton().unfreezeCreditsStr();
                        }
                        finally {
                            // This runs whether or not the credit step failed, so the stored time
                            // is cleared in both cases.
                            RetentionBonusManager.getInstance().bonusGiven();
                        }


                    }
                };
                //show msg popup
                SolverAppManager.getInstance().showMessagePopup(title, body, enumMsgIcon.Present, true, null, after);
            }
        });
        t.start();

    }
}
