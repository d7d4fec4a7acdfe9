/*
 * Contract for tracking question packages. It is told when a question starts or is solved, looks
 * questions up by ID, steps forward and back through practice and challenge questions, and returns
 * a question's saved activities.
 */
package common.MathMagics.Management;

import common.Database.Question;
import common.MathMagics.Display.enumNextPracticeQuesion;

import java.util.Vector;

public interface IPackagesManager {
	void onQuestionSolved(Question q,QuestionActivity qa);	
	void onStartQuestion(Question q);
	
	Question  getQuestionFromID(String ID);
	
	boolean startNextPracticeQuestion(enumNextPracticeQuesion random);
	
	boolean choosePracticeQuestion();

	boolean startNextChallengeQuestion();

	Vector<QuestionActivity> getQuestionActivities(String questionID);
	
	
	void loadChallengeQuestions();
	
	Question getChallegeQuestions(int i);

	int getChallegeQuestionsCount();
	
	Question getNextChallengeQuestion();
	
	int getChallengesCount();
	
	int getCurrentChallengeQuestionIndex();
	
	boolean startPrevChallengeQuestion();
	
	boolean hasNextQuestion();
	
	boolean hasPrevQuestion();


}
