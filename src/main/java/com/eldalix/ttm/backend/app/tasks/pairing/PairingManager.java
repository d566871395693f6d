/*
 * Interprets cloud responses to pairing-code lookups and hands them to an IPairingCodeInfoCallback
 * as an info and error pair. Failures are classified by the exception message; successes are
 * parsed field by field from the "result" object into a PairingCodeInfo, which is built only when
 * every required field is present. The manager also owns a PairingCodeGenerator created in its
 * constructor.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.ParseUser;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseDate;

import java.util.Date;

import org.json.JSONObject;

public class PairingManager {
    /**
     * Created once per manager in the constructor.
     */
    public PairingCodeGenerator pairingCodeGenerator;

    public PairingManager() {
        pairingCodeGenerator = new PairingCodeGenerator();
    }

    /**
     * Maps a failed lookup by its exception message: "code_expired", "code_not_found",
     * "own_device_code" and "already_paired" get their own errors, and anything else becomes failed.
     * The callback then receives no info.
     */
    public static void handlePairingCodeInfoResponse(IPairingCodeInfoCallback callback, JSONObject data, ParseException e) {
        GetPairingCodeInfoError error = null;

        if (e != null) {

            e.printStackTrace();
            String errorMessage = e.getMessage();

            // Matching is exact and case-sensitive, so a message such as "Code_Expired" falls
            // through to failed.
            switch (errorMessage) {
                case "code_expired":
                    error = GetPairingCodeInfoError.codeExpired;
                    break;
                case "code_not_found":
                    error = GetPairingCodeInfoError.codeNotFound;
                    break;
                case "own_device_code":
                    error = GetPairingCodeInfoError.ownDeviceCode;
                    break;
                case "already_paired":
                    error = GetPairingCodeInfoError.alreadyPaired;
                    break;
                default:
                    error = GetPairingCodeInfoError.failed;
            }
            callback.onResult(null, error);
        } else {
            successfulPairingCodeInfoResponse(data, callback);
        }
    }

    /**
     * Reads each field from "result", builds PairingCodeInfo only if all required parts are
     * present, then picks one of three callback outcomes.
     */
    private static void successfulPairingCodeInfoResponse(JSONObject data, IPairingCodeInfoCallback callback) {
        JSONObject pairingCodeRawObject = data.optJSONObject("result");

        String xmppLogin = pairingCodeRawObject.optString("xmppLogin");
        String deviceName = pairingCodeRawObject.optString("deviceName");
        String pairingCodeString = pairingCodeRawObject.optString("code");
        // optBoolean yields false when "isPaired" is absent.
        boolean isPaired = pairingCodeRawObject.optBoolean("isPaired");

        Date expirationDate = null;
        // The expiration date must arrive as a nested object for ParseDate; when it is absent
        // expirationDate stays null and the lookup reports failed.
        JSONObject expirationDateObject= pairingCodeRawObject.optJSONObject("expirationDate");
        if (expirationDateObject != null) {
            expirationDate = new ParseDate(expirationDateObject).date;
        }

        // user
        ParseUser pairingUser = null;
        // A missing "user" object likewise leaves pairingUser null and leads to failed.
        JSONObject userObject = pairingCodeRawObject.optJSONObject("user");
        if (userObject != null) {
            pairingUser = new ParseUser(userObject);
        }

        PairingCodeInfo pairingCodeObject = null;
        // All five object fields are required; isPaired is a primitive and needs no check.
        if (xmppLogin != null &&
                deviceName != null &&
                pairingCodeString != null &&
                expirationDate != null &&
                pairingUser != null
                ) {
            pairingCodeObject = new PairingCodeInfo(
                    xmppLogin,
                    deviceName,
                    pairingCodeString,
                    expirationDate,
                    pairingUser,
                    isPaired
            );
        }

        // No info gives failed with null info; an active code gives the info together with
        // alreadyPaired, so the caller can still show details; otherwise the info arrives with no
        // error.
        if (pairingCodeObject == null) {
            callback.onResult(null, GetPairingCodeInfoError.failed);
        } else if (pairingCodeObject.active) {
            callback.onResult(pairingCodeObject, GetPairingCodeInfoError.alreadyPaired);
        } else {
            callback.onResult(pairingCodeObject, null);
        }
    }
}
