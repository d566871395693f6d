/*
 * Completion callback for family creation, given the family name and an email that may be null.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface NewFamilyCallback {

    @ObjectiveCName("completionWithFamilyName:email:")
    void onFamilyCreated(@Nonnull String familyName, @Nullable String email);

}
