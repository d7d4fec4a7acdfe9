/*
 * Mutable holder; a callee can replace element and the caller sees the change.
 */
package common.Utilities;

public class ByRef<E>
{
	public E element;

	public ByRef(E e)
	{
		element = e;
	}
}
