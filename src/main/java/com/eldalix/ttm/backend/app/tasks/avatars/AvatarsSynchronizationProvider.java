/*
 * Makes the local avatar store match the server's list from the getAvatars cloud function, and
 * completes the given future when finished. Local rows whose server id is missing from the list
 * are deleted first. The returned avatars then go into pendingAvatars and are handled one at a
 * time by processNextAvatar. An avatar with no image, or with an unchanged image name, is saved
 * straight away. Otherwise its image is downloaded and written to disk, the old image file is
 * deleted, and then the row is saved. processNextAvatar calls itself again, either directly or
 * from the download callback. The future is therefore set to null once the queue empties, or to an
 * exception at the first failure. execute must run first, because it sets the shared future and
 * queue.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.google.common.io.Files;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileDownloadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.yahoo.squidb.sql.InCollectionCriterion;
import com.yahoo.squidb.sql.Operator;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class AvatarsSynchronizationProvider implements SynchronizationProvider {


    //------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------

    public AvatarsDao avatarsDao = new AvatarsDao();
    public AvatarsCloudCode cloudCode = new AvatarsCloudCode();
    public FileManager fileManager = new FileManager();
    /**
     * This queue is consumed from the front, one avatar per processNextAvatar call.
     */
    public ArrayList<ParseAvatar> pendingAvatars = new ArrayList<>();
    /**
     * Set by execute and completed exactly once, by either set or setException.
     */
    public SettableFuture future;

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    @Override
    public void execute(SettableFuture future) {
        this.future = future;

        AvatarsCloudCode.GetAvatarsCallback callback = new AvatarsCloudCode.GetAvatarsCallback() {
            @Override
            public void onAvatarsLoaded(@Nonnull ArrayList<ParseAvatar> avatars) {
                pendingAvatars = avatars;

                final ArrayList<String> parseIds = new ArrayList<>();
                for (ParseAvatar parseAvatar : pendingAvatars) {
                    parseIds.add(parseAvatar.objectId);
                }
                // Example: if the server returns ids A and B and local rows have A and C, row C is
                // deleted before any avatar is saved.
                avatarsDao.database.deleteWhere(DbAvatar.class, new InCollectionCriterion(DbAvatar.serverId, Operator.notIn, parseIds));
                processNextAvatar();
            }

            @Override
            public void onError(@Nonnull Exception e) {
                // On a failed fetch the local store is left untouched and the sync is failed
                // through the future.
                AvatarsSynchronizationProvider.this.future.setException(e);
            }
        };

        ParseCloud.callFunction("getAvatars", null, (response, e) -> AvatarsCloudCode.handleGetAvatarsResult(callback, response, e));
    }

    @Override
    public CloudAccountSyncItem getSyncItem() {
        return CloudAccountSyncItem.AVATARS;
    }

    //------------------------------------------------------------------------
    // Helper methods
    //------------------------------------------------------------------------

    public final void processNextAvatar() {
        // An empty server list completes the sync immediately after the stale-row delete.
        if (pendingAvatars.isEmpty()) {
            future.set(null);
            return;
        }

        final ParseAvatar avatar = pendingAvatars.remove(0);

        final ParseFile profileImageFile = avatar.profileImageFile;
        final DbAvatar oldAvatar = avatarsDao.findByObjectId(avatar.objectId);

        // Example: if the stored image name is "x" and the server's remoteName is also "x", there
        // is no download and only the row is saved.
        if (profileImageFile == null || (oldAvatar != null && oldAvatar.getProfileImageName() != null && oldAvatar.getProfileImageName().equals(profileImageFile.remoteName))) {
            avatarsDao.saveFromParse(avatar);
            processNextAvatar();
            return;
        }

        profileImageFile.download(new IParseFileDownloadCallback() {
            @Override
            public void onDownloaded(byte[] data) {
                try {
                    // The new file is written before the old one is deleted, and the row is saved
                    // only after both steps.
                    Files.asByteSink(fileManager.getAudioFile(profileImageFile.remoteName)).write(data);

                    if (oldAvatar != null && oldAvatar.getProfileImageName() != null) {
                        fileManager.getAudioFile(oldAvatar.getProfileImageName()).delete();
                    }

                    avatarsDao.saveFromParse(avatar);
                    processNextAvatar();
                } catch (Exception e) {
                    // A file error stops the chain, and avatars still in pendingAvatars are not
                    // saved.
                    future.setException(e);
                }
            }

            @Override
            public void onFailure() {
                // A failed download also stops the chain without saving this avatar or any later
                // ones.
                future.setException(new Exception("Can not fetch avatar image data."));

            }
        });
    }
}
