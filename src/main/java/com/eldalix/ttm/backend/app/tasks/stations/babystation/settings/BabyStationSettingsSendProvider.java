/*
 * Receives each DataRemoteSettings message that is built after a local avatar change or an enum
 * sensitivity change.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation.settings;

import javax.annotation.Nonnull;

import pb.PbComm;

public interface BabyStationSettingsSendProvider {

    void sendSettings(@Nonnull final PbComm.DataRemoteSettings settings);
}
