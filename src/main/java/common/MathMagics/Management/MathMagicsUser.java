/*
 * Wraps either a Facebook user, whose email and name it reads, or a plain user ID.
 */
package common.MathMagics.Management;

import com.codename1.facebook.User;
import com.codename1.ui.Image;

public class MathMagicsUser {
	
	
	public static final String MathMagicsSystemUserID="MathMagicsSystemUser";
	private User fbUser;
	public boolean isFBUser;
	public String userID;

	/**
	 * isFBUser is set only here; the ID constructor leaves it false and fbUser null.
	 */
	public MathMagicsUser(User facebookUser){
		fbUser= facebookUser;
		this.isFBUser=true;
		
	}
	public MathMagicsUser(String userID){
		
		this.userID=userID;
	}
	
	public String getEmail(){
		return fbUser.getEmail();
	}
	
	public String getName(){
		return fbUser.getName();
	}
	
	public Image getImage() {
		return null;
	}
	
	
}
