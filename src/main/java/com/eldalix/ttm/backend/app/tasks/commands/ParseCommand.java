/*
 * Holds one command record from the Parse backend and builds it from a JSON object. The icon and
 * color strings are mapped onto their enum constants and the audio file object is wrapped in a
 * ParseFile. Any parsing failure yields null instead of an exception.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class ParseCommand {
    public String objectId;
    public String name;
    public CommandIcon icon;
    public CommandColor color;
    public ParseFile audioFile;
    public long audioDuration;

    public ParseCommand(
            @Nonnull String objectId,
            @Nullable String name,
            @Nonnull CommandIcon icon,
            @Nonnull CommandColor color,
            @Nonnull ParseFile audioFile,
            long audioDuration
    ) {
        this.objectId = objectId;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.audioFile = audioFile;
        this.audioDuration = audioDuration;
    }

    /**
     * Required keys are objectId, icon, color, audioDuration and audioFile. If one is missing, or
     * json is null, a throw results; the catch prints the stack trace and returns null.
     */
    public static @Nullable ParseCommand fromJson (JSONObject json) {
        try {
            String objectId = json.getString("objectId");
            // optString gives an empty string, not null, when name is absent.
            String name = json.optString("name");
            String icon = json.getString("icon");
            String color = json.getString("color");

            // An icon string that matches no constant's value keeps the STAY default rather than
            // failing, and a color string likewise keeps ORANGE.
            CommandIcon commandIcon = CommandIcon.STAY;
            for (CommandIcon x :
                    CommandIcon.values()) {
                if (x.value.equals(icon)) {
                    commandIcon = x;
                    break;
                }
            }

            CommandColor commandColor = CommandColor.ORANGE;
            for (CommandColor x :
                    CommandColor.values()) {
                if (x.value.equals(color)) {
                    commandColor = x;
                    break;
                }
            }

            long audioDuration = json.getLong("audioDuration");

            JSONObject audioFileJSON = json.getJSONObject("audioFile");
            ParseFile file = new ParseFile(audioFileJSON);

            return new ParseCommand(
                    objectId,
                    name,
                    commandIcon,
                    commandColor,
                    file,
                    audioDuration
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
