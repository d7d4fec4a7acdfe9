package common.Engine;

// This is a class checking proof progress. 
// When SetChange is called from a node, it means this branch was changed.
public class SimplifyStepCheck {
	
	public boolean StopAfterOneStep = false;
	private boolean m_bChanged = true;			// whether or not at least a single change was made to the node
	private String m_strReason = null;		// if the equation was changed at all, the reason is kept here
	public boolean m_bRecursive = true;
	
	/**
	 * clearChange resets both the flag and the reason; SetChange always sets changed to true.
	 */
	public SimplifyStepCheck( boolean stopAfterOneStep, boolean changed, boolean recursive )
	{
		StopAfterOneStep = stopAfterOneStep;
		m_bChanged = changed;
		m_strReason = null;
		m_bRecursive = recursive;
	}
	
	public void SetChange( String changeReason )
	{
		m_bChanged = true;
		m_strReason = changeReason;
	}
	
	public boolean getRecursive(){
		return m_bRecursive;
	}
	
	public void clearChange()
	{
		m_bChanged = false;
		m_strReason = null;
	}
	
	public boolean getChanged()
	{
		return m_bChanged;
	}
	
	public String getChangeReason()
	{
		return m_strReason;
	}
	
}
