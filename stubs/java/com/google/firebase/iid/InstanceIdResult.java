// Stands in for Firebase's InstanceIdResult (com.google.firebase.iid; no Firebase here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
