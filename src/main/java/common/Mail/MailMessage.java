/*
 * Holds one in-app message and converts it to and from a single '#'-separated line of nine fields.
 * parse and toString are inverses, with any '#' in the message text escaped as "&diez;".
 * verifySignature recomputes a SHA1 hash over some of the fields plus a fixed secret and compares
 * it with the stored signature.
 */
package common.Mail;

import common.Utilities.SHA1;
import common.Utilities.Utils;

public class MailMessage {

	public static final int NONE = 0;
	public static final int Present = 1;
	public static final int Question = 2;
	public static final int Virgil = 3;
	
	public String message;	
	public int icon;
	public String msgID;
	public String udid;
	public long date;
	public boolean add20;
	public boolean add100;
	public boolean freeUser;
	public String signature;
	
	/**
	 * Returns null for null input, fewer than nine fields, or a non-numeric date or icon. Boolean
	 * fields never fail and read false unless the text is "true". Example:
	 * "5#u#m#a&diez;b#true#false#false#2#s" gives message "a#b" and icon 2.
	 */
	public static MailMessage parse(String str){
		
		String word[];
		MailMessage res;
		
		if (str == null)
			res = null;
		else{
			word = Utils.split(str, "#");
			res = new MailMessage();
			
			try{
				
				res.date = Long.parseLong(word[0]);
				res.udid = word[1];
				res.msgID = word[2];
				res.message = Utils.replace(word[3], "&diez;", "#");
				res.add20 = Boolean.parseBoolean(word[4]);
				res.add100 = Boolean.parseBoolean(word[5]);
				res.freeUser = Boolean.parseBoolean(word[6]);
				res.icon = Integer.parseInt(word[7]);				
				res.signature = word[8];
				
			}catch(Exception e){
				res = null;
			}
		}
		
		return res;
	}
	
	public String toString(){						
		return (this.date + "#" + udid + "#" + msgID + "#" + Utils.replace(message,"#","&diez;") + "#" + add20 + "#" + add100 + "#" + freeUser + "#" + icon + "#" + signature);
	}
	
	private final String password = "SIGNATURE_SECRET_PLACEHOLDER";

	public boolean verifySignature(){
		
		boolean res = false;
		
		try{
			// The hash input order (udid, date, message, msgID) differs from toString's order, and
			// it uses the unescaped message.
			String str = udid + "#" +  date + "#" + message + "#" + msgID + "#" + password;
			String sig = SHA1.encrypt(str);
			// the stored signature may carry extra trailing characters after the hash
			res = (sig.equalsIgnoreCase(signature) || signature.startsWith(sig));
		}catch(Exception ex){
			System.out.println("MathSolver - verify signature exception: " + ex.toString());
		}
		
			
		return res;
	}
	
	public enumMsgIcon getIcon(){
		// Codes other than 1 to 3, including 4, map to None, so VirgilDisappointed is never
		// returned here.
		return (icon == Present ? enumMsgIcon.Present : (icon == Question ? enumMsgIcon.Question : (icon == Virgil ? enumMsgIcon.Virgil : enumMsgIcon.None)));
	}
}
