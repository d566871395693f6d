package com.eldalix.android.babymonitor3g.core.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.eldalix.android.babymonitor3g.R;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.app.tasks.pairing.IGeneratePairingCodeCallback;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingCodeGenerator;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingManager;
import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.google.common.eventbus.Subscribe;

import host.Console;
import host.PhoneRuntime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Two phones against the local servers: this one (parent station) and a second JVM with the same class path (baby
 * station, {@link Peer}), each with its own MyApp, AppSession and XMPP connection, driven by lines on its stdin. They
 * pair through the cloud functions, see each other on the roster with presence, and an envelope from this one reaches
 * the other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TwoDevicesXmppTest {

    public static void main(String[] args) {
        PhoneRuntime.install();
        org.junit.runner.Result result = new JUnitCore().run(Peer.class);
        result.getFailures().forEach(failure -> System.err.println("peer failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A started phone that waits for lines on in (run on a thread) and answers on out with lines "peer ...". */
    static class Phone {
        final Console phone = new Console();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        void read(java.io.InputStream in) {
            new Thread(() -> new BufferedReader(new InputStreamReader(in)).lines().forEach(lines::add)).start();
        }

        void start() throws Exception {
            phone.boot();
            for (int i = 0; i < 180 && !AppSession.getInstance().isConnected(); i++) {
                phone.settle(Duration.ofMillis(500));
                // A connect that failed on a busy host is tried again as a user would, from the not-connected screen.
                View retry = phone.current().findViewById(R.id.btnConnect);
                if (retry != null && retry.isShown() && !AppSession.getInstance().getConnecting()) phone.execute("tap btnConnect");
            }
            assertTrue(AppSession.getInstance().isConnected());
        }

        String next(String prefix) throws Exception {
            for (int i = 0; i < 600; i++) {
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.startsWith(prefix)) return line.substring(prefix.length()).trim();
                }
                phone.settle(Duration.ofMillis(200));
            }
            throw new AssertionError("no line " + prefix);
        }

        <T> T await(CompletableFuture<T> result) throws Exception {
            for (int i = 0; i < 240 && !result.isDone(); i++) phone.settle(Duration.ofMillis(250));
            return result.getNow(null);
        }

        JSONObject call(String function, HashMap<String, Object> params) throws Exception {
            CompletableFuture<JSONObject> result = new CompletableFuture<>();
            ParseCloud.callFunction(function, params, (response, e) -> result.complete(e != null ? null : response.optJSONObject("result")));
            return await(result);
        }

        /** The roster entry of the device with this XMPP user name once it shows a presence. */
        XmppDevice seen(String username) throws Exception {
            for (int i = 0; i < 300; i++) {
                for (XmppDevice device : AppSession.getInstance().getRoster().devices) {
                    if (device.jid.username.equals(username) && device.presence != null) return device;
                }
                phone.settle(Duration.ofMillis(200));
            }
            return null;
        }
    }

    /** The baby station in the second JVM: shows its pairing code, confirms the request, joins by the one-time password. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Peer extends Phone {
        @Test
        public void run() throws Exception {
            PrintStream out = System.out;
            read(System.in);
            start();
            MonitorComm.getEventBus().register(new Object() {
                @Subscribe
                public void received(Messages.TestMessage message) {
                    out.println("peer received " + message.getText() + " " + message.getNumber());
                }
            });
            HashMap<String, Object> params = new HashMap<>();
            params.put("xmppLogin", XmppLoginManager.getInstance().getUsername());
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
            out.println("peer code " + await(code));
            String[] request = next("confirm").split(" ");
            params.clear();
            params.put("pairingRequestId", request[0]);
            params.put("confirmingDeviceJID", XmppLoginManager.getInstance().getUsername());
            params.put("confirmingPairingType", request[1]);
            call("confirmDevicePairing", params);
            CompletableFuture<Exception> joined = new CompletableFuture<>();
            CloudAccount.logInWithOtp(request[2], request[3], joined::complete, null);
            out.println("peer joined " + await(joined));
            XmppDevice parent = seen(next("find"));
            out.println("peer sees " + (parent == null ? null : parent.presence.status + " " + parent.isMyDevice()));
            next("quit");
        }
    }

    @Test
    public void pairedDevicesSeeEachOtherOnTheRosterAndAnEnvelopeArrives() throws Exception {
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-Drobolectric.usePreinstrumentedJars=false", "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), TwoDevicesXmppTest.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        PrintStream peer = new PrintStream(process.getOutputStream(), true);
        Phone parent = new Phone();
        try {
            parent.read(process.getInputStream());
            parent.start();
            String me = XmppLoginManager.getInstance().getUsername();

            // The parent station enters the baby station's code and asks to pair; the baby station confirms and joins
            // the parent's account with the one-time password the request carries.
            String code = parent.next("peer code");
            CompletableFuture<PairingCodeInfo> info = new CompletableFuture<>();
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", code);
            ParseCloud.callFunction("getPairingCodeInfo", params, (result, e) ->
                    PairingManager.handlePairingCodeInfoResponse((codeInfo, error) -> info.complete(codeInfo), result, e));
            PairingCodeInfo baby = parent.await(info);
            assertNotNull(baby);
            params.clear();
            params.put("myJID", me);
            params.put("requestedJID", baby.jid.toFullJid());
            JSONObject request = parent.call("requestDevicePairing", params);
            CompletableFuture<String> otp = new CompletableFuture<>();
            CloudAccount.generateOtp(new OtpLoginDataCallback() {
                @Override
                public void onOtpGenerated(String authId, String password) {
                    otp.complete(authId + " " + password);
                }

                @Override
                public void onError(Exception e) {
                    otp.complete(e.toString());
                }
            });
            peer.println("confirm " + request.getString("requestId") + " " + request.getString("pairingType") + " " + parent.await(otp));
            assertEquals("null", parent.next("peer joined"));

            XmppDevice babySeen = parent.seen(baby.jid.username);
            assertTrue(babySeen != null && babySeen.isMyDevice());
            peer.println("find " + me);
            assertEquals(babySeen.presence.status + " true", parent.next("peer sees"));

            MonitorComm.getMessageProcessor().sendMessage(babySeen.jid, new Messages.TestMessage("hello", 7));
            assertEquals("hello 7", parent.next("peer received"));
        } finally {
            peer.println("quit");
            process.destroy();
        }
    }
}
