package com.eldalix.ttm.backend.app.tasks.commands;

import javax.annotation.Nonnull;

/**
 * Icon choices for a command, each paired with a lowercase key.
 */
public enum CommandIcon {
    STAY("stay"),
    STAND("stand"),
    SPEAK("speak"),
    SIT("sit"),
    QUIET("quiet"),
    OFF("off"),
    NO("no"),
    LEAVE_IT("leave_it"),
    JUMP("jump"),
    ITS_OKAY("its_okay"),
    GUARD("guard"),
    GOOD("good"),
    FETCH("fetch"),
    DROP_IT("drop_it"),
    DOWN("down"),
    CRATE("crate"),
    CUSTOM("custom");

    /**
     * CommandsDao stores name() for an icon, not this key.
     */
    public String value;

    CommandIcon(@Nonnull String value) {
        this.value = value;
    }
}
