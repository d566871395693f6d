// Stands in for rx2dnssd's Rx2Dnssd (com.github.andriydruk:rx2dnssd, not served): browse and resolve DNS-SD services.
package com.github.druk.rx2dnssd;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public interface Rx2Dnssd {
    /** Every service of regType found (lost == false) or gone (lost == true), until cancelled. */
    Flowable<BonjourService> browse(String regType, String domain);

    /** Resolves each found service to one with its TXT records; lost ones pass through, unresolvable ones are dropped. */
    FlowableTransformer<BonjourService, BonjourService> resolve();
}
