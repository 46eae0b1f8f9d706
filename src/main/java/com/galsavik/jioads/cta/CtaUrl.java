/*
 * Holds a deeplink and a fallback string, either of which may be null and both of which can be
 * replaced through setters. Two CtaUrl objects are equal when both strings match, with two nulls
 * counting as equal, and hashCode reads the same two strings, so it agrees with equals until a
 * setter changes one of them.
 */
package com.galsavik.jioads.cta;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Data class to represent a CTA URL.
 */
public final class CtaUrl {
    private String deeplink;
    private String fallback;

    /**
     * Mask 3 sets both low bits, so both fields start as null, the same result as CtaUrl(null,
     * null).
     */
    public CtaUrl() {
        this(null, null, 3, null);
    }

    public CtaUrl(String deeplink, String fallback) {
        this.deeplink = deeplink;
        this.fallback = fallback;
    }

    public /* synthetic */ CtaUrl(String deeplink, String fallback, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : deeplink, (mask & 2) != 0 ? null : fallback);
    }

    public final String getDeeplink() {
        return this.deeplink;
    }

    public final void setDeeplink(String str) {
        this.deeplink = str;
    }

    public final String getFallback() {
        return this.fallback;
    }

    public final void setFallback(String str) {
        this.fallback = str;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CtaUrl)) {
            return false;
        }
        CtaUrl ctaUrl = (CtaUrl) obj;
        if (!Intrinsics.areEqual(this.deeplink, ctaUrl.deeplink) || !Intrinsics.areEqual(this.fallback, ctaUrl.fallback)) {
            return false;
        }
        return true;
    }

    /**
     * Returns deeplink's hash times 31 plus fallback's, each taken as 0 when null; for example two
     * nulls give 0.
     */
    public int hashCode() {
        int result = (deeplink != null ? deeplink.hashCode() : 0) * 31;
        return result + (fallback != null ? fallback.hashCode() : 0);
    }

    public String toString() {
        return "CtaUrl(deeplink=" + this.deeplink + ", fallback=" + this.fallback + ")";
    }
}
