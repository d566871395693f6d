/*
 * Wraps the server cloud functions that create, update and list commands, and turns their JSON
 * replies into ParseCommand objects handed to callbacks. Create and update share one parameter
 * builder. They differ only in the function name and the id key: "uuid" carries a locally made id,
 * "commandId" the server id. Both replies end in deliverEditCommandResult. List replies go through
 * the static parseCommandsResult, which fails the whole list if any entry can't be parsed.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandsCloudCode {

    public interface GetCommandsCallback {
        void onSuccess(@Nonnull final ArrayList<ParseCommand> commands);

        void onFailure(@Nonnull final Exception e);
    }

    public interface EditCommandCallback {
        void onSuccess(@Nonnull final ParseCommand command);

        void onFailure(@Nonnull final Exception e);
    }

    /**
     * Creates the command on the server under the id the editor made for it.
     */
    public void createCommand(String localId, String name, CommandIcon icon, CommandColor color, ParseFile audioFile,
                              long duration, EditCommandCallback callback) {
        HashMap<String, Object> params = commandParams(name, icon, color, audioFile, duration);
        params.put("uuid", localId);
        ParseCloud.callFunction("createCommand", params, (response, e) -> onEditCommandResult(callback, response, e));
    }

    public void updateCommand(String serverId, String name, CommandIcon icon, CommandColor color, ParseFile audioFile,
                              long duration, EditCommandCallback callback) {
        HashMap<String, Object> params = commandParams(name, icon, color, audioFile, duration);
        params.put("commandId", serverId);
        ParseCloud.callFunction("updateCommand", params, (response, e) -> onEditCommandDone(callback, response, e));
    }

    /**
     * Builds the parameters shared by create and update. Icon and color are sent as their string
     * value fields, so both must be non-null. The audio file is added only when given, so an
     * update without a new file omits the key.
     */
    public static HashMap<String, Object> commandParams(String name, CommandIcon icon, CommandColor color, ParseFile audioFile, long duration) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("icon", icon.value);
        params.put("color", color.value);
        params.put("audioDuration", duration);
        if (audioFile != null) {
            params.put("audioFile", audioFile.toJSON());
        }
        return params;
    }

    /**
     * Reply handlers for create and update; both just forward to deliverEditCommandResult with the
     * arguments reordered.
     */
    public void onEditCommandResult(EditCommandCallback callback, JSONObject data, ParseException e) {
        deliverEditCommandResult(data, e, callback);
    }

    public void onEditCommandDone(EditCommandCallback callback, JSONObject data, ParseException e) {
        deliverEditCommandResult(data, e, callback);
    }

    /**
     * The error is checked first; otherwise entries of the "result" array that are not objects are
     * skipped. For example, [obj, 5, obj] yields two commands. An object that fromJson can't parse
     * fails the callback at once, and no partial list is delivered.
     */
    public static void parseCommandsResult(GetCommandsCallback callback, JSONObject data, ParseException e) {
        if (e != null) {
            callback.onFailure(e);
            return;
        }
        JSONArray commandsJson = data.optJSONArray("result");
        ArrayList<ParseCommand> commands = new ArrayList<>();
        for (int i = 0; i < commandsJson.length(); i++) {
            JSONObject commandJson = commandsJson.optJSONObject(i);
            if (commandJson != null) {
                ParseCommand command = ParseCommand.fromJson(commandJson);
                if (command == null) {
                    callback.onFailure(new Exception("Can not parse command json."));
                    return;
                }
                commands.add(command);
            }
        }
        callback.onSuccess(commands);
    }

    /**
     * The reply, not e, decides the outcome. A null reply hands e to onFailure. A reply with no
     * "result" object, or one that can't be parsed, fails with a plain Exception. Only a parsed
     * command reaches onSuccess.
     */
    public final void deliverEditCommandResult(JSONObject json, ParseException e, EditCommandCallback callback) {
        if (json == null) {
            callback.onFailure(e);
            return;
        }
        final JSONObject result = json.optJSONObject("result");
        if (result == null) {
            callback.onFailure(new Exception("No result"));
            return;
        }
        ParseCommand command = ParseCommand.fromJson(result);
        if (command == null) {
            callback.onFailure(new Exception("Can not parse command json."));
            return;
        }
        callback.onSuccess(command);
    }
}
