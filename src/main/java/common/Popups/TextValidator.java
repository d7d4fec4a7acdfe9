/*
 * Static validators for text-area input that return one of three int codes, so a caller can tell
 * input that is still being typed from input that is already wrong; neither method keeps state.
 */
package common.Popups;

import com.codename1.ui.TextArea;

import common.Utilities.Utils;

public class TextValidator {
    // Returns 0 for a complete valid date, 1 for an invalid one and -1 for empty or incomplete input
    public static int validateDate(TextArea ta) {
        String txt = ta.getText();        
        if ((txt == null) || (txt.length() == 0)) {            
            return -1;
        }
        // Dots are treated as slashes, so 3.14.2000 and 3/14/2000 parse the same way; the parts
        // are read in month, day, year order.
        txt = Utils.replace(txt, ".", "/");
        String[] parts = Utils.split(txt, "/");
        if (parts.length < 0) {            
            return -1;
        }
        try {
            int mon = Integer.parseInt(parts[0]);
            if (mon <= 0 || mon > 12) {                
                return 1;
            }
        } catch (Exception ex) {            
            return 1;
        }
        // A month alone, or a month and day that pass their range checks, falls through to -1
        // because the date is not finished yet.
        if (parts.length > 1) {
            try {
                int day = Integer.parseInt(parts[1]);
                if (day <= 0 || day > 31) {
                    return 1;
                }
            } catch (Exception ex) {
                return 1;
            }
        }
        if (parts.length > 2) {
            try {
                int year = Integer.parseInt(parts[2]);
                // Only a year within the fixed bounds completes the date with 0.
                if (year < 1900 || year > 2015) {
                    return 1;
                }
                return 0;
            } catch (Exception ex) {
                return 1;
            }
        }
        return -1;
    }
    
    /**
     * Only the length is checked: fewer than 6 characters gives -1, more than 8 gives 1, and 6 to
     * 8 characters give 0.
     */
    public static int validatePassword(TextArea ta) {
        String txt = ta.getText();        
        if (txt.length() < 6) return -1;
        if (txt.length() > 8) return 1;
        return 0;
    }

         
}
