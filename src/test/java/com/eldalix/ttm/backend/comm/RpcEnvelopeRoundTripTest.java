package com.eldalix.ttm.backend.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldalix.ttm.backend.app.helpers.ProtobufHelper;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pb.PbComm;

/** An RPC request built by comm/messages, sent through the hub and parsed by the receiving side is the same request. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RpcEnvelopeRoundTripTest {
    private final AbstractRpcRequest[] received = new AbstractRpcRequest[1];

    @Before
    public void loopBack() {
        LoopbackTransport.install();
        MonitorComm.getInstance().recievingManager.eventBus.register(new Object() {
            @Subscribe
            public void requestReceived(AbstractRpcRequest request) {
                received[0] = request;
            }
        });
    }

    private void assertSentAndReceivedAlike(AbstractRpcRequest sent) throws Exception {
        MonitorComm.sendProtobuffMessage(LoopbackTransport.b, sent);
        assertTrue(LoopbackTransport.await(() -> received[0] != null));
        assertEquals(sent.getClass(), received[0].getClass());
        assertEquals(sent.asEnvelope(), received[0].asEnvelope());
        assertEquals(LoopbackTransport.a, received[0].getFrom());
    }

    @Test
    public void startMonitoringRequestComesBackTheSame() throws Exception {
        assertSentAndReceivedAlike(new RpcRequests.StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest.newBuilder()
                .addAllSupportedFeatures(ProtobufHelper.getSupportedFeatures())
                .setBuildInformation(PbComm.DataBuildInformation.newBuilder().setPlatform("android").setVersion("1"))));
    }

    /** over 63000 bytes the envelope goes in parts, which the receiving side puts together again */
    @Test
    public void aLargeRequestIsSentInPartsAndJoined() throws Exception {
        assertSentAndReceivedAlike(new RpcRequests.NumberAdderRpcRequest(41, Strings.repeat("x", 150000)));
    }
}
