package com.eldalix.ttm.backend.app.dao;

import com.eldalix.ttm.backend.app.tasks.avatars.ParseAvatar;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

/**
 * Avatars (profiles) synced from the server. Deleted ones stay in the table, flagged, and are left out of
 * findAll and findFirst.
 */
public class AvatarsDao extends AbstractDao {

    public ArrayList<DbAvatar> findAll() {
        return database.queryModels(DbAvatar.class,
                Query.select(DbAvatar.properties).where(DbAvatar.deleted.isFalse()).orderBy(Order.asc(DbAvatar.rowId)));
    }

    public DbAvatar findFirst() {
        ArrayList<DbAvatar> avatars = findAll();
        return avatars.isEmpty() ? null : avatars.get(0);
    }

    public DbAvatar findByObjectId(String serverId) {
        return database.fetchByCriterion(DbAvatar.class, DbAvatar.serverId.eq(serverId));
    }

    /**
     * Inserts or updates the local row of a server avatar.
     */
    public DbAvatar saveFromParse(ParseAvatar avatar) {
        DbAvatar dbAvatar = findByObjectId(avatar.objectId);
        if (dbAvatar == null) {
            dbAvatar = new DbAvatar();
        }
        dbAvatar.set(DbAvatar.serverId, avatar.objectId);
        dbAvatar.set(DbAvatar.name, avatar.name);
        dbAvatar.set(DbAvatar.sex, avatar.sex == null ? null : avatar.sex.name());
        dbAvatar.set(DbAvatar.breed, avatar.breed);
        dbAvatar.set(DbAvatar.birthDate, avatar.birthDate == null ? null : avatar.birthDate.date.getTime());
        dbAvatar.set(DbAvatar.deleted, avatar.deleted);
        // The server file's remote name doubles as the local image file name.
        dbAvatar.set(DbAvatar.profileImageName, avatar.profileImageFile == null ? null : avatar.profileImageFile.remoteName);
        dbAvatar.set(DbAvatar.parseProfileImageFileJson,
                avatar.profileImageFile == null ? null : avatar.profileImageFile.toJSON().toString());
        database.persist(dbAvatar);
        return dbAvatar;
    }
}
