/*
 * Parses and formats addresses of the form username@domain/resource, and accepts only the
 * configured domain and resource. The constructor matches the string against jidPattern and fills
 * a missing resource from the defaults. It then rejects any domain or resource that differs from
 * those defaults. fromString and fromUsername wrap the constructor and return null instead of
 * throwing, so callers must check for null. Equality and hashing use all three parts.
 */
package com.eldalix.ttm.backend.comm.core.utils;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Jid {

    /**
     * Both defaults are read once, when the class is initialized, so later changes to the monitor
     * configuration are not seen here.
     */
    public static final String defaultDomain = TTMonitorApp.getInstance().monitorConfiguration.jidDomain;
    public static final String defaultResource = TTMonitorApp.getInstance().monitorConfiguration.jidResource;

    //username@domain/resource
    public static final Pattern jidPattern =
            Pattern.compile("^(?:([^@/<>'\"]+)@)?([^@/<>'\"]+)(?:/([^<>'\"]*))?$");


    /**
     * Null when the input has no '@' part; for example "host" parses with a null username and
     * domain "host".
     */
    public final String username;
    public final String domain;
    public final String resource;

    public Jid(String jidString) throws InvalidJidException {
        String parsedDomain;
        String parsedResource;

        Matcher matcher = jidPattern.matcher(jidString);
        if (!matcher.matches()) {
            throw new InvalidJidException("Cannot parse JID " + jidString);
        }
        this.username = matcher.group(1);

        parsedDomain = matcher.group(2);
        this.domain = parsedDomain == null ? defaultDomain : parsedDomain;

        parsedResource = matcher.group(3);
        // A trailing slash with nothing after it gives an empty resource rather than null, so the
        // default is not substituted and the check below rejects it.
        this.resource = parsedResource == null ? defaultResource : parsedResource;

        // A string such as "u@other/x" matches the pattern but still throws here, because only the
        // configured domain and resource are allowed.
        if (!this.domain.equals(defaultDomain)) {
            throw new InvalidJidException("Invalid domain part.");
        }
        if (!this.resource.equals(defaultResource)) {
            throw new InvalidJidException("Invalid resource part.");
        }
    }

    /**
     * Prints the stack trace and returns null when parsing or validation fails.
     */
    @ObjectiveCName("fromJidString:")
    public static Jid fromString(String jidString) {
        try {
            return new Jid(jidString);
        } catch (InvalidJidException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appending a null username produces the text "null", so the result is then a JID whose
     * username is "null".
     */
    @ObjectiveCName("fromUsername:")
    public static Jid fromUsername(String username) {
        return fromString(new StringBuilder().append(username)
                .append("@")
                .append(defaultDomain)
                .append("/")
                .append(defaultResource).toString());
    }

    /**
     * A JID parsed without a username prints as "null@domain/resource", so it does not round-trip
     * through the constructor unchanged.
     */
    public String toFullJid() {
        return username + "@" + domain + "/" + resource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Jid.class != o.getClass()) return false;
        Jid jid = (Jid) o;
        return Objects.equals(username, jid.username) &&
                Objects.equals(domain, jid.domain) &&
                Objects.equals(resource, jid.resource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, domain, resource);
    }

    @Override
    public String toString() {
        return new StringBuilder("Jid{username='")
                .append(username).append('\'').append(", domain='")
                .append(domain).append('\'').append(", resource='")
                .append(resource).append('\'').append('}').toString();
    }

    /**
     * Passes the username part, which is null for JIDs parsed without one.
     */
    public DeviceType getDeviceType() {
        return DeviceType.fromDeviceId(this.username);
    }

    public String toBareJid() {
        return username + "@" + domain;
    }

    /**
     * Keeps its text in its own field and overrides getMessage, because the superclass message is
     * never set.
     */
    public static class InvalidJidException extends Exception {

        public String mMessage;

        public InvalidJidException(String message) {
            this.mMessage = message;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }

}
