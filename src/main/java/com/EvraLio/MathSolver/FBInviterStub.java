/*
 * Implements FBInviter by forwarding every call to one FBInviterImpl created with the stub, so
 * results such as completion and request id reflect that instance's state.
 */
package com.EvraLio.MathSolver;

public class FBInviterStub implements FBInviter {

    /**
     * Created once per stub and shared by all its calls, so stored state persists between calls on
     * the same stub.
     */
    private FBInviterImpl impl = new FBInviterImpl();

    public boolean hasWhatsapp() {
        return impl.hasWhatsapp();
    }

    public boolean isSessionOpen() {
        return impl.isSessionOpen();
    }

    public void invite(String msgTitle, boolean excludeAppUsers) {
        impl.invite(msgTitle, excludeAppUsers);
    }

    public boolean inviteWhatsapp(String message) {
        return impl.inviteWhatsapp(message);
    }

    public void inviteSpecificUser(String friendUID, String msgTitle) {
        impl.inviteSpecificUser(friendUID, msgTitle);
    }

    public boolean getCompleted() {
        return impl.getCompleted();
    }

    public String getRequestID() {
        return impl.getRequestID();
    }

    public String getFriendsInvited() {
        return impl.getFriendsInvited();
    }

    public void closeSession() {
        impl.closeSession();
    }

    public void closeSessionClearCache() {
        impl.closeSessionClearCache();
    }

    public boolean isSupported() {
        return impl.isSupported();
    }

}
