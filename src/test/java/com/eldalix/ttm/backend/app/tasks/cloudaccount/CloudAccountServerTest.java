package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.pairing.GetPairingCodeInfoError;
import com.eldalix.ttm.backend.app.tasks.pairing.IGeneratePairingCodeCallback;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingCodeGenerator;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingManager;
import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseInstallation;

import host.Console;

import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Family account and pairing code through the app's own Parse client, on a started phone, against the local servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudAccountServerTest {

    private final Console phone = new Console();

    private <T> T await(CompletableFuture<T> result) throws Exception {
        for (int i = 0; i < 60 && !result.isDone(); i++) phone.settle(Duration.ofMillis(500));
        return result.getNow(null);
    }

    @Test
    public void familyAccountSignUpLogOutLogInAndPairingCodeReadBack() throws Exception {
        phone.boot();
        for (int i = 0; i < 120 && !AppSession.getInstance().isConnected(); i++) phone.settle(Duration.ofMillis(500));
        String email = "family-" + UUID.randomUUID() + "@example.test";
        HashMap<String, Object> params = new HashMap<>();
        params.put("familyName", "Novak");
        params.put("email", email);
        params.put("password", "secret-1");
        CompletableFuture<CloudAccountLogInError> signUp = new CompletableFuture<>();
        ParseCloud.callFunction("signUp", params, (result, e) -> CloudAccount.handleSignUpResponse(signUp::complete, result, e));
        assertNull(await(signUp));
        assertTrue(CloudAccount.getLoggedInAccount().hasEmail());

        CompletableFuture<Exception> signOut = new CompletableFuture<>();
        CloudAccount.signOut(signOut::complete);
        assertNull(await(signOut));
        assertFalse(CloudAccount.getLoggedInAccount().hasEmail());

        CompletableFuture<CloudAccountLogInError> wrong = new CompletableFuture<>();
        CloudAccount.logInWithEmail(email, "secret-2", wrong::complete);
        assertEquals(CloudAccountLogInError.invalidEmailOrPassword, await(wrong));
        CompletableFuture<CloudAccountLogInError> right = new CompletableFuture<>();
        CloudAccount.logInWithEmail(email, "secret-1", right::complete);
        assertNull(await(right));
        assertEquals("Novak", CloudAccount.getLoggedInAccount().getFamilyName());

        // A pairing code of this device: read back here it is the device's own; on another installation it names it.
        String xmppLogin = XmppLoginManager.getInstance().getUsername();
        params.clear();
        params.put("xmppLogin", xmppLogin);
        params.put("deviceName", "Nursery");
        CompletableFuture<String> code = new CompletableFuture<>();
        ParseCloud.callFunction("generatePairingCode", params, (result, e) ->
                new PairingCodeGenerator().handlePairingCodeResponse(new IGeneratePairingCodeCallback() {
                    @Override
                    public void onCodeGenerated(String pairingCode) {
                        code.complete(pairingCode);
                    }

                    @Override
                    public void onError(Exception error) {
                        code.complete(error.toString());
                    }
                }, result, e));
        String pairingCode = await(code);
        assertEquals(9, pairingCode.length());
        params.clear();
        params.put("code", pairingCode);
        CompletableFuture<GetPairingCodeInfoError> own = new CompletableFuture<>();
        ParseCloud.callFunction("getPairingCodeInfo", params, (result, e) ->
                PairingManager.handlePairingCodeInfoResponse((info, error) -> own.complete(error), result, e));
        assertEquals(GetPairingCodeInfoError.ownDeviceCode, await(own));
        ParseInstallation.current = new ParseInstallation(UUID.randomUUID().toString());
        CompletableFuture<PairingCodeInfo> other = new CompletableFuture<>();
        ParseCloud.callFunction("getPairingCodeInfo", params, (result, e) ->
                PairingManager.handlePairingCodeInfoResponse((info, error) -> other.complete(info), result, e));
        PairingCodeInfo info = await(other);
        assertEquals(xmppLogin, info.jid.username);
        assertEquals("Nursery", info.username);
    }
}
