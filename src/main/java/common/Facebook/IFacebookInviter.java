/*
 * Invites friends in bulk or by WhatsApp phone number, with fail and finish callbacks.
 */
package common.Facebook;

public interface IFacebookInviter
{
    public void inviteMultipleFriends();
    public boolean hasWhatsapp();
    public boolean inviteWhatsapp(String phoneNumber);
    public void setOnFail(Runnable r);
    public void setOnFinish(Runnable r);
}
