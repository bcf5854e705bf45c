/*
 * Authenticates users against a fixed in-memory map and lets them change their passwords. Checks
 * run in a fixed order: the user exists, the password matches, the account is not locked, and for
 * authentication only, the password has not expired. Each failure throws its own exception with an
 * empty message. Password changes stay in the map for the life of the instance.
 */
package com.ellavel.sso.server.test;

import com.ellavel.sso.ISSOAuthenticationProvider;
import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;
import com.ellavel.sso.exceptions.SSOInvalidPasswordFormatException;
import com.ellavel.sso.exceptions.SSOPasswordExpiredException;
import com.ellavel.sso.exceptions.SSOUserLockedException;
import com.ellavel.sso.exceptions.SSOUserNotExistsException;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;

import java.util.HashMap;
import java.util.Map;

public class SSOAuthenticationProviderImpl implements ISSOAuthenticationProvider{
    
    /**
     * Keyed by user name. Because HashMap.get(null) returns null, a null user name is reported as
     * a nonexistent user.
     */
    Map<String,UserInfo> users;

    public SSOAuthenticationProviderImpl()
    {
        initUsers();
    }
    
    private void initUsers(){
        
        users = new HashMap<String,UserInfo>();
        
        // The first constructor argument is the password, so each user starts with a password
        // equal to its name. user2 is locked, user3 has an expired password, and user4 is both.
        users.put("user1", new UserInfo("user1",false,false));
        users.put("user2", new UserInfo("user2",true,false));
        users.put("user3", new UserInfo("user3",false,true));
        users.put("user4", new UserInfo("user4",true,true));
    }
    
    
    public void authenticate(ISSOAuthenticationParamsDTO params) throws SSOUserNotExistsException, SSOWrongPasswordException,
            SSOUserLockedException, SSOPasswordExpiredException {

        UserInfo info = users.get(params.getUserName());

        if(info == null)
            throw new SSOUserNotExistsException("");

        // The password is compared before the locked flag, so a locked user who gives a wrong
        // password gets SSOWrongPasswordException. A null password never matches.
        if(!info.getPassword().equals(params.getPassword()))
            throw new SSOWrongPasswordException("");

        if(info.isLocked())
            throw new SSOUserLockedException("");

        if(info.isPasswordExpired())
            throw new SSOPasswordExpiredException("");
    }

    /**
     * Unlike authenticate, this does not check expiry, so a user whose password has expired can
     * still change it. Success also clears the expired flag. A null new password is the only
     * format rejected.
     */
    public void changePassword(ISSOAuthenticationParamsDTO params, String newPassword) throws SSOUserNotExistsException,
            SSOWrongPasswordException, SSOUserLockedException, SSOInvalidPasswordFormatException {

        UserInfo info = users.get(params.getUserName());

        if(info == null)
            throw new SSOUserNotExistsException("");

        if(!info.getPassword().equals(params.getPassword()))
            throw new SSOWrongPasswordException("");

        if(info.isLocked())
            throw new SSOUserLockedException("");

        if(newPassword == null)
            throw new SSOInvalidPasswordFormatException("");
            
        info.setPassword(newPassword);
        info.setPasswordExpired(false);
    }

    /**
     * A mutable record of one user's password and flags; changePassword updates it in place.
     */
    private class UserInfo{
        
        String password;
        boolean locked;
        boolean passwordExpired;
        
        public UserInfo(String password, boolean locked, boolean passwordExpired) {
            this.password = password;
            this.locked = locked;
            this.passwordExpired = passwordExpired;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setPasswordExpired(boolean passwordExpired) {
            this.passwordExpired = passwordExpired;
        }

        public boolean isPasswordExpired() {
            return passwordExpired;
        }
    }
}
