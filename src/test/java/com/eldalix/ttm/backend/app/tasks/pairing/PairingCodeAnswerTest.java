package com.eldalix.ttm.backend.app.tasks.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import org.junit.Test;

/** The Parse server answers a bad pairing code with error 141 and a message naming the case. */
public class PairingCodeAnswerTest {

    private static GetPairingCodeInfoError answer(String message) {
        Object[] got = {null, "not called"};
        PairingManager.handlePairingCodeInfoResponse((info, error) -> {
            got[0] = info;
            got[1] = error;
        }, null, new ParseException(141, message));
        assertNull(got[0]);
        return (GetPairingCodeInfoError) got[1];
    }

    @Test
    public void serverMessagesMapToTheirAnswers() {
        assertEquals(GetPairingCodeInfoError.codeExpired, answer("code_expired"));
        assertEquals(GetPairingCodeInfoError.ownDeviceCode, answer("own_device_code"));
        assertEquals(GetPairingCodeInfoError.alreadyPaired, answer("already_paired"));
        assertEquals(GetPairingCodeInfoError.codeNotFound, answer("code_not_found"));
        assertEquals(GetPairingCodeInfoError.failed, answer("something else"));
    }
}
