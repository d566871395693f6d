package com.eldalix.ttm.backend.app.tasks.stations;

import com.eldalix.ttm.backend.app.types.Sex;
import com.eldalix.ttm.backend.database.model.DbAvatar;

public class StationAvatar {
    public Sex sex;
    public String name;

    public StationAvatar(String name, Sex sex) {
        this.sex = sex;
        this.name = name;
    }

    /**
     * EmptyAvatar with no Avatar saved.
     */
    public static StationAvatar createDefault() {
        // The default has an empty name rather than null, and Sex.MALE.
        return new StationAvatar("", Sex.MALE);
    }

    public StationAvatar(DbAvatar dbAvatar) {
        sex = dbAvatar.getSex();
        name = dbAvatar.getName();
    }

}
