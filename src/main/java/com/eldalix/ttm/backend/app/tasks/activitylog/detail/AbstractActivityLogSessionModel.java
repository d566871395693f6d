package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.core.utils.DateHelper;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pb.PbComm;

/**
 * Model for log session details, loaded from an ActivityLogSession object.
 */
public abstract class AbstractActivityLogSessionModel {


    /**
     * helper avatar DAO
     */
    public final AvatarsDao avatarsDao = new AvatarsDao();

    /**
     * format version
     */
    public int version = 1;
    /**
     * date when session was started
     */
    public Date startDate;
    /**
     * session duration
     */
    public long duration;
    /**
     * used avatar
     */
    public DbAvatar avatar;
    /**
     * name of the device of the session
     */
    public String deviceName;
    /**
     * whether the session was cleaned
     */
    public boolean cleaned;
    /**
     * list of the session's events
     */
    public ArrayList<GeneralActivityLogEventModel> events = new ArrayList<>();

    /**
     * Copies one session proto into plain fields. Each event goes through
     * ActivityLogEventModelFactory, so awake events become AwakeActivityLogEventModel and keep
     * access to their cached audio.
     */
    public AbstractActivityLogSessionModel(PbComm.ActivityLogSession sessionObject) {
        try {
            // If the start date cannot be parsed, the exception is only printed. startDate stays
            // null and the rest of the session is still loaded.
            startDate = DateHelper.parseIsoDate(sessionObject.getStartDate());
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        duration = sessionObject.getDuration();
        version = sessionObject.getVersion();

        // Without an avatar ID the avatar stays null. The DAO lookup is made only when the field
        // is present.
        if (sessionObject.hasAvatarId()) {
            avatar = avatarsDao.findByObjectId(sessionObject.getAvatarId().getValue());
        }

        deviceName = sessionObject.getDeviceName();

        cleaned = sessionObject.getCleaned();

        // transform event list of proto class into list of models

        List<PbComm.ActivityLogEvent> eventsListProto = sessionObject.getEventsList();

        events.clear();

        // Events keep the order they have in the proto.
        for (PbComm.ActivityLogEvent event : eventsListProto) {
            events.add(ActivityLogEventModelFactory.create(event));
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("AbstractActivityLogSessionModel{")
                         .append("startDate=").append(startDate).append(", ")
                         .append("duration=").append(duration).append(", ")
                         .append("avatar=").append(avatar).append(", ")
                         .append("deviceName='").append(deviceName).append('\'').append(", ")
                         .append("version=").append(version).append(", ")
                         .append("eventsList=").append(events)
                         .append('}')
                         .toString();
    }
}
