/*
 * Holds one discovered network service as a domain, type, name and optional string parameters, and
 * is handed to DiscoveryResolver callbacks. All fields are public and mutable, and equals and
 * hashCode use all four of them. Changing a field after the object is stored in a hash set or used
 * as a map key therefore makes it unfindable there.
 */
package com.eldalix.ttm.backend.comm.discovery;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.HashMap;
import java.util.Objects;

public class DiscoveryManagerService {
    public String domain;
    public String type;
    public String name;
    /**
     * Stays null with the three-argument constructor; equals treats a null map as different from
     * an empty one.
     */
    public HashMap<String, String> parameters;

    @ObjectiveCName("initWithDomain:type:name:")
    public DiscoveryManagerService(String domain, String type, String name) {
        this.domain = domain;
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DiscoveryManagerService.class != o.getClass()) return false;
        DiscoveryManagerService that = (DiscoveryManagerService) o;
        return Objects.equals(domain, that.domain) &&
                Objects.equals(type, that.type) &&
                Objects.equals(name, that.name) &&
                Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, type, name, parameters);
    }

    @Override
    public String toString() {
        return new StringBuilder("DiscoveryManagerService{domain='")
                .append(domain).append('\'').append(", type='")
                .append(type).append('\'').append(", name='")
                .append(name).append('\'').append(", parameters=")
                .append(parameters).append('}').toString();
    }

    /**
     * Stores the caller's map reference itself, so later changes the caller makes to it also
     * affect equality and hashing.
     */
    @ObjectiveCName("initWithDomain:type:name:parameters:")
    public DiscoveryManagerService(String domain, String type, String name, HashMap<String, String> parameters) {
        this.domain = domain;
        this.type = type;
        this.name = name;
        this.parameters = parameters;
    }
}
