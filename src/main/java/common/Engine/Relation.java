/*
 * Two-valued OR/AND relation. parse trims and matches case-insensitively, returning null for null,
 * empty or any other text. The private constructor keeps these two instances the only ones, so
 * identity comparison works.
 */
package common.Engine;

public class Relation {

	public static final Relation OR=new Relation("or");
	public static final Relation AND=new Relation("and");
	
	public static Relation parse(String str){
		Relation relation=null;
		if (str!=null && str.length()!=0){
			String s=str.trim();
			if (s.equalsIgnoreCase("or"))
				relation=Relation.OR;
			else if (s.equalsIgnoreCase("and"))
				relation=Relation.AND;
		}
		return relation;
	}
	
	
	private String name=null;
	private Relation(String name){
		this.name=name;
	}
	
	public String toString(){
		return name;
	}
}
