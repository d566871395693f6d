/*
 * Wraps the server's cloud functions for activity logs: one queued save request built from a
 * stored session, and direct calls that read the entry count, fetch a signed download URL, page
 * through finished entries and delete an entry. Each direct call turns the raw JSON result or
 * error into the caller's onSuccess or onError. The save path does not call the server itself; it
 * returns a queue item whose wrapper callback marks the local session as uploaded before passing
 * the outcome on. The static DAO is shared between building the protobuf payload and updating the
 * database after a successful save.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pb.PbComm;

public class ActivityLogCloudCode {
    static {
        TMLog.getLogger(ActivityLogCloudCode.class, Level.INFO);
    }

    /**
     * Shared DAO that builds the protobuf payload for a save and gives database access to update
     * the session once the save succeeds.
     */
    public static final ActivityLogSessionDao sessionDao = new ActivityLogSessionDao();

    /**
     * Builds the request without sending it; the caller must hand the returned item to the queue.
     * monitoringId, startDate and deviceName are always sent, while duration and avatarId are
     * added only when present.
     */
    public static CloudCodeQueue.Item createSaveActivityLogItem(final DbActivityLogSession activityLogSession, IParseFunctionCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("monitoringId", activityLogSession.getMonitoringId());
        params.put("startDate", activityLogSession.getStartDate());
        if (activityLogSession.getDuration() != null) {
            params.put("duration", activityLogSession.getDuration());
        }
        params.put("deviceName", (String) activityLogSession.get(DbActivityLogSession.deviceName));
        if (activityLogSession.getAvatarId() != null) {
            // The local avatar id is translated to the avatar's server id; if the avatar row is
            // not found locally, the avatarId key is left out entirely.
            DbAvatar avatar = ActivityLogSessionDao.avatarDao.database.fetch(DbAvatar.class, activityLogSession.getAvatarId());
            if (avatar != null) {
                params.put("avatarId", avatar.getServerId());
            }
        }
        // Protobuf bytes are not text, so they are Base64-encoded to travel inside the JSON
        // parameters.
        params.put("pbData", BaseEncoding.base64().encode(sessionDao.buildPbActivityLogModel(activityLogSession).toByteArray()));
        // Wraps the caller's callback so that local bookkeeping runs first and the caller's result
        // arrives second.
        IParseFunctionCallback wrapper = new IParseFunctionCallback() {
            @Override
            public void onResult(JSONObject result, ParseException error) {
                if (error == null) {
                    // Re-reads the session by monitoringId instead of reusing the captured object,
                    // so that fields changed in the database since queuing are kept when it is
                    // persisted again.
                    DbActivityLogSession activityLog = sessionDao.database.fetchByCriterion(DbActivityLogSession.class,
                            DbActivityLogSession.monitoringId.eq(activityLogSession.getMonitoringId()));
                    activityLog.set(DbActivityLogSession.structureUploaded, true);
                    sessionDao.database.persist(activityLog);
                }

                // The caller's callback is optional and gets both success and failure; the
                // structureUploaded flag is written even when no callback was given.
                IParseFunctionCallback subcallback = callback;
                if (subcallback != null) {
                    subcallback.onResult(result, error);
                }
            }
        };

        CloudCodeQueue.Item item = new CloudCodeQueue.Item("saveActivityLog", params, wrapper);
        return item;
    }

    public interface ActivityLogEntriesCountCallback {
        void onSuccess(int count);

        void onError(Exception error);
    }

    /**
     * Expects the integer under the key "result"; a missing or non-integer value throws
     * JSONException, which is reported through onError.
     */
    public static void getActivityLogEntriesCount(final ActivityLogEntriesCountCallback callback) {
        ParseCloud.callFunction("getActitivyLogsEntriesCount", null, (result, error) -> {
            if (error != null) {
                callback.onError(error);
            } else {
                try {
                    int count = result.getInt("result");
                    callback.onSuccess(count);
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }
        });
    }

    public interface GetSignedUrlCallback {
        void onSuccess(URL url);

        void onError(Exception error);
    }

    /**
     * The signed URL is read from result.signedUrl. A missing "result" object or an unparsable URL
     * throws inside the try block, and the broad catch reports it as onError. The missing-URL case
     * also fails here, because optString returns an empty string, which URL rejects.
     */
    public static void getSignedUrl(ActivityLogFile file, final GetSignedUrlCallback callback) {
        Map<String, Object> params = ImmutableMap.of(
                "fileName", file.buildFileName());

        ParseCloud.callFunction("getSignedUrl", params, (result, error) -> {
            if (error != null) {
                callback.onError(error);
            } else {
                try {
                    URL url = new URL(
                            result.optJSONObject("result").optString("signedUrl")
                    );
                    callback.onSuccess(url);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });

    }

    public interface LoadActivityLogCallback {
        void onSuccess(ArrayList<ActivityLogFinishedSessionModel> items);

        void onError(Exception error);
    }

    /**
     * skip and count are passed through as server-side paging offset and limit. Each entry
     * supplies an objectId and a Base64 protobuf in pbData, and each entry is decoded into one
     * finished-session model.
     */
    public static void loadActivityLogEntries(int skip, int count, final LoadActivityLogCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("limit", count);

        ParseCloud.callFunction(
                "getActivityLogEntries",
                params,
                (result, error) -> {
                    ArrayList<ActivityLogFinishedSessionModel> activityLogFinishedSessionModels = new ArrayList<>();
                    if (error == null) {
                        JSONObject arrayRootResult;
                        try {
                            arrayRootResult = result;
                            JSONArray resultItems = arrayRootResult.getJSONArray("result");
                            for (int i = 0; i < resultItems.length(); i++) {
                                JSONObject item = resultItems.optJSONObject(i);

                                try {
                                    String objectId = item.optString("objectId");
                                    PbComm.ActivityLogSession pbActivityLogSession = PbComm.ActivityLogSession.parseFrom(
                                            BaseEncoding.base64().decode(
                                                    item.optString("pbData")
                                            )
                                    );
                                    ActivityLogFinishedSessionModel model = new ActivityLogFinishedSessionModel(objectId, pbActivityLogSession);
                                    activityLogFinishedSessionModels.add(model);
                                } catch (InvalidProtocolBufferException e) {
                                    callback.onError(e);
                                    return;
                                }
                            }
                            // Called exactly once after every entry has parsed; an empty "result"
                            // array gives onSuccess with an empty list.
                            callback.onSuccess(activityLogFinishedSessionModels);

                        } catch (JSONException e) {
                            callback.onError(e);
                        }

                    } else {
                        callback.onError(error);
                    }

                }
        );
    }

    /**
     * The callback's onError runs for every outcome. A null argument means the delete succeeded,
     * following the error == null convention used by the other calls here.
     */
    public static void deleteActivityLog(@Nonnull String activityLogId, @Nonnull final ErrorCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("activityLogId", activityLogId);
        ParseCloud.callFunction("deleteActivityLog", params, (objectNode, error) -> callback.onError(error));
    }

}
