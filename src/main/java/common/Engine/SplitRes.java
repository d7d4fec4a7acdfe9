/*
 * Pairs an enumSplitRes outcome with an optional error. or combines outcomes through
 * enumSplitRes.or, keeping this error if set, otherwise the other's.
 */
package common.Engine;

public class SplitRes {
	public enumSplitRes res;
	public String error;
	
	public SplitRes(enumSplitRes res, String error){
		this.res=res;
		this.error=error;
	}
	
	public SplitRes or(SplitRes res){
		return new SplitRes(res.res.or(this.res),
					this.error==null?res.error:this.error);
	} 
}
