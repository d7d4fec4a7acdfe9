package common.MathMagics.Management;

import java.util.Date;

// ActionLog item
public class ActionLogEntry {

	// the user that performed this action
	public String username;

	// the question that the action was performed on
	public String equationID;

	// the currentStage before the action was executed
	public int stage;

	// the type of this action (drag, hint, move, etc.)
	public String actionType;

	// a human readable string describing the action
	public String actionDetails;

	// the date on which the action was logged.
	public Date actionTime;

	// flattened form of the INode array after the action
	public String rootsStr;

	/**
	 * actionTime records construction time, not the time the action was performed.
	 */
	public ActionLogEntry(String _username, String _equationID, int _stage,
			String _actionType, String _actionDetails, String _rootsStr) {
		this.username = _username;
		this.equationID = _equationID;
		this.stage = _stage;
		this.actionType = _actionType;
		this.actionDetails = _actionDetails;
		this.actionTime = new Date();
		this.rootsStr = _rootsStr;
	}

	// not implemented, always reports failure
	public boolean saveToDB() {

		return false;
	}
};
