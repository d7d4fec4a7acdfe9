/*
 * Records one user's work on a question: its status, move count, modify and sync times, and
 * accumulated work time. play and pause measure the work time with a wall-clock resume mark. toXML
 * writes the fields as child tags in a QuestionActivity element, and fromXML reads them back in
 * the same order.
 */
package common.MathMagics.Management;

import common.Database.Question;
import common.Database.enumQuestionStatus;
import common.XML.MiniXmlParser;

public class QuestionActivity {
	
	/**
	 * Millisecond timestamp of the last play, or -1 while paused; a positive value means timing is
	 * running.
	 */
	long resumeTime=-1;
	
		public String userID;
		public String questionID;
		public String data;
		
		public long syncDate;
		public long modifyDate;
		public enumQuestionStatus status;
		
		public int moves;
		
		// work time, in seconds
		
		public int workTime;
		
		public static QuestionActivity createFromQuestion(Question q) {
			QuestionActivity qa = new QuestionActivity();
			qa.userID = "me";
			qa.questionID = (q==null)?null:q.questionID;
			qa.data = null;
			qa.syncDate = 0;
			qa.modifyDate = System.currentTimeMillis();
			qa.status = enumQuestionStatus.created;
			qa.moves = 0;
			qa.workTime = 0;
			return qa;
		}

		public void reset() {
			this.workTime=0;
			this.status = enumQuestionStatus.unsolved;
			this.data=null;
			this.modifyDate = System.currentTimeMillis();
			this.moves=0;
			this.resumeTime=-1;
		}

		/**
		 * Returns false if timing is already running, so a second play does not move the start
		 * mark.
		 */
		public boolean play() {
			if(resumeTime>0) return false;
				resumeTime=System.currentTimeMillis();
				return true;
		}

		public boolean pause() {
			
			if(resumeTime<=0)return false;
				// Elapsed milliseconds are divided by 1000 and truncated, so 2500 ms adds 2
				// seconds and the leftover half-second is lost.
				this.workTime+=(int)((System.currentTimeMillis()-this.resumeTime)/(1000));
				this.resumeTime=-1;
				return true;
		}

		public boolean isPlaying() {
			return resumeTime>0;
		}

		public String toXML() {
			return "<QuestionActivity>"+
							MiniXmlParser.XMLTag("userID",userID)+
							MiniXmlParser.XMLTag("questionID",questionID)+
							MiniXmlParser.XMLTag("data",data)+
							MiniXmlParser.XMLTag("syncDate",syncDate)+
							MiniXmlParser.XMLTag("modifyDate",modifyDate)+
							MiniXmlParser.XMLTag("status",status.getValue())+
							MiniXmlParser.XMLTag("moves",moves)+
							MiniXmlParser.XMLTag("workTime",workTime)+
					"</QuestionActivity>";
		}

		public static QuestionActivity fromXML(String xml) {
			MiniXmlParser xp = new MiniXmlParser(xml);
			
			// Only input whose first element is QuestionActivity is parsed. Its inner value is
			// read tag by tag, and any read failure yields null rather than a partly filled
			// object.
			if(!xp.Peek().equalsIgnoreCase("QuestionActivity"))return null;
			
			xp.ReadElement();
				
			MiniXmlParser xpInner = new MiniXmlParser(xp.ElementValue);
				
				QuestionActivity res = new QuestionActivity();
				
			try {
				res.userID= xpInner.ReadString("userID");
				res.questionID= xpInner.ReadString("questionID");
				res.data= xpInner.ReadString("data");
				res.syncDate= xpInner.ReadLong("syncDate");
				res.modifyDate= xpInner.ReadLong("modifyDate");
				// Status is stored as its integer code and mapped back through
				// enumQuestionStatus.parse.
				res.status= enumQuestionStatus.parse(xpInner.ReadInt("status"));
				res.moves= xpInner.ReadInt("moves");
				res.workTime= xpInner.ReadInt("workTime");
			} catch (Exception e) {
				return null;
			}
			
			return res;
			
		}

}
