/*
 * Declares the app-wide operations a concrete manager must supply, including form access and
 * navigation, popups, ads, tutorials, settings and database details. Callers reach one subclass
 * object through the static instance field. Mission-complete show and hide calls are sent to
 * whichever of the two held forms is current. A stored closure receives the signup result when
 * afterSignup is called.
 */
package common.AppManager;

import com.codename1.ui.Form;

import common.Engine.Equation;
import common.Mail.enumMsgIcon;
import common.Utilities.IClosure;
import common.Utilities.enumClosureRes;

public abstract class AppManagerBase {
	/**
	 * Shared singleton that getInstance returns as is, so it stays null until something assigns
	 * it.
	 */
	public static AppManagerBase instance;
	
	/**
	 * Forms that receive mission-complete overlays; either may be null, and the routing methods
	 * below check for that before calling them.
	 */
	public MathFormBase mathForm;
	public CreateEquationsFormBase createEquationsForm;
	
	
	public static AppManagerBase getInstance(){
		return instance;
	}
	
	public abstract String getQuestionsFileName();
	public abstract String getWorldsFileName();
	
	public abstract void SyncActivity();
	public abstract String getDBVersion();
	public abstract boolean getShowAdNextTime();
	public abstract void setShowAdNextTime(boolean value);
	public abstract void showAffiliateForm();

	public abstract Form getDBLoadingForm();
	public abstract void showDBLoadingForm(String whoMessage);
	
	public abstract Form getSplashForm();
	public abstract Form getStartForm();
	public abstract Form getEpisodesForm();
	public abstract Form getQuestionChooserForm();
	public abstract Form getCurrentForm();
	public abstract Form getMenuForm();
	public abstract void initProfileForm();
	public abstract Form getProfileForm();
	public abstract Form getPackagesForm();
	public abstract Form getLoginForm();
	public abstract Form getSignupForm();
	public abstract Form getInviteForm();
	public abstract Form getBuilderForm();
	public abstract Form getSolverForm();
	public abstract void setSolutionForm(Form form);
	public abstract Form getAutomaticSolutionForm();
	public abstract Form getTextQuestionForm();
	public abstract Form getCreateEquationsForm();
	public abstract void createForms();
	public abstract void loadEpisodesChallenges();
	public abstract void ShowForm(Form form, boolean animated);
	public abstract void ReplaceForm(Form form, boolean animated, boolean skipScenes);
	public abstract void ShowForm(Form form, boolean animated, boolean skipScenes);
	public abstract boolean showTutorial(boolean TOC);
	public abstract void showCreditsPopup();
	public abstract void showCredits();
	public abstract void hideCreditsPopup(boolean slide);
	public abstract void showRatePopup();
	public abstract boolean hideRatePopup();
	public abstract boolean showAdIfReady();
	public abstract void logout();
	
	public abstract void showSettings(Form backForm);
	public abstract void hideSettings(Form backForm);
	
	public abstract boolean startLoadingAd();
	public abstract boolean GetIsLoadingAd();
	public abstract boolean ShowLastForm(boolean animated);

	public abstract boolean getFacebookConnect();

	public abstract void setAutomaticSolutionEquation(Equation eq);
	
	/**
	 * Routes by identity: if the current form is createEquationsForm, that form gets the call, and
	 * otherwise mathForm does. If createEquationsForm is null and getCurrentForm also returns
	 * null, the first branch is taken and nothing happens, even when mathForm is set.
	 */
	public void hideMissionComplete(){
		if (getCurrentForm() == createEquationsForm){
			if (createEquationsForm != null){
				createEquationsForm.hideMissionComplete();
			}
		} else {
			if (mathForm != null){
				mathForm.hideMissionComplete();
			}
		}
	}
	
	/**
	 * Uses the same routing as hideMissionComplete and passes showComment through unchanged.
	 */
	public void showMissionComplete(boolean showComment){
		if (getCurrentForm() == createEquationsForm){
			if (createEquationsForm != null){
				createEquationsForm.showMissionComplete(showComment);
			}
		} else {
			if (mathForm != null){
				mathForm.showMissionComplete(showComment);
			}
		}
	}

	public abstract void showMessagePopup(final String title, final String text, enumMsgIcon icon, boolean alertSound, Runnable onYes, Runnable onNo);
	
	public abstract void showNextForm();
	
	public abstract void showBalancePopup();
	
	public abstract void restartForms();
	
	public abstract String getError();
	
	/**
	 * Callback run by afterSignup; while it is null, signup results are ignored.
	 */
	public IClosure afterSignupClosure = null;
	
	public void setAfterSignup(IClosure afterSignup){
		this.afterSignupClosure = afterSignup;
	}
	
	/**
	 * Passes res as the first argument and null for the other two, and does nothing when no
	 * closure has been set.
	 */
	public void afterSignup(enumClosureRes res){
		if (afterSignupClosure != null){
			afterSignupClosure.run(res, null, null);
		}
	}
}
