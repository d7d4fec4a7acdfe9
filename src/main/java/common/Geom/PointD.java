/*
 * A 2D point or vector with double coordinates. Its arithmetic always returns new instances and
 * leaves this one unchanged. On top of that it offers geometry (distances, line and segment
 * intersection, angles, rotation) and XML read and write in a <PointD><X>..</X><Y>..</Y></PointD>
 * form. The shared static zero is the reference for norm, and empty marks an invalid result.
 */
package common.Geom;

import common.Database.PadLogger;
import common.Utilities.Utils;
import common.XML.MiniXmlParser;

public class PointD {
	/**
	 * norm measures the distance to this shared instance, so changing its public x or y would
	 * change every norm and normalize result.
	 */
	public static PointD zero=new PointD (0,0);
        /**
         * A sentinel returned by VectorIntersection, rotate and ReadPointXML when they cannot
         * produce a point. As a real (-1,-1) it can only be told apart from a computed point by
         * reference.
         */
        public static PointD empty=new PointD (-1,-1);
        
        //reference counter, maintained by addRef/removeRef
        public int refCounter=0;
        
        
	public double x, y;
        
        public PointD (double x,double y)
        {
        	this.x=x; this.y=y;
        }
       
        public void addRef(){
               refCounter++;
        }  
        
        public void removeRef(){
               refCounter--;
        } 

	public PointD mult(double scale)
	{
		return new PointD(x*scale, y*scale);
	}
		
	public PointD add(PointD t)
	{
             return new PointD(x+t.x, y+t.y);
	}
	
	public PointD subtract(PointD t)
	{
		return new PointD(x-t.x, y-t.y);
	}
	
	/**
	 * Turns the vector by 90 degrees counterclockwise in y-up axes: (1,0) becomes (0,1).
	 */
	public PointD getPerp()
	{
		return new PointD(-y, x);
	}
	
	/**
	 * Scales the vector to length n; (3,4).normalize(1) divides by norm 5 and gives (0.6,0.8). For
	 * a zero vector, n/0 is infinite and the components become NaN.
	 */
	public PointD normalize(double n)
	{
		return mult(n/norm());
	}
	
	public double norm()
	{
		return dist (zero);
	}
	
	public double dist2(PointD p)
	{
		// The squared distance avoids a square root; from (0,0) to (3,4) it is 25.
		PointD s=p.subtract(this); 
		return s.x*s.x+s.y*s.y;
	}

       public PointD Clone(){
            PointD p=new PointD(x,y);
            return p;
       } 
       @Override
       public String toString()
       {
           return "x="+Utils.round2digits(x)+ " y="+Utils.round2digits(y);
       }
       
	public double dist(PointD pointF)
	{
             return Math.sqrt(dist2(pointF));
	}
	
	public PointD averageWith(PointD p)
	{
		return new PointD((x+p.x)/2.0d,(y+p.y)/2.0d);
	}

	public PointD averageWith(PointD p, double ratio)
	{
		// Linear interpolation: ratio 0 gives this point, 1 gives p, and values outside 0..1
		// extrapolate; (0,0) to (4,8) at 0.25 gives (1,2).
		return new PointD(x+(p.x-x)*ratio,y+(p.y-y)*ratio);
	}
	
        public static boolean isValidNum(double d){
            // Rejects NaN and both infinities, which come from divisions by zero in the geometry
            // below.
            return !(Double.isNaN(d)) && (!Double.isInfinite(d));
        }
        public boolean isValidNum(){
            return isValidNum(x) && isValidNum(y) ;
        }

	public double dotProduct(PointD p)
	{
             double res = x*p.x + y*p.y; 
             return res; 
	}
        
        //return the intersection point between the vector v1d*t1+v1 and the vector v2d*t2+v2 
        public static PointD VectorIntersection(PointD v1, PointD v1d, PointD v2, PointD v2d)
        { 
            PointD d = null;
            if (!v1.isValidNum()  || !v1d.isValidNum() || !v2.isValidNum() || !v2d.isValidNum())
            {
               common.Database.PadLogger.debug("invalid num"); 
               d=empty;
            } else {
        	// Solves v1+v1d*t1 = v2+v2d*t2 with 2D cross products, where the denominator is the
        	// cross product of the two directions. Parallel directions make it zero, so t2 becomes
        	// infinite or NaN and empty is returned. Example: v1=(0,0), v1d=(1,0), v2=(2,-1),
        	// v2d=(0,1) gives t2=1/1 and the point (2,0).
        	double t2 = ( v2.x * v1d.y - v2.y * v1d.x - v1.x * v1d.y + v1.y * v1d.x)  /   (v1d.x * v2d.y - v2d.x * v1d.y) ;         
                if  (isValidNum(t2)) 
                    d=v2.add(v2d.mult(t2));
                else {
                   d=empty;
                }                    
            }
          return d;
        }
        
        public static PointD SegmentIntersection(PointD v1, PointD v1a, PointD v2, PointD v2a)
        {
            PointD v1d = v1a.subtract(v1);;
            PointD v2d = v2a.subtract(v2);;
            
            // A zero-length segment returns a new (0,0) rather than null.
            if (v1d.isZero() || v2d.isZero())
            {
                PointD intersection= new PointD(0,0);
                return intersection;
            }
            
            PointD intersection= VectorIntersection(v1, v1d, v2, v2d);
           //check if the intersaction is inside the valid range with coord 1
            {
                // Projecting onto the unit direction gives the distance along the segment: for
                // segment (0,0)-(4,0) and intersection (2,0), dot is 2, inside [0,4], so the point
                // is kept; outside that range the result is null.
                PointD intersectionp=intersection.subtract(v1);
                PointD v1dn=v1d.normalize(1);
                double dot=intersectionp.dotProduct(v1dn);
               
                if (!((dot>=0) && (dot<=v1d.norm())))    return null;
            }
             { 
              PointD intersectionp=intersection.subtract(v2);
              PointD v2dn=v2d.normalize(1);
              double dot=intersectionp.dotProduct(v2dn);
            
                if (!((dot>=0) && (dot<=v2d.norm()))) intersection=null;
            }
           
            return intersection;
        }
        
	/**
	 * Angle between point and the x axis
         */
	public double calcAngleXAxis()
	{
		double aX = x;
		double aY = y;

		if (norm()!= 0)
		{
			// -atan2(-y,x) equals atan2(y,x), so both branches return the angle in (-pi, pi];
			// (0,-1) gives -pi/2, and a zero vector gives 0.
			if (aY < 0) //negative angle
				return -StrictMath.atan2(-aY,aX);
			else
                            return StrictMath.atan2(aY, aX); //0 <= angle <= pi
		} else {
			return 0.0d;
		}
	}

	/**
	 * Calc angle in degrees to another direction
	 * @param dir
	 * @return the angle in degrees
	 */
        public double calcAngleDegrees(PointD dir){
            double d=0;
            double n1=norm();
            if (n1!=0){
               double n2=dir.norm();
               if (n2!=0){
                  PointD dir1=normalize(1);
                  PointD dir2=dir.normalize(1);
                 // acos of the dot product of two unit vectors gives the unsigned angle 0..pi,
                 // cast to float; (1,0) against (0,1) gives 90. If either vector has zero length
                 // the result is 0.
                 double a1 =(float)StrictMath.acos(dir1.dotProduct(dir2));
                  
                 d=PointD.radToDeg((float)a1);
               }
            }
            return d;
        }
      
        //rotate the point around the axis center  , in Angle Radian, clockwise
	public PointD rotate(double Angle)
	{
            PointD ret;
            if  (!isValidNum()) 
                {
                   common.Database.PadLogger.debug("Error");
                   ret=PointD.empty;
                }
            else if (!isValidNum(Angle))
                {
                   common.Database.PadLogger.debug("Error");
                   ret=PointD.empty;
                }
            else
               ret= new PointD(x*Math.cos(Angle) + y*Math.sin(Angle), y*Math.cos(Angle) - x*Math.sin(Angle) );

            return ret;
		
	}

	//rotate this point around pivotPoint , in Angle radian, clockwise
        public PointD rotateAround(double Angle, PointD pivot)
        {
            // Moves the pivot to the origin, rotates, then moves back. If the input is invalid,
            // empty is shifted by the pivot, so the result is not the empty instance.
            return (this.subtract(pivot)).rotate(Angle).add(pivot);
        }
        
        public static double radToDeg(double angle) {
            return angle * 180 / StrictMath.PI;
        }
        public static double degToRad(double angle) {
            return angle * StrictMath.PI / 180;
        }

// <editor-fold defaultstate="collapsed" desc="XML Functions">

       
        public static PointD ReadPointXML(String xml)throws Exception
        { 
	        // Reads exactly two children of <PointD>, X and Y in either order, and parses them
	        // with Float precision. Any other child name returns empty instead of throwing, and a
	        // repeated X leaves Y at 0.
	        int z=0;
	        MiniXmlParser innerXP = new MiniXmlParser(xml);
	        innerXP.ReadElement();
	        double a=0;
	        double b=0;
	        
	        if (innerXP.ElementName.compareTo("PointD")!=0)
	        	throw  new Exception("Error in XML - expected <PointD>, found "+innerXP.ElementName+" instead."); 
			
	        innerXP = new MiniXmlParser(innerXP.ElementValue);
		    	 
	        while (z<2)
	        {   z++;
		    	 
			    innerXP.ReadElement(); 
		        if (innerXP.ElementName.compareTo("X")==0)
		        { 
				a=Float.parseFloat(innerXP.ElementValue); 
				continue;
		        }
		        if (innerXP.ElementName.compareTo("Y")==0)
		        {
				b=Float.parseFloat(innerXP.ElementValue); 
				continue;
		        }
		        return empty;
			}
			return new PointD(a,b);     
	}

       public static PointD ReadPoint(String ProvidedElementName,String ElementValue) throws Exception
	{
		return ReadPointXML(ElementValue); 
	}
       /**
        * Works like ReadPointXML, but advances the caller's parser past the point and throws on an
        * unexpected child element.
        */
       public static PointD ReadPoint(MiniXmlParser xp) throws Exception
		//read a point data in the next xml tag
	{	
	        int z=0;
	        xp.ReadElement();
	        double a=0;
	        double b=0;
	        
	        if (xp.ElementName.compareTo("PointD")!=0)
	        	throw  new Exception( "Error in XML - expected <PointD>, found "+xp.ElementName+" instead."); 
			
	        MiniXmlParser innerXP = new MiniXmlParser(xp.ElementValue);
		    	 
	        while (z<2)
	        {   z++;
		    	 
			    innerXP.ReadElement(); 
		        if (innerXP.ElementName.compareTo("X")==0)
		        { 
				a=Float.parseFloat(innerXP.ElementValue); 
				continue;
		        }
		        if (innerXP.ElementName.compareTo("Y")==0)
		        {
				b=Float.parseFloat(innerXP.ElementValue); 
				continue;
		        }
		        throw  new Exception("Error in XML - reading list, expected Point coordinates, found "+innerXP.ElementName);  
			}
			return new PointD(a,b);      		
	}
	
        
        /**
         * With a null TagName this reads a bare <PointD>; otherwise it expects
         * <TagName><PointD>...</PointD></TagName>, as written by getXMLTag(String). It parses with
         * Double, so values written by Double.toString read back unchanged. It does not use this
         * instance's fields.
         */
        public PointD ReadPoint(String TagName,MiniXmlParser xp)throws Exception
           
        {
        	double a,b;
        	PointD p;
        	if(TagName==null)
		   p=ReadPoint(xp);
        	else
        	{
        		String nextTag=xp.Peek();
        		if (nextTag==null)
        		   throw  new Exception("Error in XML - expected <"+TagName+">, found NULL instead."); 
			
        		if (nextTag.compareTo(TagName)!=0)			
        		   throw  new Exception("Error in XML - expected <"+TagName+">, found "+ nextTag +" instead.");
				
			xp.ReadElement();
			MiniXmlParser tagXP = new MiniXmlParser(xp.ElementValue);
			
			 tagXP.ReadElement();
			    if (tagXP.ElementName.compareTo("PointD")!=0)
			    	throw  new Exception("Error in XML - expected <PointD>, found "+ tagXP.ElementName +" instead."); 
		
		    MiniXmlParser innerXP = new MiniXmlParser(tagXP.ElementValue);
		    a=0;
		    b=0;
		    int z=0;
			while (z<2)
				{
					z++;
			 
				 innerXP.ReadElement(); 
			         if (innerXP.ElementName.compareTo("X")==0)
			         { 
			    		 a=Double.parseDouble(innerXP.ElementValue); 
			    		 continue;
			         }
			         if (innerXP.ElementName.compareTo("Y")==0)
			         {
			              b=Double.parseDouble(innerXP.ElementValue); 
			              continue;
			         }
			         throw  new Exception("Error in XML - reading list, expected PointD coordinates, found "+innerXP.ElementName);  
				}
				p=new PointD(a,b);
           	}
        	return p;
        }
	
        public String getXMLTag(String ElementName)
	{
		// The trailing newline separates consecutive tags; ReadPoint(TagName, xp) reads this
		// format.
		return "<"+ElementName+">"+getXMLTag()+"</"+ElementName+">\n";
	}
        
	public String getXMLTag()
	{
		// (1.5,2) is written as <PointD><X>1.5</X><Y>2.0</Y></PointD>.
		return "<PointD>"+
		           "<X>"+Double.toString(x)+"</X>"+
		           "<Y>"+Double.toString(y)+"</Y>"+
		        "</PointD>";
	}// </editor-fold>

	public boolean isZero() {
         // The comparison is exact, so values such as 1e-12 do not count as zero, while -0.0 does.
         return ((x==0) && (y==0));
	}

}
