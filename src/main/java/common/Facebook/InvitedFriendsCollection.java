/*
 * Keeps one shared list of invited friends in a fixed array of 256 slots, loaded from Storage
 * under "invitedFriends" when the instance is first created and written back after changes. Adding
 * a friend fills the first empty slot. A friend missing from the cache is stored with only an ID,
 * and its info is fetched later, which triggers another save and another change event. Listeners
 * added through addActionListener receive an ActionEvent on changes. markFriendConnected updates
 * connected flags and may turn the user into a free user.
 */
package common.Facebook;

import com.codename1.io.Storage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.EventDispatcher;

import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Database.PadLogger;
import common.Utilities.TestGroupsManager;

import java.util.Vector;

public class InvitedFriendsCollection
{
    // singleton
    static InvitedFriendsCollection instance = null;

    /**
     * The instance is created on the first call, and that first call also loads the stored list.
     */
    public static InvitedFriendsCollection getInstance()
    {
        if (instance == null)
        {
            instance = new InvitedFriendsCollection();
        }
        return (instance);
    }

    // data
    public final int MaxInvites = 256;
    /**
     * Null marks an empty slot. This class fills slots from index 0 upward and never removes
     * entries, so the filled slots form a prefix, and getInvitedFriendIDs relies on that.
     */
    private FriendOnFacebook[] invitedFriends = null;
    private EventDispatcher  onChangeDispatcher = new EventDispatcher();

    private InvitedFriendsCollection()
    {
        loadInvitedFriends();
    }


 
public void saveInvitedFriends()
{
  // The whole array, null slots included, is turned into one string by FriendOnFacebook.toString
  // and stored under a single key.
  Storage.getInstance().writeObject("invitedFriends", FriendOnFacebook.toString(invitedFriends));
  PadLogger.debug("Invited friends list saved");
}

private void loadInvitedFriends()
{
  PadLogger.debug("loading invitedFriends");
  // A new 256-slot array is always allocated, so missing or unparsable stored data leaves an empty
  // list rather than a null one.
  invitedFriends = new FriendOnFacebook[MaxInvites];
  Object obj = Storage.getInstance().readObject("invitedFriends");
  if (obj != null)
  {
    String data = obj.toString();
    FriendOnFacebook [] friends = FriendOnFacebook.parseFriends(data);
    if(friends!=null)
    {
      PadLogger.debug("loaded " + friends.length + " invited friends");

      for(int i=0; i<friends.length; i++)
      {
        invitedFriends[i] = friends[i];
      }
    }
  }
}
/**
 * Returns the IDs joined by commas, or an empty string when no slot is filled.
 */
public String getInvitedFriendsListStr()
{
  if(invitedFriends==null)return null;
          boolean first = true;
          StringBuilder sb = new StringBuilder();

  for(int i=0; i<invitedFriends.length; i++)
  {
    if(invitedFriends[i]!=null)
    {
      if(!first)
             {
               sb.append(",");

             }
      first = false;

      sb.append(invitedFriends[i].id);
    }
  }
  return(sb.toString());
  
}
/**
 * Returns false for a null friend or a full list. On success it saves the list and fires a change
 * event.
 */
public boolean addToInvitedFriendsList(FriendOnFacebook friend)
{
  if(friend!=null)
  {
  PadLogger.debug("addToInvitedFriends - " + friend.name);

  boolean success = false;
  for(int j=0; j<invitedFriends.length; j++)
  {
    if(invitedFriends[j]==null)
    {
      invitedFriends[j] = friend;
      success = true;
      PadLogger.debug("MathSolver - friend added successfully!");
      break;
    }
  }
  if(success)
  {
        saveInvitedFriends();
        onChange();
  }
  return(success);
  }
  else return(false);
  
}
 /**
  * No duplicate check is made, so an ID already present takes another slot. Each successful add
  * fires its own change event, and one more is fired at the end if any add succeeded.
  */
 public int addToInvitedFriendsList(String[] friendIDs)
{
  PadLogger.debug("addToInvitedFriendsList - " + friendIDs.length + " friends");
  String friendID;
  int count=0;
  for(int i=0; i<friendIDs.length; i++)
  {
    friendID = friendIDs[i];
    PadLogger.debug("addToInvitedFriendsList - adding friend " + friendID);
    if(addToInvitedFriends(friendID))count++;
  }

  if(count>0)
  {
    onChange();
  }
  return(count);
 }
public boolean addToInvitedFriends(final String friendID)
{
  boolean result;
  boolean success = false;
  for(int j=0; j<invitedFriends.length; j++)
  {
    if(invitedFriends[j]==null)
    {
      // A cached friend is saved at once. For an uncached ID, a placeholder with a null name is
      // stored, and nothing is saved until the getInfoFromFB callback runs.
      invitedFriends[j] = FriendOnFacebook.getFriendFromCache(friendID);
      if(invitedFriends[j]==null)
      {
        PadLogger.debug("adding friend without the name");
        invitedFriends[j] = new FriendOnFacebook(friendID,null);
        invitedFriends[j].getInfoFromFB(new Runnable()
        {
          public void run()
          {
            PadLogger.debug("Retrieved friend name");
            saveInvitedFriends();
            onChange();
          }
        });
      }
      else
      {
        saveInvitedFriends();
      }

      onChange();

      success = true;
      break;
    }
  }
  result=success;
  
  return(result);
}        

public FriendOnFacebook[] getInvitedFriends()
        {
    return invitedFriends;
        }

        /**
         * IDs are compared ignoring case. A null ID is never invited.
         */
        public boolean isInvited(String id)
        {
  boolean result = false;
  if(id==null)return result;
  for(int i=0; i<invitedFriends.length; i++)
  {
    if(invitedFriends[i]!=null && id.equalsIgnoreCase(invitedFriends[i].id))  return true;
  }
  return result;
}

public FriendOnFacebook getFriend(String friendID)
{
  FriendOnFacebook facebook = null;
  if(friendID==null)return facebook;

  for(int i=0; i<invitedFriends.length; i++)
  {
    if(invitedFriends[i]!=null && friendID.equalsIgnoreCase(invitedFriends[i].id))
    {
      return invitedFriends[i];
    }
  }
  return facebook;
}


private void onChange()
        {
   onChangeDispatcher.fireActionEvent(new ActionEvent(this));
        }

 public void addActionListener(ActionListener l)
        {
  onChangeDispatcher.addListener(l);       }

  public void removeActionListener(ActionListener l)        {
onChangeDispatcher.removeListener(l);        }

        public int Count()
        {
   int count = 0;
   for(int i=0; i<invitedFriends.length; i++)
   {
           if (invitedFriends[i] != null)
           {
              count++;
           }
   }
   return count;
        }
public int countConnected()
        {
  int count = 0;
  for(int i=0; i<invitedFriends.length; i++)
  {
     if (invitedFriends[i] != null && invitedFriends[i].connected)
     {
        count++;
     }
  }
  return count;
        }
/**
 * Collects each unconnected friend once, with IDs compared ignoring case, then asks
 * Activator.updateConnectedStatus about each of them.
 */
public void refreshConnectedStatus()
{
  Vector<FriendOnFacebook>friends = new Vector<FriendOnFacebook>();
  for(int i=0; i<invitedFriends.length; i++)
  {
    if(invitedFriends[i]!=null && !invitedFriends[i].connected)
    {
      boolean found = false;
      for(int j=0; j<friends.size(); j++)
      {
        if(invitedFriends[i].id.equalsIgnoreCase(friends.get(j).id))
        {
          found = true;
          break;
        }
      }
      if(!found)
      {
        friends.add(invitedFriends[i]);
      }
    }
  }
  for(int i=0; i<friends.size(); i++)
  {
        common.Credits.Activator.updateConnectedStatus(friends.get(i));
  }
}
/**
 * Scans only the first Count() slots. For example, three friends in slots 0 to 2 give count 3 and
 * IDs taken from slots 0 to 2.
 */
public String[]getInvitedFriendIDs()
{
  int count = Count();
  String[] IDs = new String[count];
  int pos = 0;
  for(int i=0; i<count; i++)
  {
    if(invitedFriends[i]!=null)IDs[pos++] = invitedFriends[i].id;
  }
  return IDs;
}
    /**
     * Updates every matching entry, ignoring case, and saves only if one matched. The free-user
     * check below runs on every call, even when nothing changed.
     */
    public void markFriendConnected(String id, boolean connected)
    {
        boolean changed = false;
        for(int i=0; i<invitedFriends.length; i++)
        {
            if(invitedFriends[i] != null && invitedFriends[i].id.equalsIgnoreCase(id))
            {
                invitedFriends[i].connected = connected;
                changed = true;
            }
        }

        if (changed)
        {
            saveInvitedFriends();
        }

        // enough connected friends make the user free
        if (TestGroupsManager.showAdsByDefault() && (countConnected() >= 10))
        {
            // change user state to free
            BalanceManager.setFreeUser();
            Activator.connected10Friends();
        }
    }
}
