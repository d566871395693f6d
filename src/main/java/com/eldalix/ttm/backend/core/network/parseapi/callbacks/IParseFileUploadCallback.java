/*
 * Receives an uploaded ParseFile; ParseFile.upload passes a null exception on success and calls
 * onFailure on any error.
 */
package com.eldalix.ttm.backend.core.network.parseapi.callbacks;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

public interface IParseFileUploadCallback {
    void onUploaded(ParseFile file, ParseException parseException);
    void onFailure();
}
