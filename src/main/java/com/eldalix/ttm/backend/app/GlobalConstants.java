/*
 * Declares nested static classes with no members, each acting only as a named group under the
 * outer class.
 */
package com.eldalix.ttm.backend.app;

public class GlobalConstants {

    public static class AudioConstants
    {
    }


    public static class VideoFlashlight {
    }


    public static class MonitoringConstants {
    }

    public static class TrialConstants
    {
    }


    public static class Files
    {
    }

    public static class Types
    {
    }

    public static class Versions
    {
    }

    public static class HelpConstants
    {

    }

    public static class ImageConstants
    {
    }
}
