package com.eldalix.ttm.backend.app.dao;

import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pb.PbComm;

/**
 * Activity log sessions (one per monitoring) and their events.
 */
public class ActivityLogSessionDao extends AbstractDao {

    public static AvatarsDao avatarDao = new AvatarsDao();

    public ActivityLogEventDao eventDao = new ActivityLogEventDao();

    public ArrayList<DbActivityLogSession> findAllSessions() {
        return database.queryModels(DbActivityLogSession.class,
                Query.select(DbActivityLogSession.properties).orderBy(Order.asc(DbActivityLogSession.startDate)));
    }

    public ArrayList<DbActivityLogEvent> findEvents(DbActivityLogSession session) {
        return database.queryModels(DbActivityLogEvent.class, Query.select(DbActivityLogEvent.properties)
                .where(DbActivityLogEvent.sessionId.eq(session.getRowId())).orderBy(Order.asc(DbActivityLogEvent.eventOrder)));
    }

    /**
     * Deletes the session and its events.
     */
    public void removeAll(DbActivityLogSession session) {
        database.deleteWhere(DbActivityLogEvent.class, DbActivityLogEvent.sessionId.eq(session.getRowId()));
        database.delete(DbActivityLogSession.class, session.getRowId());
    }

    /**
     * The session with its events, as the parent station and the server get it. The start date is
     * an ISO 8601 UTC time; the avatar goes by its server id.
     */
    public PbComm.ActivityLogSession toProtobuf(DbActivityLogSession session) {
        PbComm.ActivityLogSession.Builder builder = PbComm.ActivityLogSession.newBuilder();
        Integer version = valueOf(session, DbActivityLogSession.version);
        if (version != null) {
            builder.setVersion(version);
        }
        Long startDate = valueOf(session, DbActivityLogSession.startDate);
        if (startDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            builder.setStartDate(format.format(new Date(startDate)));
        }
        Long duration = valueOf(session, DbActivityLogSession.duration);
        if (duration != null) {
            builder.setDuration(duration);
        }
        Long avatarId = valueOf(session, DbActivityLogSession.avatarId);
        DbAvatar avatar = avatarId == null ? null : database.fetch(DbAvatar.class, avatarId);
        if (avatar != null && avatar.getServerId() != null) {
            builder.setAvatarId(PbComm.StringValue.newBuilder().setValue(avatar.getServerId()));
        }
        String deviceName = valueOf(session, DbActivityLogSession.deviceName);
        if (deviceName != null) {
            builder.setDeviceName(deviceName);
        }
        for (DbActivityLogEvent event : findEvents(session)) {
            builder.addEvents(eventDao.toProtobuf(event));
        }
        return builder.build();
    }

    /**
     * The value, or null when the model has none (a session being recorded has only some set).
     */
    static <T> T valueOf(AbstractModel model, Property<T> property) {
        return model.containsValue(property) || model.getDefaultValues().containsKey(property.getName()) ? model.get(property) : null;
    }

    public PbComm.ActivityLogSession buildPbActivityLogModel(DbActivityLogSession session) {
        return toProtobuf(session);
    }
}
