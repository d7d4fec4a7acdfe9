/*
 * Holds a pair of int indexes; the no-argument constructor sets both to -1, and contains matches
 * either one.
 */
package common.Utilities;

public class Twindex{
	public int index1; //the primary index
	public int index2; //for two indexing
	
	public Twindex(){	
		index1 = -1;
		index2 = -1;
	}
	
	public Twindex(int index1, int index2){
		this.index1 = index1;
		this.index2 = index2;
	}
	
	public boolean contains(int i){
		return i == index1 || i == index2;
	}
}
