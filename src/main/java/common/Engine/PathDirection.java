/*
 * Four fixed direction instances compared by identity; the private constructor prevents any others
 * from being created.
 */
package common.Engine;

class PathDirection
{
	public static PathDirection Up = new PathDirection();
	public static PathDirection DownLeft = new PathDirection();
	public static PathDirection DownRight = new PathDirection();
	public static PathDirection Accross = new PathDirection();
	
	private PathDirection() {}
}
