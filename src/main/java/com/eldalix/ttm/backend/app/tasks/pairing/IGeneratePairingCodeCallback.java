/*
 * Callback for pairing code generation, reporting either the generated code or the exception.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;

public interface IGeneratePairingCodeCallback {

    @ObjectiveCName("errorWithException:")
    void onError(Exception e);

    @ObjectiveCName("doneWithCode:")
    void onCodeGenerated(String code);
}
