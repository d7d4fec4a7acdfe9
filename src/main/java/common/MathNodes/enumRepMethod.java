/*
 * Fixed set of three representation modes held as static instances and compared by identity, with
 * parsing from text and one-letter serialization.
 */
package common.MathNodes;

public class enumRepMethod {

    public static final enumRepMethod Double = new enumRepMethod("Double");
    public static final enumRepMethod Rational = new enumRepMethod("Rational");
    public static final enumRepMethod IntFrac = new enumRepMethod("IntFrac");


    private enumRepMethod(String name){
        this.name = name;
    }

    private String name;
     public String toString() {
        return name;
     }

    public static enumRepMethod Parse(String str) {
        // Matching is by first letter, so "dec" parses as Double and "ratio" as Rational. An
        // unmatched string gives null, and a null string throws NullPointerException.
        return  (str.equalsIgnoreCase("double") || str.startsWith("d") || str.startsWith("D") ) ? Double :
                (str.equalsIgnoreCase("rational") || str.startsWith("r") || str.startsWith("R")) ? Rational :
                (str.equalsIgnoreCase("intfrac") || str.startsWith("i") || str.startsWith("I")) ? IntFrac : null;

    }

    public String toSerializationString() {
        return this == enumRepMethod.Double ? "D" :
               this == enumRepMethod.Rational ? "R" :
               this == enumRepMethod.IntFrac  ? "I" : null;
    }
}
