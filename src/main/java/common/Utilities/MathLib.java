/*
 * Degree-based trigonometry and small numeric helpers. sin reduces any whole-degree angle to the 0
 * to 90 range by symmetry and then calls StrictMathLocal, cos is sin shifted by 90, and asin and
 * atan turn StrictMathLocal radian results into degrees. acos instead searches a 91-entry table
 * and interpolates linearly between neighbouring whole degrees.
 */
package common.Utilities;

public class MathLib
{
	/**
	 * acos reads entry 90 - d as the cosine of d degrees, for whole d from 0 to 90.
	 */
	private static double[] sinTable =
		{
			0, 0.017452406, 0.034899497, 0.052335956, 0.069756474,
			0.087155743, 0.104528463, 0.121869343, 0.139173101, 0.156434465,
			0.173648178, 0.190808995, 0.207911691, 0.224951054, 0.241921896,
			0.258819045, 0.275637356, 0.292371705, 0.309016994, 0.325568154,
			0.342020143, 0.358367950, 0.374606593, 0.390731128, 0.406736643,
			0.422618262, 0.438371147, 0.453990500, 0.469471563, 0.484809620,
			0.50d, 0.515038075, 0.529919264, 0.544639035, 0.559192903,
			0.573576436, 0.587785252, 0.601815023, 0.615661475, 0.629320391,
			0.642787610, 0.656059029, 0.669130606, 0.681998360, 0.694658370,
			0.707106781, 0.719339800, 0.731353702, 0.743144825, 0.754709580,
			0.766044443, 0.777145961, 0.788010754, 0.798635510, 0.809016994,
			0.819152044, 0.829037573, 0.838670568, 0.848048096, 0.857167301,
			0.866025404, 0.874619707, 0.882947593, 0.891006524, 0.898794046,
			0.906307787, 0.913545458, 0.920504853, 0.927183855, 0.933580426,
			0.939692621, 0.945518576, 0.951056516, 0.956304756, 0.961261696,
			0.965925826, 0.970295726, 0.974370065, 0.978147601, 0.981627183,
			0.984807753, 0.987688341, 0.990268069, 0.992546152, 0.994521895,
			0.996194698, 0.99756405d, 0.998629535, 0.999390827, 0.999847695,
			1.0
		};

	public static double sin(double angd)
	{
		// The angle is made a whole degree by Utils.round before the int overload runs.
		int ang = Utils.round((float)angd);

		return sin(ang);
	}

	public static double sin(int ang)
	{
		double d;

		if (ang < 0)
			d = -sin(-ang);
		else
		{
			// Only angles above 360 are reduced; 360 itself goes on to the symmetry steps and ends
			// at sin 0. For example, 200 gives -sin(20), 120 gives sin(60), and 270 gives -sin(90)
			// = -1.
			if (ang > 360) ang = ang % 360;

			if (ang > 180)
				d = -sin(ang - 180);
			else if (ang > 90)
				d = sin(180 - ang);
			else
				d = StrictMathLocal.sin(ang * 3.141592653589793 / 180d);
		}

		return d;
	}

	public static double cos(double angd)
	{
		// cos d is computed as sin(d + 90) after the same rounding, so cos(180) becomes sin(270) =
		// -1.
		return sin(90d + Utils.round((float)angd));
	}

	public static double asin(double sinVal)
	{
		// Negative input uses odd symmetry, and any input at or above 1 is clamped to 90 degrees.
		return (sinVal < 0d) ? (-asin(-sinVal))
				: (sinVal >= 1d) ? 90d
						: (180d * StrictMathLocal.asin(sinVal)) / 3.141592653589793;
	}

	public static double acos(double cosVal)
	{
		double d = 0d;

		if (cosVal < 0d)
		{
			// Obtuse case: cos value -0.5 gives 90 + asin(0.5) = 120 degrees.
			d = 90d + asin(-cosVal);
		}
		else if (cosVal >= 1f)
		{
			// Cos is 1.0, so the angle is 0.
		}
		else
		{
			// Binary search in the sine table, then interpolate between neighbours
			int low = 0; // zero degrees (large cos)
			int high = sinTable.length;

			boolean done = false;

			// Example for 0.5: the midpoints 45, 68, 56, 62 and 59 narrow the range until mid 60
			// meets the table value 0.5 exactly, and 60 is returned.
			while (!done && high - low > 1)
			{
				int mid = (high + low) / 2;

				if (sinTable[90 - mid] == cosVal) return mid;

				if (sinTable[90 - mid] < cosVal)
				{
					high = mid;
				}
				else
				{
					low = mid;
				}
			}

			// With no exact hit the loop ends with high = low + 1, and each bound is weighted by
			// how far cosVal lies from the other bound's cosine, which gives a fractional degree
			// between low and high.
			return (((sinTable[90 - low] - cosVal) * high) + ((cosVal - sinTable[90 - high]) * low))
					/ (sinTable[90 - low] - sinTable[90 - high]);
		}

		return d;
	}

	public static double atan2(double y, double x)
	{
		return StrictMathLocal.atan2(y, x);
	}

	static double POLYNOM1(double x, double[] a, int offset)
	{
		// Horner evaluation: POLYNOMn computes a[offset] + a[offset+1]x + ... + a[offset+n]x^n,
		// and each nesting level adds one coefficient.
		return (a[offset + 1] * x + a[offset + 0]);
	}

	static double POLYNOM2(double x, double[] a, int offset)
	{
		return (POLYNOM1(x, a, offset + 1) * (x) + a[offset + 0]);
	}

	static double POLYNOM3(double x, double[] a, int offset)
	{
		return (POLYNOM2(x, a, offset + 1) * (x) + a[offset + 0]);
	}

	static double POLYNOM4(double x, double[] a, int offset)
	{
		return (POLYNOM3(x, a, offset + 1) * (x) + a[offset + 0]);
	}

	static double[] p =
		{
			-13.688768894191927, -20.505855195861653, -8.494624035132068,
			-0.8375829936815006
		};
	static double[] q =
		{
			41.06630668257578, 86.15734959713025,
			59.57843614259735, 15.024001160028575, 1.0
		};

	public static double atan(double x)
	{
		// Returns degrees, not radians.
		return (180d * StrictMathLocal.atan(x)) / 3.141592653589793;
	}

	public static double pow(int val, int power)
	{
		double res = 1;

		// Repeated multiplication; a power of zero or below leaves the result at 1.
		for (int i = 0; i < power; i++) res *= val;

		return res;
	}

	public static double pow(double x, double y)
	{
		return StrictMathLocal.pow(x, y);
	}

	public static float avg(float a, float b)
	{
		return((a+b)/2.0f);
	}

}
