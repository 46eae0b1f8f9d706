/*
 * Holds the metadata of one ad: an id, title, ad system, description and an optional AdParams
 * bundle of fourteen strings plus a nested CtaUrl. AdMetaData's own fields are final and set once
 * by its constructor, but the AdParams it points to stays mutable through setters. AdParams builds
 * its equals, hashCode and toString from the same fifteen fields, and the nested CtaUrl takes part
 * through CtaUrl's own equals, hashCode and toString. The no-argument AdParams constructor goes
 * through the mask constructor to fill in defaults.
 */
package com.galsavik.jioads.adinterfaces;

import com.galsavik.jioads.cta.CtaUrl;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Data class to hold ad metadata information
 */
public final class AdMetaData {
    /**
     * Only adId goes through Intrinsics.checkNotNullParameter in the constructor; the other four
     * values, adParams included, are stored as given and may be null.
     */
    private final String adId;
    private final String adTitle;
    private final String adSystem;
    private final String adDescription;
    /**
     * Held by reference, so setter calls made on this AdParams after construction show up in this
     * object's toString.
     */
    private final AdParams adParams;

    public AdMetaData(String adId, String adTitle, String adSystem, String adDescription, AdParams adParams) {
        // Throws before any field is assigned when adId is null, so no AdMetaData with a null id
        // is ever built.
        Intrinsics.checkNotNullParameter(adId, "adId");
        this.adId = adId;
        this.adTitle = adTitle;
        this.adSystem = adSystem;
        this.adDescription = adDescription;
        this.adParams = adParams;
    }

    /**
     * Returns AdMetaData's own title, which is separate from AdParams.adTitle; nothing here keeps
     * the two in step.
     */
    public final String getAdTitle() {
        return adTitle;
    }

    /**
     * Quotes adId in single quotes but prints the other values bare, with null shown as "null" and
     * adParams rendered through AdParams.toString. AdMetaData does not override equals or
     * hashCode, so two instances compare by identity.
     */
    public String toString() {
        return "AdMetaData(adId='" + this.adId + "', adTitle=" + this.adTitle + ", adSystem=" + this.adSystem + ", adDescription=" + this.adDescription + ", adParams=" + this.adParams + ")";
    }

    /**
     * Data class to hold ad parameters
     */
    public static final class AdParams {
        /**
         * All fifteen fields are nullable and mutable, and none is checked or parsed here, so
         * every value is kept as the raw string or object given.
         */
        private String videoCtaText;
        private String videoButtonColor;
        private String videoCtaColor;
        private String iconUrl;
        private String adTitle;
        private String adDescription;
        private String titleTextColor;
        private String descriptionTextColor;
        private String secondaryCtaText;
        private String secondaryCtaTextColor;
        private String secondaryCtaButtonColor;
        private String secondaryCtaUrl;
        private String secondaryCtaUrlTracker;
        private String openInApp;
        private CtaUrl ctaUrl;


        /**
         * Parameter order differs from field order: adTitle comes third, before videoCtaColor and
         * iconUrl, and ctaUrl comes before openInApp. Positional callers must follow this order,
         * and the mask bits of the constructor below use it too.
         */
        public AdParams(String videoCtaText, String videoButtonColor, String adTitle, String videoCtaColor, String iconUrl, String adDescription, String titleTextColor, String descriptionTextColor, String secondaryCtaText, String secondaryCtaTextColor, String secondaryCtaButtonColor, String secondaryCtaUrl, String secondaryCtaUrlTracker, CtaUrl ctaUrl, String openInApp) {
            this.videoCtaText = videoCtaText;
            this.videoButtonColor = videoButtonColor;
            this.adTitle = adTitle;
            this.videoCtaColor = videoCtaColor;
            this.iconUrl = iconUrl;
            this.adDescription = adDescription;
            this.titleTextColor = titleTextColor;
            this.descriptionTextColor = descriptionTextColor;
            this.secondaryCtaText = secondaryCtaText;
            this.secondaryCtaTextColor = secondaryCtaTextColor;
            this.secondaryCtaButtonColor = secondaryCtaButtonColor;
            this.secondaryCtaUrl = secondaryCtaUrl;
            this.secondaryCtaUrlTracker = secondaryCtaUrlTracker;
            this.ctaUrl = ctaUrl;
            this.openInApp = openInApp;
        }

        /**
         * Each set bit of mask replaces the matching parameter, counted in constructor order, with
         * its default: bit 1 gives videoCtaText "Visit Advertiser" and every other bit gives null;
         * marker is not used. For example mask 5 (bits 1 and 4) keeps the passed videoButtonColor
         * but sets videoCtaText to "Visit Advertiser" and adTitle to null.
         */
        public /* synthetic */ AdParams(String videoCtaText, String videoButtonColor, String adTitle, String videoCtaColor, String iconUrl, String adDescription, String titleTextColor, String descriptionTextColor, String secondaryCtaText, String secondaryCtaTextColor, String secondaryCtaButtonColor, String secondaryCtaUrl, String secondaryCtaUrlTracker, CtaUrl ctaUrl, String openInApp, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "Visit Advertiser" : videoCtaText, (mask & 2) != 0 ? null : videoButtonColor, (mask & 4) != 0 ? null : adTitle, (mask & 8) != 0 ? null : videoCtaColor, (mask & 16) != 0 ? null : iconUrl, (mask & 32) != 0 ? null : adDescription, (mask & 64) != 0 ? null : titleTextColor, (mask & 128) != 0 ? null : descriptionTextColor, (mask & 256) != 0 ? null : secondaryCtaText, (mask & 512) != 0 ? null : secondaryCtaTextColor, (mask & 1024) != 0 ? null : secondaryCtaButtonColor, (mask & 2048) != 0 ? null : secondaryCtaUrl, (mask & 4096) != 0 ? null : secondaryCtaUrlTracker, (mask & 8192) != 0 ? null : ctaUrl, (mask & 16384) != 0 ? null : openInApp);
        }

        public final String getVideoCtaText() {
            return this.videoCtaText;
        }

        /**
         * Stores the CtaUrl by reference, so a later setDeeplink or setFallback on it also changes
         * this AdParams' equals and hashCode results.
         */
        public final void setCtaUrl(CtaUrl ctaUrl) {
            this.ctaUrl = ctaUrl;
        }

        public final void setVideoCtaText(String str) {
            this.videoCtaText = str;
        }

        public final String getVideoButtonColor() {
            return this.videoButtonColor;
        }

        public final void setVideoButtonColor(String str) {
            this.videoButtonColor = str;
        }

        public final String getAdTitle() {
            return this.adTitle;
        }

        public final void setAdTitle(String str) {
            this.adTitle = str;
        }

        public final String getVideoCtaColor() {
            return this.videoCtaColor;
        }

        public final void setVideoCtaColor(String str) {
            this.videoCtaColor = str;
        }

        public final String getIconUrl() {
            return this.iconUrl;
        }

        public final void setIconUrl(String str) {
            this.iconUrl = str;
        }

        /**
         * Equal only to another AdParams whose fifteen fields all match under Intrinsics.areEqual,
         * where two nulls count as equal and non-null values compare with equals.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AdParams)) {
                return false;
            }
            AdParams adParams = (AdParams) obj;
            // ctaUrl is compared through CtaUrl.equals, so two distinct CtaUrl objects with the
            // same deeplink and fallback still match.
            if (!Intrinsics.areEqual(this.videoCtaText, adParams.videoCtaText) || !Intrinsics.areEqual(this.videoButtonColor, adParams.videoButtonColor) || !Intrinsics.areEqual(this.adTitle, adParams.adTitle) || !Intrinsics.areEqual(this.videoCtaColor, adParams.videoCtaColor) || !Intrinsics.areEqual(this.iconUrl, adParams.iconUrl) || !Intrinsics.areEqual(this.adDescription, adParams.adDescription) || !Intrinsics.areEqual(this.titleTextColor, adParams.titleTextColor) || !Intrinsics.areEqual(this.descriptionTextColor, adParams.descriptionTextColor) || !Intrinsics.areEqual(this.secondaryCtaText, adParams.secondaryCtaText) || !Intrinsics.areEqual(this.secondaryCtaTextColor, adParams.secondaryCtaTextColor) || !Intrinsics.areEqual(this.secondaryCtaButtonColor, adParams.secondaryCtaButtonColor) || !Intrinsics.areEqual(this.secondaryCtaUrl, adParams.secondaryCtaUrl) || !Intrinsics.areEqual(this.secondaryCtaUrlTracker, adParams.secondaryCtaUrlTracker) || !Intrinsics.areEqual(this.ctaUrl, adParams.ctaUrl) || !Intrinsics.areEqual(this.openInApp, adParams.openInApp)) {
                return false;
            }
            return true;
        }

        public final String getAdDescription() {
            return this.adDescription;
        }

        public final void setAdDescription(String str) {
            this.adDescription = str;
        }

        public final String getTitleTextColor() {
            return this.titleTextColor;
        }

        public final void setTitleTextColor(String str) {
            this.titleTextColor = str;
        }

        public final String getDescriptionTextColor() {
            return this.descriptionTextColor;
        }

        public final void setDescriptionTextColor(String str) {
            this.descriptionTextColor = str;
        }

        /**
         * Folds the fifteen field hashes in constructor order, multiplying by 31 after every field
         * but the last and using 0 for null, in int arithmetic that wraps on overflow. It reads
         * the same fields as equals, so equal objects hash alike. For the no-argument instance
         * only videoCtaText is set, giving the hash of "Visit Advertiser" times 31 to the
         * fourteenth power, wrapped to int. Since every setter changes a hashed field, an AdParams
         * changed after being put in a hash-based collection is no longer found there.
         */
        public int hashCode() {
            int result = (videoCtaText != null ? videoCtaText.hashCode() : 0) * 31;
            result = (result + (videoButtonColor != null ? videoButtonColor.hashCode() : 0)) * 31;
            result = (result + (adTitle != null ? adTitle.hashCode() : 0)) * 31;
            result = (result + (videoCtaColor != null ? videoCtaColor.hashCode() : 0)) * 31;
            result = (result + (iconUrl != null ? iconUrl.hashCode() : 0)) * 31;
            result = (result + (adDescription != null ? adDescription.hashCode() : 0)) * 31;
            result = (result + (titleTextColor != null ? titleTextColor.hashCode() : 0)) * 31;
            result = (result + (descriptionTextColor != null ? descriptionTextColor.hashCode() : 0)) * 31;
            result = (result + (secondaryCtaText != null ? secondaryCtaText.hashCode() : 0)) * 31;
            result = (result + (secondaryCtaTextColor != null ? secondaryCtaTextColor.hashCode() : 0)) * 31;
            result = (result + (secondaryCtaButtonColor != null ? secondaryCtaButtonColor.hashCode() : 0)) * 31;
            result = (result + (secondaryCtaUrl != null ? secondaryCtaUrl.hashCode() : 0)) * 31;
            result = (result + (secondaryCtaUrlTracker != null ? secondaryCtaUrlTracker.hashCode() : 0)) * 31;
            result = (result + (ctaUrl != null ? ctaUrl.hashCode() : 0)) * 31;
            return result + (openInApp != null ? openInApp.hashCode() : 0);
        }

        public final String getSecondaryCtaText() {
            return this.secondaryCtaText;
        }

        public final void setSecondaryCtaText(String str) {
            this.secondaryCtaText = str;
        }

        public final String getSecondaryCtaTextColor() {
            return this.secondaryCtaTextColor;
        }

        public final void setSecondaryCtaTextColor(String str) {
            this.secondaryCtaTextColor = str;
        }

        public final String getSecondaryCtaButtonColor() {
            return this.secondaryCtaButtonColor;
        }

        public final void setSecondaryCtaButtonColor(String str) {
            this.secondaryCtaButtonColor = str;
        }

        public final String getSecondaryCtaUrl() {
            return this.secondaryCtaUrl;
        }

        public final void setSecondaryCtaUrl(String str) {
            this.secondaryCtaUrl = str;
        }

        /**
         * secondaryCtaUrlTracker and openInApp have setters but no getter in this class; their
         * values still count in equals, hashCode and toString.
         */
        public final void setSecondaryCtaUrlTracker(String str) {
            this.secondaryCtaUrlTracker = str;
        }

        public final CtaUrl getCtaUrl() {
            return this.ctaUrl;
        }

        public final void setOpenInApp(String str) {
            this.openInApp = str;
        }

        /**
         * Passes mask 32767, all fifteen low bits set, so every argument is swapped for its
         * default: videoCtaText becomes "Visit Advertiser" and the other fourteen fields null.
         */
        public AdParams() {
            this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null);
        }

        /**
         * Lists the fields in constructor order rather than declaration order, prints ctaUrl
         * through CtaUrl.toString and shows nulls as "null".
         */
        public String toString() {
            return "AdParams(videoCtaText=" + this.videoCtaText + ", videoButtonColor=" + this.videoButtonColor + ", adTitle=" + this.adTitle + ", videoCtaColor=" + this.videoCtaColor + ", iconUrl=" + this.iconUrl + ", adDescription=" + this.adDescription + ", titleTextColor=" + this.titleTextColor + ", descriptionTextColor=" + this.descriptionTextColor + ", secondaryCtaText=" + this.secondaryCtaText + ", secondaryCtaTextColor=" + this.secondaryCtaTextColor + ", secondaryCtaButtonColor=" + this.secondaryCtaButtonColor + ", secondaryCtaUrl=" + this.secondaryCtaUrl + ", secondaryCtaUrlTracker=" + this.secondaryCtaUrlTracker + ", ctaUrl=" + this.ctaUrl + ", openInApp=" + this.openInApp + ")";
        }
    }
}
