/*
 * Holds a math package and an integer difficulty, passed together when building questions.
 */
package common.Database;

public class Complexity {
    public enumMathPackage mathPackage;
    public int difficulty;
}
