/*
 * Fixed set of three intro step values, each with a number and a name; the private constructor
 * means no other instances can be created.
 */
package com.NorlaBex.Tutorial;

public class enumIntroStep {
    
    public static final enumIntroStep Examples = new enumIntroStep(0,"Examples");
    public static final enumIntroStep Modes  = new enumIntroStep(1,"Modes");
    public static final enumIntroStep Change   = new enumIntroStep(2,"Change");
    
    
int val; 
    String name;
    
    private enumIntroStep(int val, String name) {
        this.val = val;
        this.name = name;
    }
}
