/*
 * Converts JSON responses from the avatar cloud functions into ParseAvatar objects and hands them
 * to callbacks. Create and update responses share handleEditResult, which expects a single avatar
 * object under "result". handleGetAvatarsResult is static and expects an array under "result". It
 * delivers all avatars together, or an error if any entry fails to parse.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarsCloudCode {

    public interface EditAvatarCallback {
        void onSuccess(@Nonnull ParseAvatar avatar);

        void onError(@Nonnull Exception e);
    }

    public interface GetAvatarsCallback {
        void onAvatarsLoaded(@Nonnull ArrayList<ParseAvatar> avatar);

        void onError(@Nonnull Exception e);
    }

    public final void handleEditResult(JSONObject response, ParseException e, EditAvatarCallback callback) {
        // A missing response counts as failure, and the exception passed with it is forwarded as
        // is.
        if (response == null) {
            callback.onError(e);
            return;
        }

        // optJSONObject returns null when "result" is missing or is not an object, which is
        // reported as "No result".
        final JSONObject result = response.optJSONObject("result");
        if (result == null) {
            callback.onError(new Exception("No result"));
            return;
        }

        final ParseAvatar avatar = ParseAvatar.fromJson(result);
        if (avatar == null) {
            callback.onError(new Exception("Can not parse avatar json."));
            return;
        }

        callback.onSuccess(avatar);
    }

    public void onCreateResult(EditAvatarCallback callback, JSONObject response, ParseException e) {
        handleEditResult(response, e, callback);
    }

    public void onUpdateResult(EditAvatarCallback callback, JSONObject response, ParseException e) {
        handleEditResult(response, e, callback);
    }

    public static void handleGetAvatarsResult(GetAvatarsCallback callback, JSONObject response, ParseException e) {
        // Unlike handleEditResult, this method checks the exception, not the response, for null.
        if (e != null) {
            callback.onError(e);
            return;
        }

        final JSONArray result = response.optJSONArray("result");
        final ArrayList<ParseAvatar> avatars = new ArrayList<>();

        // Entries that are not JSON objects are skipped. A single object that cannot be parsed
        // fails the whole call, and no avatars are delivered.
        for (int i = 0; i < result.length(); i++) {
            JSONObject json = result.optJSONObject(i);
            if (json != null) {
                final ParseAvatar avatar = ParseAvatar.fromJson(json);
                if (avatar == null) {
                    callback.onError(new Exception("Can not parse avatar json."));
                    return;
                }
                avatars.add(avatar);
            }
        }

        callback.onAvatarsLoaded(avatars);
    }
}
