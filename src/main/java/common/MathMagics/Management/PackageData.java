/*
 * Plain holder of one package's score, stars, background image file and challenge counts.
 */
package common.MathMagics.Management;

import common.Database.enumMathPackage;

public class PackageData {
	public int score;
	public int stars;
	
	public String bgImageFilename;
	public int challengesCount;
	public int newChallengesCount;
	public int completedChallengesCount;
	public enumMathPackage mathPackage;
	
}
