/*
 * tick does nothing; last holds the time in milliseconds at class initialization.
 */
package common.Utilities;

public class Profiler
{
	static long last = System.currentTimeMillis();

	public static void tick(String msg)
	{
	}

}
