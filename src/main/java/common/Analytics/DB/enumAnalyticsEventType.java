/*
 * Fixed set of analytics event types, each with a numeric code and a name, built as a class with
 * private constructor so no other instances exist. Every constant registers itself in values as it
 * is created, and both parse methods search that list to map a code or a name back to its
 * constant. Codes are grouped in hundreds whose leading digits match the name prefix, and they are
 * the numbers AnalyticsEvent writes into XML as eID, so changing one makes earlier records parse
 * to another constant or to null.
 */
package common.Analytics.DB;

import java.util.Vector;

public class enumAnalyticsEventType {
	/**
	 * Declared before the constants because static fields initialize top to bottom; if it came
	 * after them, it would still be null when the first constructor calls add, and class loading
	 * would fail with a NullPointerException. Its order is the declaration order of the constants.
	 */
	static Vector<enumAnalyticsEventType> values = new Vector<enumAnalyticsEventType>();

	/**
	 * Numeric code returned by getValue and matched by parse(int); all codes below are distinct.
	 */
	int val = 0;
	/**
	 * Returned by toString and matched, ignoring case, by parse(String); all names below are
	 * distinct.
	 */
	String name = null;
	/**
	 * Registration is the only thing that makes a constant reachable through parse, so every
	 * instance must go through this constructor.
	 */
	private enumAnalyticsEventType(int val, String name){
		this.val = val; 
		this.name = name;
		values.add(this);
	}

	/**
	 * Block 0 holds a single code.
	 */
	public final static enumAnalyticsEventType SignIn_SignInBtn = new enumAnalyticsEventType(0, "SignIn_SignInBtn");

	/**
	 * Start block, codes 100 to 110, with no gaps.
	 */
	public final static enumAnalyticsEventType Start_Shown = new enumAnalyticsEventType(100, "Start_Shown");
	public final static enumAnalyticsEventType Start_Login = new enumAnalyticsEventType(101, "Start_Login");
	public final static enumAnalyticsEventType Start_Logout = new enumAnalyticsEventType(102, "Start_Logout");
	public final static enumAnalyticsEventType Start_StartBtn = new enumAnalyticsEventType(103, "Start_StartBtn");
	public final static enumAnalyticsEventType Start_AboutBtn = new enumAnalyticsEventType(104, "Start_AboutBtn");
	public final static enumAnalyticsEventType Start_Profile = new enumAnalyticsEventType(105, "Start_Profile");
	public final static enumAnalyticsEventType Start_MenuOpen = new enumAnalyticsEventType(106, "Start_MenuOpen");
	public final static enumAnalyticsEventType Start_MenuClose = new enumAnalyticsEventType(107, "Start_MenuClose");
	public final static enumAnalyticsEventType Start_MenuFeedback = new enumAnalyticsEventType(108, "Start_MenuFeedback");
	public final static enumAnalyticsEventType Start_MenuSoundOff = new enumAnalyticsEventType(109, "Start_MenuSoundOff");
	public final static enumAnalyticsEventType Start_MenuSoundOn = new enumAnalyticsEventType(110, "Start_MenuSoundOn");
	
	/**
	 * Menu block, codes 200 to 207.
	 */
	public final static enumAnalyticsEventType Menu_Shown = new enumAnalyticsEventType(200, "Menu_Shown");
	public final static enumAnalyticsEventType Menu_Create = new enumAnalyticsEventType(201, "Menu_Create");
	public final static enumAnalyticsEventType Menu_Practice = new enumAnalyticsEventType(202, "Menu_Practice"); 
	public final static enumAnalyticsEventType Menu_Challenge = new enumAnalyticsEventType(203, "Menu_Challenge");
	public final static enumAnalyticsEventType Menu_Back = new enumAnalyticsEventType(204, "Menu_Back");
	public final static enumAnalyticsEventType Menu_Profile = new enumAnalyticsEventType(205, "Menu_Profile");
	public final static enumAnalyticsEventType Menu_Invite = new enumAnalyticsEventType(206, "Menu_Invite");
	public final static enumAnalyticsEventType Menu_Solver = new enumAnalyticsEventType(207, "Menu_Solver");
	
	/**
	 * The name is spelled with a lowercase "shown", but parse(String) ignores case, so
	 * "Profile_Shown" also finds it.
	 */
	public final static enumAnalyticsEventType Profile_shown = new enumAnalyticsEventType(300, "Profile_shown");

	/**
	 * Invite block, codes 400 to 403.
	 */
	public final static enumAnalyticsEventType Invite_Shown = new enumAnalyticsEventType(400, "Invite_Shown");
	public final static enumAnalyticsEventType Invite_Search = new enumAnalyticsEventType(401, "Invite_Search");
	public final static enumAnalyticsEventType Invite_Invite = new enumAnalyticsEventType(402, "Invite_Invite");
	public final static enumAnalyticsEventType Invite_Back = new enumAnalyticsEventType(403, "Invite_Back");

	/**
	 * Worlds block, codes 500 to 505.
	 */
	public final static enumAnalyticsEventType Worlds_Shown = new enumAnalyticsEventType(500, "Worlds_Shown");
	public final static enumAnalyticsEventType Worlds_ChooseWorld = new enumAnalyticsEventType(501, "Worlds_ChooseWorld"); 
	public final static enumAnalyticsEventType Worlds_Profile = new enumAnalyticsEventType(502, "Worlds_Profile");
	public final static enumAnalyticsEventType Worlds_NextScreen = new enumAnalyticsEventType(503, "Worlds_NextScreen");
	public final static enumAnalyticsEventType Worlds_PrevScreen = new enumAnalyticsEventType(504, "Worlds_PrevScreen");
	public final static enumAnalyticsEventType Worlds_Back = new enumAnalyticsEventType(505, "Worlds_Back");

	/**
	 * Episodes block, codes 600 to 604; Back is 602 even though the screen-paging codes follow it,
	 * since codes, not declaration order, are what get stored.
	 */
	public final static enumAnalyticsEventType Episodes_Shown = new enumAnalyticsEventType(600, "Episodes_Shown");
	public final static enumAnalyticsEventType Episodes_Profile = new enumAnalyticsEventType(601, "Episodes_Profile");
	public final static enumAnalyticsEventType Episodes_Back = new enumAnalyticsEventType(602, "Episodes_Back"); 
	public final static enumAnalyticsEventType Episodes_NextScreen = new enumAnalyticsEventType(603, "Episodes_NextScreen");
	public final static enumAnalyticsEventType Episodes_PrevScreen = new enumAnalyticsEventType(604, "Episodes_PrevScreen");

	/**
	 * Builder block, codes 700 to 705.
	 */
	public final static enumAnalyticsEventType Builder_Shown = new enumAnalyticsEventType(700, "Builder_Shown");
	public final static enumAnalyticsEventType Builder_Back = new enumAnalyticsEventType(701, "Builder_Back");
	public final static enumAnalyticsEventType Builder_Next = new enumAnalyticsEventType(702, "Builder_Next");
	public final static enumAnalyticsEventType Builder_DeleteLine = new enumAnalyticsEventType(703, "Builder_DeleteLine");
	public final static enumAnalyticsEventType Builder_NewLine = new enumAnalyticsEventType(704, "Builder_NewLine");
	public final static enumAnalyticsEventType Builder_KbClick = new enumAnalyticsEventType(705, "Builder_KbClick");

	/**
	 * MathPreview block, codes 800 to 802.
	 */
	public final static enumAnalyticsEventType MathPreview_Shown = new enumAnalyticsEventType(800, "MathPreview_Shown");
	public final static enumAnalyticsEventType MathPreview_Harder = new enumAnalyticsEventType(801, "MathPreview_Harder");
	public final static enumAnalyticsEventType MathPreview_Easier = new enumAnalyticsEventType(802, "MathPreview_Easier");

	/**
	 * VerbalBuilder block, codes 900 to 906.
	 */
	public final static enumAnalyticsEventType VerbalBuilder_Shown = new enumAnalyticsEventType(900, "VerbalBuilder_Shown");
	public final static enumAnalyticsEventType VerbalBuilder_Back = new enumAnalyticsEventType(901, "VerbalBuilder_Back");
	public final static enumAnalyticsEventType VerbalBuilder_Next = new enumAnalyticsEventType(902, "VerbalBuilder_Next");
	public final static enumAnalyticsEventType VerbalBuilder_DeleteLine = new enumAnalyticsEventType(903, "VerbalBuilder_DeleteLine");
	public final static enumAnalyticsEventType VerbalBuilder_NewLine = new enumAnalyticsEventType(904, "VerbalBuilder_NewLine");
	public final static enumAnalyticsEventType VerbalBuilder_Hint = new enumAnalyticsEventType(905, "VerbalBuilder_Hint");
	public final static enumAnalyticsEventType VerbalBuilder_KbClick = new enumAnalyticsEventType(906, "VerbalBuilder_KbClick");

	/**
	 * Math block runs from 1000 to 1020 but has no constants for 1013, 1014 or 1019, so parse(int)
	 * returns null for those numbers.
	 */
	public final static enumAnalyticsEventType Math_Shown = new enumAnalyticsEventType(1000, "Math_Shown");
	public final static enumAnalyticsEventType Math_HistoryOpen = new enumAnalyticsEventType(1001, "Math_HistoryOpen");
	public final static enumAnalyticsEventType Math_HistoryClose = new enumAnalyticsEventType(1002, "Math_HistoryClose");
	public final static enumAnalyticsEventType Math_Undo = new enumAnalyticsEventType(1003, "Math_Undo");
	public final static enumAnalyticsEventType Math_Profile = new enumAnalyticsEventType(1004, "Math_Profile");
	public final static enumAnalyticsEventType Math_Hint = new enumAnalyticsEventType(1005, "Math_Hint");
	public final static enumAnalyticsEventType Math_Pause = new enumAnalyticsEventType(1006, "Math_Pause");
	public final static enumAnalyticsEventType Math_Formulas = new enumAnalyticsEventType(1007, "Math_Formulas");
	public final static enumAnalyticsEventType Math_MathAction = new enumAnalyticsEventType(1008, "Math_MathAction");
	public final static enumAnalyticsEventType Math_Click = new enumAnalyticsEventType(1009, "Math_Click");
	public final static enumAnalyticsEventType Math_Drag = new enumAnalyticsEventType(1010, "Math_Drag");
	public final static enumAnalyticsEventType Math_Redo = new enumAnalyticsEventType(1011, "Math_Redo");
	public final static enumAnalyticsEventType Math_Help = new enumAnalyticsEventType(1012, "Math_Help");
	public final static enumAnalyticsEventType Math_Click_Finger = new enumAnalyticsEventType(1015, "Math_Click_Finger");
	public final static enumAnalyticsEventType Math_Drag_Finger = new enumAnalyticsEventType(1016, "Math_Drag_Finger");
	public final static enumAnalyticsEventType Math_Solve = new enumAnalyticsEventType(1017, "Math_Solve");
	public final static enumAnalyticsEventType Math_VarAssignment = new enumAnalyticsEventType(1018, "Math_VarAssignment");
	public final static enumAnalyticsEventType Math_FormulaButton = new enumAnalyticsEventType(1020, "Math_FormulaButton");
	
	/**
	 * MathPause block starts at 1101; 1100 has no constant.
	 */
	public final static enumAnalyticsEventType MathPause_Reset = new enumAnalyticsEventType(1101, "MathPause_Reset");
	public final static enumAnalyticsEventType MathPause_Menu = new enumAnalyticsEventType(1102, "MathPause_Menu");
	public final static enumAnalyticsEventType MathPause_Resume = new enumAnalyticsEventType(1103, "MathPause_Resume");
	public final static enumAnalyticsEventType MathPause_Hint = new enumAnalyticsEventType(1104, "MathPause_Hint");
	public final static enumAnalyticsEventType MathPause_Skip = new enumAnalyticsEventType(1105, "MathPause_Skip");

	/**
	 * CreateEq block, codes 1200 to 1205.
	 */
	public final static enumAnalyticsEventType CreateEq_Shown = new enumAnalyticsEventType(1200, "CreateEq_Shown");
	public final static enumAnalyticsEventType CreateEq_Back = new enumAnalyticsEventType(1201, "CreateEq_Back");
	public final static enumAnalyticsEventType CreateEq_Next = new enumAnalyticsEventType(1202, "CreateEq_Next");
	public final static enumAnalyticsEventType CreateEq_DeleteLine = new enumAnalyticsEventType(1203, "CreateEq_DeleteLine");
	public final static enumAnalyticsEventType CreateEq_NewLine = new enumAnalyticsEventType(1204, "CreateEq_NewLine");
	public final static enumAnalyticsEventType CreateEq_KbClick = new enumAnalyticsEventType(1205, "CreateEq_KbClick");

	/**
	 * AutoSolution block, codes 1300 and 1301; no constants use the 1400s.
	 */
	public final static enumAnalyticsEventType AutoSolution_Shown = new enumAnalyticsEventType(1300, "AutoSolution_Shown");
	public final static enumAnalyticsEventType AutoSolution_Back = new enumAnalyticsEventType(1301, "AutoSolution_Back");

	/**
	 * Link block, codes 1500 to 1504.
	 */
	public final static enumAnalyticsEventType Link_Click = new enumAnalyticsEventType(1500, "Link_Click");
	public final static enumAnalyticsEventType Link_FollowTeacher = new enumAnalyticsEventType(1501, "Link_FollowTeacher");
	public final static enumAnalyticsEventType Link_UnFollowTeacher = new enumAnalyticsEventType(1502, "Link_UnFollowTeacher");
	public final static enumAnalyticsEventType Link_PayAndSolve = new enumAnalyticsEventType(1503, "Link_PayAndSolve");
	public final static enumAnalyticsEventType Link_ShowTeacherPopup = new enumAnalyticsEventType(1504, "Link_ShowTeacherPopup");

	/**
	 * Scans values in declaration order and returns the first constant with this code, or null if
	 * none matches; for example 1003 gives Math_Undo and 1013 gives null. AnalyticsEvent.fromXML
	 * relies on this null for unknown codes.
	 */
	public static enumAnalyticsEventType parse(int val){
		for(int i = 0; i < values.size(); i++)
			if(values.get(i).getValue() == val)
				return values.get(i);
		
		return null;
	}
	
	/**
	 * Compares names ignoring case, so "math_undo" gives Math_Undo; an unknown string or null
	 * matches nothing and returns null.
	 */
	public static enumAnalyticsEventType parse(String str){
		for(int i = 0; i < values.size(); i++)
			if(values.get(i).toString().equalsIgnoreCase(str))
				return values.get(i);
		
		return null;
	}
	
	/**
	 * The name is what parse(String) matches, so toString output can be parsed back.
	 */
	public String toString(){
		return name;
	}
	
	/**
	 * This is the code written into XML and looked up by parse(int).
	 */
	public int getValue(){
		return val;
	}
}
