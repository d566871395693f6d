/*
 * Builds the feature list this app reports as supported: both WebRTC audio/video variants every
 * time, then lullabies and dog commands only when the app's monitor configuration enables each of
 * them; a new list is returned per call.
 */
package com.eldalix.ttm.backend.app.helpers;

import com.eldalix.ttm.backend.app.TTMonitorApp;

import java.util.ArrayList;

import pb.PbComm;

public class ProtobufHelper {
	public static ArrayList<PbComm.SupportedFeaturesType> getSupportedFeatures() {
		ArrayList<PbComm.SupportedFeaturesType> res = new ArrayList<>();
		res.add(PbComm.SupportedFeaturesType.WEBRTC_NATIVE_AV);
		res.add(PbComm.SupportedFeaturesType.WEBRTC_OUR_AV);
		if (TTMonitorApp.getInstance().monitorConfiguration.lullabiesEnabled) {
			res.add(PbComm.SupportedFeaturesType.LULLABIES);
		}
		if (TTMonitorApp.getInstance().monitorConfiguration.dogCommandsEnabled) {
			res.add(PbComm.SupportedFeaturesType.DOG_COMMANDS);
		}
		return res;
	}
}
