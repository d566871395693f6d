/*
 * Holds the editable fields of one avatar and saves them through server cloud functions, then
 * mirrors the server's answer into the local database and image files. The no-argument constructor
 * starts a new avatar with a random uuid. The other constructor copies a stored DbAvatar's fields
 * and cached image bytes. save uploads a pending image first and then calls saveAvatar. saveAvatar
 * calls updateAvatar when dbAvatar is set and createAvatar otherwise. When the server succeeds,
 * the image bytes are written to disk, the avatar row is saved, a sync message is sent and an
 * AvatarsDidChangeNotification is posted on the event bus.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.google.common.io.Files;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.Singletons;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.types.Sex;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarEditor {

    /**
     * This shared static default is applied whenever an avatar has no sex. Changing it affects
     * every editor created afterwards.
     */
    public static Sex defaultSex = Sex.MALE;

    public interface EditAvatarCallback {

        void onSuccess(@Nonnull DbAvatar dbAvatar);

        void onError(@Nonnull Exception e);
    }

    public AvatarsDao avatarsDao = new AvatarsDao();
    public AvatarsCloudCode cloudCode = new AvatarsCloudCode();
    public FileManager fileManager = new FileManager();
    /**
     * Only the no-argument constructor sets this. It is sent as "uuid" on the create path and
     * stays null for editors built from a DbAvatar.
     */
    public String uuid = null;
    /**
     * A non-null value marks the avatar as persisted, which selects the update request instead of
     * the create request.
     */
    public DbAvatar dbAvatar = null;

    public String name;
    public Sex sex = defaultSex;
    public String breed;
    public Date birthDate;
    public ParseFile profileImageFile;
    /**
     * Filled only by the DbAvatar constructor, from the image file cached on disk. It stays null
     * if that file cannot be read.
     */
    public byte[] profileImageData;

    public AvatarEditor() {
        this.uuid = java.util.UUID.randomUUID().toString();
    }

    @ObjectiveCName("initWithAvatar:")
    public AvatarEditor(@Nonnull DbAvatar avatar) {
        dbAvatar = avatar;

        name = avatar.getName();
        breed = avatar.getBreed();
        // The birth date is stored as epoch milliseconds. When it is null, birthDate is left null.
        Long birthDateTime = avatar.getBirthDate();
        if (birthDateTime != null) {
            birthDate = new Date(birthDateTime);
        }
        Sex avatarSex = avatar.getSex();
        if (avatarSex != null) {
            sex = avatarSex;
        } else {
            sex = defaultSex;
        }

        byte[] imageData = null;
        try {
            // An avatar with no stored image JSON leaves both image fields null.
            String imageDataJson = avatar.get(DbAvatar.parseProfileImageFileJson);
            if (imageDataJson != null) {
                profileImageFile = new ParseFile(new JSONObject(avatar.get(DbAvatar.parseProfileImageFileJson)));
                File audioFile = fileManager.getAudioFile(avatar.getProfileImageName());
                try {
                    // Read errors are ignored on purpose, so a missing cached file only leaves
                    // profileImageData null.
                    imageData = Files.asByteSource(audioFile).read();
                } catch (Exception e) {
                }
                profileImageData = imageData;
            }
        } catch (JSONException e) {
            // If the stored JSON is malformed, the stack trace is printed and the editor is built
            // with profileImageFile left null.
            e.printStackTrace();
        }
    }

    public boolean isPersisted() {
        return dbAvatar != null;
    }

    /**
     * The name and breed are trimmed, and the birth date is turned into milliseconds. Exactly one
     * of callback.onSuccess or callback.onError is eventually called with the outcome. For
     * example, a name of " Rex " is sent as "Rex", and a null birthDate leaves out the
     * birthDateTime parameter.
     */
    public final void saveAvatar(@Nonnull String name, @Nonnull Sex sex, @Nullable String breed, @Nullable Date birthDate, @Nonnull EditAvatarCallback callback) {
        final String nameTrimmed = name.trim();
        final String breedTrimmed = breed == null ? null : breed.trim();
        final Long parseBirthDate = birthDate != null ? birthDate.getTime() : null;

        AvatarsCloudCode.EditAvatarCallback editAvatarCallback = new AvatarsCloudCode.EditAvatarCallback() {
            @Override
            public void onSuccess(@Nonnull ParseAvatar avatar) {
                // The old row is looked up before saveFromParse overwrites it, so its previous
                // image file name is still available for deletion.
                DbAvatar oldAvatar = avatarsDao.findByObjectId(avatar.objectId);

                // Save profile image
                if (profileImageFile != null) {
                    // A file is written only when the ParseFile holds bytes in memory. Otherwise
                    // only the database row is updated.
                    byte[] imageData = profileImageFile.data;
                    if (imageData != null) {
                        try {
                            // The new image is written under its remote name before the old file
                            // is deleted. If any file step fails, onError is reported and the
                            // database save is skipped.
                            Files.asByteSink(fileManager.getAudioFile(profileImageFile.remoteName)).write(imageData);
                            if (oldAvatar != null && oldAvatar.getProfileImageName() != null) {
                                fileManager.getAudioFile(oldAvatar.getProfileImageName()).delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(e);
                            return;
                        }
                    }
                }

                // This local variable hides the field, so the editor's own dbAvatar stays
                // unchanged and isPersisted below still reflects the state before the save.
                DbAvatar dbAvatar = avatarsDao.saveFromParse(avatar);
                Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.AVATARS);
                MonitorComm.getEventBus().post(new AvatarsDidChangeNotification());
                callback.onSuccess(dbAvatar);

                // The creation event is logged only on the create path. Its count is read after
                // saveFromParse, so it includes the new avatar.
                if (!isPersisted()) {
                    AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
                    Integer avatarsCount = avatarsDao.findAll().size();
                    HashMap<String, Object> eventParams = new HashMap<>();
                    eventParams.put("avatars_count", avatarsCount);
                    logger.inbound.logEvent("avatar_created", eventParams);
                }

            }

            @Override
            public void onError(@Nonnull Exception e) {
                callback.onError(e);
            }
        };

        // An update names the avatar by its server id. A create sends the client-generated uuid
        // instead.
        if (isPersisted()) {
            AvatarsCloudCode cloudCode = this.cloudCode;
            String avatarId = dbAvatar.getServerId();
            ParseFile profileImage = profileImageFile;
            HashMap<String, Object> params = new HashMap<>();
            params.put("name", nameTrimmed);
            params.put("sex", sex);
            params.put("avatarId", avatarId);
            if (breedTrimmed != null) {
                params.put("breed", breedTrimmed);
            }
            if (profileImage != null) {
                params.put("profileImageFile", profileImage.toJSON());
            }
            if (parseBirthDate != null) {
                params.put("birthDateTime", parseBirthDate);
            }
            // onUpdateResult parses the response into a ParseAvatar and then calls
            // editAvatarCallback.
            ParseCloud.callFunction("updateAvatar", params, (response, e) -> cloudCode.onUpdateResult(editAvatarCallback, response, e));
        } else {
            AvatarsCloudCode cloudCode = this.cloudCode;
            String uuid = this.uuid;
            ParseFile profileImage = profileImageFile;
            HashMap<String, Object> params = new HashMap<>();
            params.put("name", nameTrimmed);
            params.put("sex", sex);
            params.put("uuid", uuid);
            if (breedTrimmed != null) {
                params.put("breed", breedTrimmed);
            }
            if (profileImage != null) {
                params.put("profileImageFile", profileImage.toJSON());
            }
            if (parseBirthDate != null) {
                params.put("birthDateTime", parseBirthDate);
            }
            // onCreateResult runs the same parsing as the update path, so both requests end in the
            // same success handler.
            ParseCloud.callFunction("createAvatar", params, (response, e) -> cloudCode.onCreateResult(editAvatarCallback, response, e));
        }
    }

    /** A picked image not yet on the server is uploaded first (AvatarEditor$1 then saves). */
    public void save(@Nonnull EditAvatarCallback callback) {
        if (profileImageFile != null && profileImageFile.needsUpload) {
            // The same editor is passed as both arguments. The callback runs saveAvatar only after
            // the upload succeeds.
            profileImageFile.upload(new AvatarEditor$1(this, this, callback));
        } else {
            // With no upload needed, the editor's current fields are saved directly.
            saveAvatar(name, sex, breed, birthDate, callback);
        }
    }

    /**
     * This requires a persisted editor, because dbAvatar is dereferenced to get the server id.
     */
    public void deleteAvatar(@Nonnull ErrorCallback callback) {
        String serverId = dbAvatar.getServerId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("avatarId", serverId);
        ParseCloud.callFunction("deleteAvatar", params, (response, e) -> onDeleteAvatarResult(serverId, callback, e));
    }

    // Handles the server response for an avatar deletion
    public void onDeleteAvatarResult(String serverId, ErrorCallback callback, Exception e) {
        if (e == null) {
            DbAvatar avatar = avatarsDao.findByObjectId(serverId);
            if (avatar != null) {
                // The local row is kept and only flagged as deleted, then persisted.
                avatar.set(DbAvatar.deleted, true);
                avatarsDao.database.persist(avatar);
            }
            Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.AVATARS);
            MonitorComm.getEventBus().post(new AvatarsDidChangeNotification());
            AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
            Integer avatarsCount = avatarsDao.findAll().size();
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("avatars_count", avatarsCount);
            logger.inbound.logEvent("avatar_deleted", eventParams);
        }
        // This runs on both paths. A null exception tells the caller the deletion succeeded.
        callback.onError(e);
    }

}
