/*
 * A Parse class record that turns itself into a create or update request and applies the server's
 * reply. toRequest builds a POST with every field when there is no objectId, adding a default ACL
 * first. Otherwise it builds a PUT with only the keys changed since the last request.
 * handleResponse stores a returned objectId and passes the object and any error to a callback.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseObjectOperationCallback;
import com.eldalix.ttm.backend.core.network.parseapi.originalParse.ParseACL;
import com.eldalix.ttm.backend.core.network.parseapi.originalParse.ParseDefaultACLController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseObject extends ParseAbstractObject {
    public Long lastSyncTime;
    public String pendingId;

    public ParseObject() {}

    @ObjectiveCName("initWithClassname:")
    public ParseObject(String className) {
        super();
        this.className = className;
    }

    @ObjectiveCName("initWithClassname:objectId:")
    public ParseObject(String className, String objectId) {
        super();
        this.className = className;
        data.put("objectId", objectId);
    }

    @ObjectiveCName("initWithClassname:objectData:")
    public ParseObject(String className, JSONObject data) {
        super();
        this.className = className;
        // Fields come from the decoder and replace the map the base constructor made.
        this.data = ParseSingleton.getInstance().decoder.decode( data );
    }

    public void handleResponse(IParseObjectOperationCallback oneShotCallback, HttpResponse resp) {

        ParseException exception = ParseSingleton.getInstance().processResponse( resp );
        if (exception == null) {
            JSONObject json = resp.getJSONResponse();
            try {
                // A create reply carries objectId; storing it makes the next toRequest build a PUT
                // to this object's URL.
                if (json.opt("objectId") != null) {
                    String objectId = json.getString("objectId");
                    data.put("objectId", objectId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            exception.printStackTrace();
        }
        // The callback runs on success and failure; the exception is null on success.
        if (oneShotCallback != null) {
            oneShotCallback.onComplete(this, exception);
        }
    }

    public ParseApiRequest toRequest() {
        ParseApiRequest request;

        if (getObjectId() == null) {
            // Create new object on server

            // set default ACL
            if (!this.data.containsKey("ACL")) {

                ParseACL resultACL = null;

                ParseDefaultACLController defaultACLController = ParseACL.defaultController;
                // Not shared, or no default ACL: the default is used unchanged, and when it is
                // null no ACL is added.
                if (!defaultACLController.shared || defaultACLController.acl == null) {
                    resultACL = defaultACLController.acl;
                } else {
                    ParseUser currentUser = ParseCurrentUser.getCurrentUser();
                    if (currentUser == null) {
                        resultACL = defaultACLController.acl;
                    } else if (defaultACLController.userRef != null && defaultACLController.userRef.get() == currentUser) {
                        resultACL = defaultACLController.previousAcl;
                    } else {
                        // A different user: copy the default, grant that user read and write
                        // access, and cache the copy with a weak reference to the user.
                        ParseACL aclCopy = new ParseACL(defaultACLController.acl);
                        aclCopy.setReadAccess(currentUser, true);
                        aclCopy.setWriteAccess(currentUser, true);
                        defaultACLController.previousAcl = aclCopy;
                        defaultACLController.userRef = new WeakReference<>(currentUser);
                        resultACL = defaultACLController.previousAcl;
                    }
                }

                if (resultACL != null) {
                    // put marks ACL as dirty like any other field.
                    put("ACL", resultACL);
                }
            }

            request = new ParseApiRequest(getUrlPath() + "/" + className, "POST");
            request.body = jsonEncoder.encode(data);
        } else {
            // update existing object
            request = new ParseApiRequest(getUrlPath() + "/" + className + "/" + this.getObjectId(), "PUT");
            Map<String, Object> postDict = new HashMap<>();
            // Sends only keys changed through put; for example, after put("name", x) on a saved
            // object the body holds just name.
            for (String key : dirtyKeys) {
                postDict.put(key, data.get(key));
            }
            request.body = jsonEncoder.encode(postDict);
        }
        // Cleared once the request is built, before any reply arrives, whichever branch ran.
        this.dirtyKeys.clear();

        return request;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
