/*
 * Default IPackagesManager whose methods do nothing and return empty answers: null, false, 0, or
 * -1 for the current challenge index. The class also holds the shared instance that getInstance
 * returns.
 */
package common.MathMagics.Management;

import common.Database.Question;
import common.MathMagics.Display.enumNextPracticeQuesion;

import java.util.Vector;

public class PackagesManagerBase implements IPackagesManager {

	/**
	 * Shared instance. setInstance can swap in another implementation, and getInstance creates
	 * this base class only when none is set.
	 */
	static IPackagesManager instance=null;
	
	public static IPackagesManager getInstance() {
		if(instance==null)
			instance = new PackagesManagerBase();
		return instance;
	}

	/**
	 * Passing null makes the next getInstance create a new base instance.
	 */
	public static void  setInstance(IPackagesManager i) {
		instance = i;
		
	}

	
	@Override
	public void onQuestionSolved(Question q,QuestionActivity qa) {}

	@Override
	public void onStartQuestion(Question q) {}

	@Override
	public Question getQuestionFromID(String ID) {return null;}

	@Override
	public boolean startNextPracticeQuestion(enumNextPracticeQuesion random) {
		return false;
	}

	@Override
	public boolean choosePracticeQuestion() {
		return false;
	}
	
	@Override
	public boolean startNextChallengeQuestion() {
		return false;
	}

	@Override
	public Vector<QuestionActivity> getQuestionActivities(String questionID) {
		return null;
	}

	@Override
	public int getChallengesCount() {return 0;}

	@Override
	public int getCurrentChallengeQuestionIndex() {return -1;}

	@Override
	public boolean startPrevChallengeQuestion() {return false;}

	@Override
	public boolean hasNextQuestion() { return false;}

	@Override
	public boolean hasPrevQuestion() { return false; }

	@Override
	public void loadChallengeQuestions() {}

	@Override
	public Question getChallegeQuestions(int i) {return null;}

	@Override
	public int getChallegeQuestionsCount() {return 0;}

	
	@Override
	public Question getNextChallengeQuestion() { return null;}

}
