/*
 * Base for tips; holds the type that subclasses set, defaulting to None.
 */
package common.MathMagics.Tips;

abstract public class TipBase implements ITip
{
	protected TipType m_eTipType = TipType.None;
	
	public TipType getType()
	{
		return m_eTipType;
		
	}
	
	abstract public String getNodeID();
}
