/*
 * Splits a list of friend IDs into GET requests of at most twenty IDs each, each asking the given
 * sync URL to add or remove those friends for one user. createRequests walks the array slice by
 * slice and calls create for each slice. create joins the slice's non-null IDs with commas and
 * returns null when nothing is left, and that slice is then dropped. The server reply and any
 * exception are only printed to standard output.
 */
package common.Facebook;

import com.codename1.io.ConnectionRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class FriendsCR extends ConnectionRequest
    {
  /**
   * Slice size for createRequests, e.g. 45 IDs become slices [0,20), [20,40) and [40,45).
   */
  public static final int chunk = 20;
  public static Vector<FriendsCR>createRequests(String userID,String [] friends,boolean adding, String friendsSyncURL)
  {
    Vector<FriendsCR>res = new Vector<FriendsCR>();
    int start=0;
    FriendsCR cr;
    int stop=Math.min(friends.length,chunk);
    // An empty array gives stop 0, so no request is made and an empty vector is returned.
    if(start<stop)
    {
      cr = FriendsCR.create(userID, friends, start, stop,adding,friendsSyncURL);
      if(cr!=null)res.add(cr);
    }
    // Each later slice starts where the previous one stopped, and the last slice is cut short at
    // the array length.
    while(stop<friends.length)
    {
      start=stop;
      stop=Math.min(friends.length,start+chunk);
      cr = FriendsCR.create(userID, friends, start, stop,adding,friendsSyncURL);
      if(cr!=null)res.add(cr);
    }
    return res;
  }
  public static FriendsCR create(String userID,String [] friends,int start,int stop,boolean adding,String friendsSyncURL)
      {
  StringBuilder sb = new StringBuilder();
  boolean first=true;
  for(int i=start; i<stop;i++)
  {
    // Null IDs are skipped without a separator, so a slice of only nulls joins to an empty string.
    if(friends[i]==null)continue;
    if(!first)
    {
      sb.append(",");
    }
    
    sb.append(friends[i]);
    first=false;
  }
  FriendsCR res = new FriendsCR();

  
          // With POST off, Codename One sends the added arguments in the URL query string of a GET
          // request.
          res.setPost(false);
          String dataStr = sb.toString();
          // A slice with no usable IDs yields null instead of a request, and createRequests does
          // not add it.
          if(dataStr==null || dataStr.length()==0)res=null;
          else
          {
          res.addArgument("id",userID);
           res.addArgument("data", dataStr);
           if(adding)
           {
             res.addArgument("command","addFriends");
           }
           else
           {
            res.addArgument("command","removeFriends");

           }
          res.setUrl(friendsSyncURL);
  
          }
          return res;
        }

        public FriendsCR()
        {
          super();
        }

        protected void readResponse(InputStream input) throws IOException         {
// The base implementation runs first so that getResponseData has the body to print.
super.readResponse(input);
System.out.println("Getting friends sync response");
          byte[] serverResponse = getResponseData();
          String response = new String(serverResponse);
          System.out.println( "returned: " + response);

        }
        
        /**
         * Failures are printed and nothing else is done with them.
         */
        protected void handleException(Exception err)         {
        System.out.println(err.toString());
    }

}
