/*
 * Avatar record in the shape returned by the server's cloud functions, together with a parser that
 * builds one from JSON. objectId, name, sex and deleted are required keys. breed, profileImageFile
 * and birthDate are optional. If any required key is missing or has the wrong type, fromJson
 * returns null, and callers in AvatarsCloudCode report that as "Can not parse avatar json." Nested
 * image and date objects are passed to ParseFile and ParseDate unchanged.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.eldalix.ttm.backend.app.types.Sex;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseAvatar {

    public String objectId;
    public String name;
    public Sex sex;
    public String breed;
    public ParseDate birthDate;
    public boolean deleted;
    public ParseFile profileImageFile;


    //------------------------------------------------------------------------
    // Initializers
    //------------------------------------------------------------------------

    public ParseAvatar(String objectId, String name, Sex sex, String breed, ParseDate birthDate, boolean deleted, ParseFile profileImageFile) {
        this.objectId = objectId;
        this.name = name;
        this.sex = sex;
        this.breed = breed;
        this.birthDate = birthDate;
        this.deleted = deleted;
        this.profileImageFile = profileImageFile;
    }


    //------------------------------------------------------------------------
    // JSON utilities
    //------------------------------------------------------------------------

    @Nullable
    public static ParseAvatar fromJson(JSONObject json) {
        try {
            // getString throws JSONException when the key is missing, which makes fromJson return
            // null.
            final String objectId = json.getString("objectId");
            final String name = json.getString("name");
            final Sex sex = Sex.fromString(json.getString("sex"));
            // optString gives an empty string rather than null when "breed" is absent.
            final String breed = json.optString("breed");
            final boolean deleted = json.getBoolean("deleted");
            final ParseFile profileImageFile;

            // If "profileImageFile" is missing or is not an object, the avatar simply has no
            // image.
            final JSONObject profileJson = json.optJSONObject("profileImageFile");
            if (profileJson != null) {
                profileImageFile = new ParseFile(profileJson);
            } else {
                profileImageFile = null;
            }

            final ParseDate birthDate;
            // "birthDate" is expected as a nested object, which ParseDate parses. Anything else
            // leaves birthDate null.
            final JSONObject dateJson = json.optJSONObject("birthDate");
            if (dateJson != null) {
                birthDate = new ParseDate(dateJson);
            } else {
                birthDate = null;
            }

            return new ParseAvatar(objectId, name, sex, breed, birthDate, deleted, profileImageFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is reached only after a JSONException, once the stack trace has been printed.
        return null;
    }


}
