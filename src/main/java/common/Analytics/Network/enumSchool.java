package common.Analytics.Network;

import java.util.Vector;

/**
 * Enum-like set of schools, filled at runtime from the server's site list rather than fixed
 * constants.
 */
public class enumSchool {

	static Vector<enumSchool> values = new Vector<enumSchool>();
	
    /**
     * None is never added to values, so getValues() does not include it.
     */
    public static final enumSchool None = new enumSchool("none", null);
    private int value = -1;
    private String name = null;
    private String siteID = null;
    
    public static void addSchool(String name, String siteID){
    	values.add(new enumSchool(name, siteID));
    }
    
    static void clearValues(){
    	values.clear();
    }
    
    public static enumSchool[] getValues(){
    	enumSchool[] schools;
        if (values!=null) {
            schools = new enumSchool[values.size()];
            values.toArray(schools);
        } else {
        	schools = new enumSchool[0];
        }
        return schools; 
    } 
    
    enumSchool(String name, String siteID) { 
       this.name = name;
       this.siteID = siteID;
    } 
       
    public String toString() { 
        return this.name; 
    } 
    
    /**
     * Returns the site ID of this school.
     * @return 
     */
    public String getSiteID(){ 
        return siteID; 
    } 
   
    /**
     * Finds a school by name or site ID, ignoring case.
     * @param text
     * @return the matching school, None if there is none, or null if text is null
     */
    public static enumSchool parse(String text){
        if (text != null) {
            // Entries are checked in list order, name before siteID. The first match wins.
            for (int i = 0; i < values.size(); i++) {
                if (text.equalsIgnoreCase(values.get(i).name)) {
                    return values.get(i);
                }
                if (text.equalsIgnoreCase(values.get(i).siteID)) {
                    return values.get(i);
                }
            }
            return None;
        }
        return null;
    }
   
}
