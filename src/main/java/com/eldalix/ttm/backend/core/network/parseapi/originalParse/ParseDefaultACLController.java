/*
 * Plain holder for the default-ACL state: a shared flag, a weak user reference, the previous ACL
 * and the current ACL, all set by ParseACL.setDefault.
 */
package com.eldalix.ttm.backend.core.network.parseapi.originalParse;

import com.eldalix.ttm.backend.core.network.parseapi.ParseUser;

import java.lang.ref.WeakReference;

public class ParseDefaultACLController {
    public boolean shared;
    public WeakReference<ParseUser> userRef;
    public ParseACL previousAcl;
    public ParseACL acl;
}
