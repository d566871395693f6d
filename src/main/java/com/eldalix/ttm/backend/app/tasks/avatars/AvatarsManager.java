/*
 * Entry point for avatar screens. It lists stored avatars and returns an editor for a new or
 * existing avatar. Through Guava's @Subscribe, it forwards AvatarsDidChangeNotification events to
 * a single optional listener whenever the instance is registered on an EventBus.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.util.ArrayList;

public class AvatarsManager {

    public AvatarsDao avatarsDao = new AvatarsDao();

    public AvatarsManagerListener listener;

    //------------------------------------------------------------------------
    // Interface
    //------------------------------------------------------------------------

    public ArrayList<DbAvatar> getAvatars() {
        return avatarsDao.findAll();
    }

    public AvatarEditor editorForAvatar(DbAvatar avatar) {
        // Passing null returns an editor for a brand-new avatar that has a fresh uuid.
        return avatar == null ? new AvatarEditor() : new AvatarEditor(avatar);
    }

    //------------------------------------------------------------------------
    // Events
    //------------------------------------------------------------------------

    @Subscribe
    private void handleAvatarsDidChangeNotification(AvatarsDidChangeNotification notification) {
        // The field is read once into a local variable, so the null check and the call use the
        // same listener.
        AvatarsManagerListener listener = this.listener;
        if (listener != null) {
            listener.onAvatarsChanged();
        }
    }
}
