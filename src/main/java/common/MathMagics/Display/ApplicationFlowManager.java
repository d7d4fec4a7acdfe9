/*
 * Global flow state kept in public static fields: hint and rhyme switches, the current screen,
 * starting at the login screen, and the current question status, starting as created.
 */
package common.MathMagics.Display;

import com.codename1.ui.Form;

import common.Database.enumQuestionStatus;

public class ApplicationFlowManager {
    public static boolean showHissingHints = false;
    public static boolean showRhymes = true;
    public static enumScreen currScreen = enumScreen.LoginScreen;
    public static enumQuestionStatus currQuestionStatus = enumQuestionStatus.created;

    public static void showSolvedWindow(boolean cheersSounded) {
    }

    static void initMouseEvents(Form rootForm) {
    }

    static void updateUsersVector() {
    }
}
