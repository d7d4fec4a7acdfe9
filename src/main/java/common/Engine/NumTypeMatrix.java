/*
 * A rectangular grid of NumType entries, rows by cols, with every cell null until assigned.
 */
package common.Engine;

import common.MathNodes.NumType;

public class NumTypeMatrix
{
	public int rows;
	public int cols;
	public NumType[][] data;
	
	public NumTypeMatrix(int _rows, int _cols)
	{
		rows = _rows;
		cols = _cols;

		data = new NumType[rows][cols];
	}
}
