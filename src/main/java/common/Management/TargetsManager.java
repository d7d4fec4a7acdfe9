/*
 * Tracks how many questions the user has solved and the milestone goals they progress through,
 * with the count and a goal-reached flag persisted in SolverDB. A single lazily created instance
 * loads the count on first use. lastGoal and nextGoal bound the current step, and the progress-bar
 * methods place the count within it. solvedAQuestion advances the count and raises the flag that
 * consumeGoal clears.
 */
package common.Management;

import common.Database.SolverDB;
import common.Utilities.TestGroupsManager;

public class TargetsManager {

	public final static int MASTER_SCENE_ACCESS_AFTER = 5;
	private static TargetsManager instance = null;
	
	private boolean goalCompleted = false;
	
	int[] goals = {5, 10, 15, 20, 25, 35, 45, 60, 100};
	int startSessionSolvedCount = 0;
	/**
	 * -1 means not yet loaded from SolverDB; the progress-bar and solve methods load it on their
	 * first call.
	 */
	int solvedCount = -1;
	
	private boolean sharpyGoals = false;	
	
	public static TargetsManager getInstance(){
		if (instance == null)
			instance = new TargetsManager();
		return instance;
	}
	
	private TargetsManager(){
		goalCompleted = SolverDB.loadBooleanParam(SolverDB.goalCompletedParam, false);
		if (TestGroupsManager.isSharpieMode())
			sharpyGoals = true;
	}
	
	public boolean getGoalCompleted(){
		return goalCompleted;
	}
	
	public void consumeGoal(){
		goalCompleted = false;		
		SolverDB.saveParam(SolverDB.goalCompletedParam, goalCompleted);
	}

	public int lastGoal(){
		
		int res = 0;
		
		// In sharpy mode goals run 5, 8, 11 and so on, so the previous goal is three below the
		// next. With 7 solved, nextGoal is 8 and this returns 5.
		if (this.sharpyGoals)
			res = (this.solvedCount < 5 ? 0 : this.nextGoal() - 3);
		else{
		
			for (int i = 0; i < goals.length; i++){
				if (goals[i] <= solvedCount)
					res = goals[i];		
				else
					break;
			}
			 
		} 
		
		return res;
	}

	public int nextGoal(){
		int res = 5;
		
		if (this.sharpyGoals)
			if (this.solvedCount >= 5)
				res = ((this.solvedCount - 5) / 3 + 1) * 3 + 5 ;
			else
				res = 5;
		else
			for (int i = 0; i < goals.length; i++){
				if (goals[i] > solvedCount){
					res = goals[i];
					break;
				}
				
				res = -1;
			}
			
		return res;
	}

	public int getProgressBarLen(){

		if (solvedCount < 0)
			solvedCount = SolverDB.loadIntParam(SolverDB.solveCountParamName, 0);
		
		return nextGoal() - lastGoal();
	}
	
	public int getProgressBarVal(){
		if (solvedCount < 0)
			solvedCount = SolverDB.loadIntParam(SolverDB.solveCountParamName, 0);
		
		return solvedCount - lastGoal();
	}
	
	public int distToGoal(){
		return (nextGoal() - solvedCount);
	}
	
	public void startSession(){
		// Clamped because the count may still be the unloaded -1.
		startSessionSolvedCount = Math.max(0, solvedCount);
	}
	
	public int getSolvedInSession(){
		return solvedCount - startSessionSolvedCount;
	}
	
	public void solvedAQuestion(){
		if (solvedCount < 0)
			solvedCount = SolverDB.loadIntParam(SolverDB.solveCountParamName, 0);
		
		// The distance is taken before incrementing, so a distance of 1 means this solve lands
		// exactly on the goal. For example, 14 solved with next goal 15 sets the flag.
		int dist = distToGoal();
		solvedCount ++;
		SolverDB.saveParam(SolverDB.solveCountParamName, solvedCount);
		if (dist == 1)
		{
			goalCompleted = true;
			SolverDB.saveParam(SolverDB.goalCompletedParam, goalCompleted);
		}
	}
	
	public void setSharpyGoals(boolean val){
		this.sharpyGoals = val;
	}
	
	public String[] getProgressMessageBox(){
		String[] res = new String[2];
		
		if (TestGroupsManager.canShowInteractiveSolveButton()){
			if (solvedCount < 5){
				int left = TargetsManager.getInstance().getProgressBarLen() - TargetsManager.getInstance().getProgressBarVal();
				res[0] = "Keep on Solving!";
				res[1] = "" + left + " left to unlock";
			}else{
				
				int i = TargetsManager.getInstance().getProgressBarLen() - TargetsManager.getInstance().getProgressBarVal();
				
				res[0] = "Keep on Solving!";
				res[1] = "Get more Sharpy credits and do better in your finals!";
			}
		}else{
			res[0] = "Keep on Solving!";
			res[1] = "The more you solve\nthe more you get!";
		}
		
		return res;
	}
	
	public boolean isUnlocked(){
		return SolverDB.loadBooleanParam(SolverDB.sharpModeOpenParamName, false);
	}
	
	public boolean useFastAnimation(){
		if (this.solvedCount > 3)
			return true;
		else
			return false;
	}
	
	public int getSolvedCount(){
		return solvedCount;
	}
}
