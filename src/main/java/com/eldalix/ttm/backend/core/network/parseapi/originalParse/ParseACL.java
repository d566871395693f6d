/*
 * Keeps read and write permissions per user, keyed by the user's objectId, and turns them into a
 * JSON object of the form {userId: {"read": true, "write": true}}. Each Permissions value is
 * immutable, so the setters swap in a new entry that keeps the flag they don't set. The copy
 * constructor copies every entry, so later edits to the source ACL don't reach the copy.
 * setDefault relies on this to store its own copy in the shared static controller.
 */
package com.eldalix.ttm.backend.core.network.parseapi.originalParse;

import com.eldalix.ttm.backend.core.network.IJSONable;
import com.eldalix.ttm.backend.core.network.parseapi.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACL holding read and write permissions per user id.
 *
 * @see ParseUser
 */
public class ParseACL implements IJSONable {

    public ParseUser user;
    public final Map<String, Permissions> permissionsByUser = new HashMap<>();

    /**
     * Shared by every ParseACL; setDefault overwrites all four of its fields.
     */
    public static ParseDefaultACLController defaultController = new ParseDefaultACLController();

    public static void setDefault(ParseACL acl, boolean shared) {
        // Clears the previous ACL and the user reference, then stores a copy, so later changes to
        // the passed ACL don't alter the default.
        defaultController.previousAcl = null;
        defaultController.userRef = null;
        defaultController.acl = new ParseACL(acl);
        defaultController.shared = shared;
    }

    public static class Permissions {

        public final boolean read;
        public final boolean write;

        public Permissions(boolean read, boolean write) {
            this.read = read;
            this.write = write;
        }

        public Permissions(Permissions permissions) {
            this.read = permissions.read;
            this.write = permissions.write;
        }
    }


    public ParseACL() {
    }

    /**
     * Creates an ACL copy from an ACL.
     *
     * @param acl An ACL to copy.
     */
    public ParseACL(ParseACL acl) {
        for (String userId : acl.permissionsByUser.keySet()) {
            // Each Permissions is copied rather than shared; the user field on the next line is
            // copied only as a reference.
            this.permissionsByUser.put(userId, new Permissions(acl.permissionsByUser.get(userId)));
        }
        this.user = acl.user;
    }

    public void setReadAccess(ParseUser user, boolean allowed) {
        Permissions old = permissionsByUser.get(user.getObjectId());
        // The missing flag defaults to false. For example, an unknown user given setReadAccess(u,
        // true) gets (read=true, write=false), and a user with (false, true) gets (true, true).
        permissionsByUser.put(user.getObjectId(), new Permissions(allowed, old != null && old.write));
    }

    public void setWriteAccess(ParseUser user, boolean allowed) {
        Permissions old = permissionsByUser.get(user.getObjectId());
        permissionsByUser.put(user.getObjectId(), new Permissions(old != null && old.read, allowed));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            for (String userId : permissionsByUser.keySet()) {

                Permissions permissions = permissionsByUser.get(userId);
                JSONObject jsonPermissions = new JSONObject();
                try {
                    // Only true flags are written. A user with both flags false still gets a key,
                    // mapped to an empty object {}.
                    if (permissions.read) jsonPermissions.put("read", true);
                    if (permissions.write) jsonPermissions.put("write", true);
                } catch (JSONException e) {
                    // A JSONException is rethrown unchecked, so toJSON declares no checked
                    // exception.
                    throw new RuntimeException(e);
                }

                json.put(userId, jsonPermissions);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json;
    }

}
