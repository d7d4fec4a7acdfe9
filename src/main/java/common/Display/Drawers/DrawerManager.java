/*
 * Keeps one shared, static table that maps each INode to the INodeDrawer used for it, with a
 * fallback drawer for nodes that have none. get looks up the node first and otherwise returns the
 * default, which may be null. put, remove and clearOthers change the table. clear and clearOthers
 * also reset the default.
 */
package common.Display.Drawers;

import common.MathNodes.INode;

import java.util.Hashtable;
import java.util.Vector;

public class DrawerManager
{
    private static Hashtable<INode,INodeDrawer> drawerHash = new Hashtable<>();
    private static INodeDrawer defaultDrawer = null;
    public static INodeDrawer get(INode node){
        return drawerHash.containsKey(node)? drawerHash.get(node) :defaultDrawer;
    }

    public static void put(INode node,INodeDrawer drawer)
    {
        drawerHash.put(node,drawer);
    }

    public static void remove(INode node){drawerHash.remove(node);}

    public static void clear(){drawerHash.clear(); defaultDrawer = null;}

    public static void clearOthers(Vector<INode> keep)
    {
        // A new table is built and swapped in, so drawers for nodes not in keep are dropped. Nodes
        // in keep that had no drawer stay absent.
        Hashtable<INode,INodeDrawer> hashAfter = new Hashtable<>();
        for(int i=0;i<keep.size();i++)
        {
            INode k = keep.get(i);
            if(drawerHash.containsKey(k)) hashAfter.put(k,drawerHash.get(k));
        }
        drawerHash = hashAfter;
        defaultDrawer = null;
    }

    public static void setDefaultDrawer(INodeDrawer drawer){defaultDrawer = drawer;}
}
