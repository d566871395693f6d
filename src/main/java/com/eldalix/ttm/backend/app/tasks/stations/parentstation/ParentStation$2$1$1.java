/*
 * Supplies an empty server-connect-failed callback whose constructor receives the connection start
 * callback but keeps nothing from it.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public class ParentStation$2$1$1 implements ParentStationOfflineModeManager.ReconnectAfterOfflineListener.ServerConnectFailedCallback {

    public ParentStation$2$1$1(com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession.ConnectionStartCallback parentStation$2$1) {
    }
}
