/*
 * Holds a start and stop index pair marking a span.
 */
package common.MathNodes;

public class StringPart {
	public StringPart(int s, int e){start =s; stop = e;}
	public int start;//index
	public int stop; // index
}
