/*
 * Groups fixed value sets for the ad code as nested enums, and six of the nine enums pair each
 * constant with a string returned by getValue. StreamType and AdPodMode carry no string at all.
 * MimeType adds a companion check of whether a given string equals one of its values. The outer
 * class has a private constructor, one shared INSTANCE and a mutable static enabled flag.
 */
package com.galsavik.jioads.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdUtil {

    /**
     * Public and mutable with no initializer, so it reads false until some code sets it; nothing
     * here synchronizes access to it.
     */
    public static boolean enabled;
    /**
     * The private constructor makes this the only instance.
     */
    public static final AdUtil INSTANCE = new AdUtil();

    private AdUtil() {
    }

    /**
     * getValue gives the flag as a digit string: YES yields "1" and NO yields "0".
     */
    public enum YesNo {
        YES("1"),
        NO("0");

        private final String value;

        YesNo(String s) {
            this.value = s;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * The value strings match the constant names exactly, so getValue and name() give the same
     * text for each constant.
     */
    public enum Gender {
        MALE("MALE"),
        FEMALE("FEMALE"),
        OTHER("OTHER");

        private final String value;

        Gender(String s) {
            this.value = s;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * Each constant maps to a fixed key string, some short lowercase codes and some header-style
     * names; callers must send getValue() and not name(), since the two differ, for example
     * Content_Type gives "Content-Type".
     */
    public enum RequestKey {
        Jio_AD_ORIENTATION("ao"),
        ACCEPT_ENCODING("accept-encoding"),
        Content_Type("Content-Type"),
        Jio_AD_TYPE("at"),
        Jio_MEDIA_CACHING("mdc"),
        Jio_Ad_REFRESH("adr"),
        Jio_AD_REQ_TIMEOUT("adrt"),
        Jio_MEDIA_TIMEOUT("mdt"),
        Jio_PLAYER("plr"),
        Jio_NETWORK_HIT("nwhit"),
        Jio_SKIP_DURATION("skd"),
        Jio_LOCAL_STORE("ls"),
        Jio_REWARDED("rwin"),
        Jio_ERROR_LOGGING("cls"),
        Jio_BLOCK("blk"),
        Jio_TRUSTED_APP("ae"),
        Jio_MAIN_IMAGE("mim"),
        Jio_GLOBAL_ID("mid"),
        Jio_AD_SEQUENCING_CONFIG("adseq"),
        Jio_OPEN_IN_APP("oia"),
        Jio_PRIORITY_STREAMING("strm"),
        Jio_IM("im"),
        Jio_FC("fc"),
        Jio_FCAP("fcr"),
        Jio_FCAP_MAP("X-Jio-FCAP"),
        Jio_AD_CAMPAIGN_ID("X-Jio-CampaignId"),
        Jio_DYNAMIC_WH("wh"),
        PGM_EXPIRY("X-Jio-PGMExpiry"),
        Jio_STATE("st"),
        Jio_CITY("ct"),
        Jio_PINCODE("pn"),
        Jio_COUNTRY("cn"),
        JIO_VCE("vce"),
        Jio_ADS_MED("med"),
        JIO_DATA("X-Jio-Data"),
        JIO_AD_ID("X-Jio-AdId"),
        Jio_ADS_VIM("vim");

        private final String value;

        RequestKey(String s) {
            this.value = s;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * No associated string, so callers can use only the constant itself or name().
     */
    public enum StreamType {
        VOD(),
        STREAMING();

        private StreamType() {
        }
    }

    public enum MimeType {
        TYPE_MP3("mp3-audio/mpeg"),
        TYPE_AUDIO_MPEG("audio/mpeg"),
        TYPE_MP4("video/mp4"),
        TYPE_3GPP("video/3gpp"),
        TYPE_WEBM("video/webm"),
        TYPE_M3U8("application/x-mpegURL"),
        TYPE_MPEG("video/mpeg"),
        TYPE_3GP("video/3gp"),
        TYPE_3G2("video/3gpp2"),
        TYPE_MKV("video/x-matroska"),
        TYPE_TS("video/mp2ts"),
        TYPE_AVI("video/avi"),
        TYPE_DL("video/dl"),
        TYPE_DV("video/dv"),
        TYPE_FLI("video/fli"),
        TYPE_M4V("video/m4v"),
        TYPE_QUICK_TIME("video/quicktime"),
        TYPE_VND_MPEGURL("video/vnd.mpegurl"),
        TYPE_X_LA_ASF("video/x-la-asf"),
        TYPE_X_MNG("video/x-mng"),
        TYPE_MS_ASF("video/x-ms-asf"),
        TYPE_MS_WM("video/x-ms-wm"),
        TYPE_MS_WMV("video/x-ms-wmv"),
        TYPE_MS_WMX("video/x-ms-wmx"),
        TYPE_MS_WVX("video/x-ms-wvx"),
        TYPE_MSVIDEO("video/x-msvideo"),
        TYPE_SGI_MOVIE("video/x-sgi-movie"),
        TYPE_WEBX("video/x-webex");

        /**
         * Holds the lookup helper; it is built with the ignored marker argument so that its
         * no-argument constructor can stay private.
         */
        public final static Companion companion = new Companion(null);
        private final String value;

        MimeType(String s) {
            this.value = s;
        }

        public final String getValue() {
            return this.value;
        }

        public final static class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }

            /**
             * Scans all constants in declaration order and returns true at the first value equal
             * to str. The comparison is exact and case-sensitive, so "video/mp4" gives true and
             * "Video/MP4" gives false. areEqual is null-safe and no value is null, so a null
             * argument gives false.
             */
            public final boolean isSupportedType(String str) {
                for (AdUtil.MimeType mimeType : values()) {
                    if (Intrinsics.areEqual(mimeType.getValue(), str)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Jio Ad Pod modes
     */
    public enum AdPodMode {
        /**
         * These constants carry no value string, unlike the size enums.
         */
        NONE(),

        DEFAULT_ADPOD(),

        INFINITE_AD_DURATION_WITH_LOOP();
    }

    /**
     * Jio ScreenSize Enums
     */
    public enum ScreenSize {
        /**
         * Each value is width and height in "WxH" form, and both orders appear as separate
         * constants: SIZE_320_480 gives "320x480" and SIZE_480_320 gives "480x320".
         */
        SIZE_320_480("320x480"),
        SIZE_480_320("480x320"),
        SIZE_300_250("300x250"),
        SIZE_240_260("240x260"),
        SIZE_320_184("320x184"),
        SIZE_1024_768("1024x768"),
        SIZE_768_1024("768x1024"),
        SIZE_1920_1080("1920x1080"),
        SIZE_1080_1920("1080x1920");

        private final String value;

        ScreenSize(String s) {
            this.value = s;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * HORIZONTAL stores "1" and VERTICAL stores "2".
     */
    public enum Orientation {
        HORIZONTAL("1"),
        VERTICAL("2");

        private final String value;

        Orientation(String s) {
            this.value = s;
        }
    }

    /**
     * Jio Ad Sizes enum [AdSize]
     */
    public enum AdSize {
        /**
         * Values use the same "WxH" form as ScreenSize; 300x250 appears in both enums with
         * identical text.
         */
        SIZE_160x600("160x600"),
        SIZE_300x50("300x50"),
        SIZE_300x250("300x250"),
        SIZE_300x600("300x600"),
        SIZE_320x50("320x50"),
        SIZE_320x100("320x100"),
        SIZE_728x90("728x90"),
        SIZE_970x90("970x90"),
        SIZE_970x250("970x250");

        private final String value;

        AdSize(String s) {
            this.value = s;
        }

        public final String getValue() {
            return this.value;
        }
    }
}
