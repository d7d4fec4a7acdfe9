/*
 * Defines two fixed skin instances, painted and solver, with a static current selection that
 * starts as painted.
 */
package common.Display;

public class AppSkin{
	public static final AppSkin painted=new AppSkin(0,"painted");
	public static final AppSkin solver=new AppSkin(1,"solver");
	public static AppSkin current=painted;
	private int val;
	private String name;
	private AppSkin(int val,String name){
		this.val=val;
		this.name=name;
	}
}
