/*
 * Four direction flags, all true by default; each setter returns a changed copy and leaves the
 * original unchanged.
 */
package common.MathNodes;

public class DropArea {
	public DropArea(){}
	
	/**
	 * Copy constructor the setters use to build their results.
	 */
	public DropArea(DropArea drop) 
	{
		this.up = drop.up;
	    this.down = drop.down;
	    this.left = drop.left;
	    this.right = drop.right;
	}
	public DropArea setLeft(boolean l){
		DropArea res = new DropArea(this);
		res.left = l;
		return res;
	}

	public DropArea setRight(boolean r){
		DropArea res = new DropArea(this);
		res.right = r;
		return res;
	}
	public DropArea setUp(boolean val){
		DropArea res = new DropArea(this); 
		res.up = val;
		return res;
	}
	public DropArea setDown(boolean val){
		DropArea res = new DropArea(this); 
		res.down = val;
		return res;
	}

	
	public boolean up = true;
	public boolean down = true;
	public boolean left = true;
	public boolean right = true;
}
