/*
 * Places a finished activity among the stored activities for its question. It scans them in list
 * order and stops at the first one it beats, meaning fewer moves, or equal moves and less work
 * time. It also reports whether no entry by "me" came before that place.
 */
package common.MathMagics.Management;

import java.util.Vector;

public class RaceRanking {
	
	public int place = -1;
	public boolean isPersonalBest = false;
	
	private RaceRanking(int place, boolean isPersonalBest){
		this.place = place;
		this.isPersonalBest = isPersonalBest;
	}

	public static RaceRanking calc(QuestionActivity qa) {
		if (qa==null){
			return null;
		}
		
		Vector<QuestionActivity> ranks = PackagesManagerBase.getInstance().getQuestionActivities(qa.questionID);
		if (ranks == null){
			return null;
		}
		if (ranks.isEmpty()){
			return new RaceRanking(0, true);
		}
		
		boolean isPersonalBest = true;
		for (int i = 0; i < ranks.size(); i++){
			if (qa.moves < ranks.get(i).moves || (qa.moves == ranks.get(i).moves && qa.workTime < ranks.get(i).workTime)){ // go over; when the current activity is better, return its place
				return new RaceRanking(i, isPersonalBest);
			}
			if (ranks.get(i).userID.equalsIgnoreCase("me")){
				isPersonalBest = false;
			}
		}
		
		// When no entry is beaten, the place is the list size; for example, three stored entries
		// give place 3.
		return new RaceRanking(ranks.size(), isPersonalBest);
	}

}
