package common.Utilities;

import com.codename1.util.MathUtil;

/**
 * The StrictMath functions the engine uses, in radians; Codename One's runtime has no StrictMath.
 */
public class StrictMathLocal {
	/**
	 * sin, cos and tan pass straight to Math. asin, atan, atan2 and pow go through Codename One's
	 * MathUtil, which supplies them.
	 */
	public static double sin(double a) {
		return Math.sin(a);
	}

	public static double cos(double a) {
		return Math.cos(a);
	}

	public static double tan(double a) {
		return Math.tan(a);
	}

	public static double asin(double a) {
		return MathUtil.asin(a);
	}

	public static double atan(double a) {
		return MathUtil.atan(a);
	}

	public static double atan2(double y, double x) {
		return MathUtil.atan2(y, x);
	}

	public static double pow(double a, double b) {
		return MathUtil.pow(a, b);
	}
}
