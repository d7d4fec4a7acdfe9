/*
 * Holds a gcd node and the nodes it affects. addAffected grows the array by copying into one a
 * slot longer, so affected must start non-null.
 */
package common.Engine;

import common.MathNodes.INode;

public class TzimtzumRes {
	public INode gcd;
	public INode[] affected;
	
	public TzimtzumRes(INode gcd, INode[] affected){
		this.gcd=gcd;
		this.affected=affected;
	}
	
	public void addAffected(INode node){
		INode[] arr=new INode[affected.length+1];
		for (int i=0; i<affected.length; i++)
			arr[i]=affected[i];
		arr[arr.length-1]=node;
		affected=arr;
	}
}
