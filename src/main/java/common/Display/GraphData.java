/*
 * Holds a graph's type together with optional arrays of points and coordinate-visibility flags,
 * and can build a copy of all of them.
 */
package common.Display;

import common.MathNodes.Vec2D;

public class GraphData{
	public Vec2D[] points=null;
	public boolean[] showCoords=null;
	public enumGraphType graphType;
	
	public GraphData(enumGraphType graphType){
		this.graphType=graphType;
	}
	
	public enumGraphType getGraphType(){
		return graphType;
	}
	
	public static GraphData Clone(GraphData graphData){
		GraphData res;
		if (graphData==null){
			res=null;
		}else{
			res=new GraphData(graphData.graphType);
			if (graphData.points!=null){
				res.points=new Vec2D[graphData.points.length];
				// Both arrays are copied only when points is set, and each point is duplicated
				// through its own Clone rather than shared.
				res.showCoords=new boolean[graphData.showCoords.length];
				for (int i=0;i<res.showCoords.length;i++)
						res.showCoords[i]=graphData.showCoords[i];
				for (int i=0;i<res.points.length;i++){
						res.points[i]=(Vec2D)graphData.points[i].Clone();
				}
			}
		}
		return res;
	}
}
