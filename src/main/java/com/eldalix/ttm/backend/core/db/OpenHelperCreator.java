package com.eldalix.ttm.backend.core.db;

public abstract class OpenHelperCreator {

    /**
     * Static with no initializer, so it reads null until assigned.
     */
    public static OpenHelperCreator instance;

}
