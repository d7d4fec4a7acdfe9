/*
 * Two named singleton values, all and any, distinguished by identity; toString returns the name.
 */
package common.Engine;

public class TzimtzumMethod {
	public static TzimtzumMethod all=new TzimtzumMethod("all");
	public static TzimtzumMethod any=new TzimtzumMethod("any");
	
	private String name=null;
	private TzimtzumMethod(String name){
		this.name=name;
	}
	
	public String toString(){
		return name;
	}
}
