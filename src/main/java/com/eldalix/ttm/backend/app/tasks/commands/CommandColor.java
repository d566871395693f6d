/*
 * Lists the colors a command can have; each carries a string value, and CommandEditor defaults to
 * ORANGE.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import javax.annotation.Nonnull;

public enum CommandColor {

    ORANGE("command-tint1"),
    YELLOW("command-tint2"),
    GREEN("command-tint3"),
    CYAN("command-tint4"),
    LIGHT_BLUE("command-tint5"),
    DARK_BLUE("command-tint6"),
    PURPLE("command-tint7"),
    PINK("command-tint8");

    public String value;

    CommandColor(@Nonnull String value) {
        this.value = value;
    }
}
