/*
 * Hand-built enumeration of the apps in the family, each constant pairing a numeric ID with its
 * name, which toString returns. AppInfo compares these constants with ==. Because the constructor
 * is public, a newly built instance with the same values does not match any constant.
 */
package common.Management;

public class enumAppID {

	private int id;
	private String name;
	
	public enumAppID(int id, String name){
		this.id = id;
		this.name = name;
	}
	
	public String toString(){
		return this.name;
	}
	
	public final static enumAppID YHOMEWORK = new enumAppID(1, "YHOMEWORK");
	public final static enumAppID ALGEBRAIN = new enumAppID(2, "ALGEBRAIN");
	public final static enumAppID YCOMPLEX = new enumAppID(3, "YCOMPLEX");
	public final static enumAppID YDERIVE = new enumAppID(4, "YDERIVE");
	public final static enumAppID YLOGARITHMS = new enumAppID(5, "YLOGARITHMS");
	public final static enumAppID YTRIGO = new enumAppID(6, "YTRIGO");
	public final static enumAppID MATHMAGICS = new enumAppID(7, "MATHMAGICS");
	public final static enumAppID EVRALIO = new enumAppID(8, "EVRALIO");
	public final static enumAppID MATHCODES = new enumAppID(9, "MATHCODES");
	public final static enumAppID MATHNOTE = new enumAppID(10, "MATHNOTE");
	public final static enumAppID MATHRACE = new enumAppID(11, "MATHRACE");
	public final static enumAppID GEOMETRIX = new enumAppID(12, "GEOMETRIX");
}
