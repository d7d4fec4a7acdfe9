/*
 * Callback that receives a single FriendOnFacebook for a per-friend action.
 */
package common.Facebook;

public interface IFriendRunnable
{
    public void run(FriendOnFacebook friend);
}
