// Stands in for rx2dnssd's BonjourService (com.github.andriydruk:rx2dnssd, not served): one found, resolved or lost service.
package com.github.druk.rx2dnssd;

import java.util.Collections;
import java.util.Map;

public class BonjourService {
    private final boolean lost;
    private final String serviceName;
    private final String regType;
    private final String domain;
    private final Map<String, String> txtRecords;

    public BonjourService(boolean lost, String serviceName, String regType, String domain, Map<String, String> txtRecords) {
        this.lost = lost;
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.txtRecords = Collections.unmodifiableMap(txtRecords);
    }

    public boolean isLost() {
        return lost;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getRegType() {
        return regType;
    }

    public String getDomain() {
        return domain;
    }

    /** Empty until the service is resolved. */
    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    @Override
    public String toString() {
        return "BonjourService{" + serviceName + "." + regType + domain + (lost ? ", lost" : "") + ", " + txtRecords + "}";
    }
}
