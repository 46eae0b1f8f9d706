/*
 * Checks that `isSupportedType` accepts only exact, case-sensitive matches of listed MIME strings:
 * a different case, added parameters, an unlisted type and null must all give false.
 */
package com.galsavik.jioads.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MimeTypeTest {
    @Test
    public void supportsOnlyListedValuesExactly() {
        AdUtil.MimeType.Companion check = AdUtil.MimeType.companion;
        assertTrue(check.isSupportedType("video/mp4"));
        assertTrue(check.isSupportedType("application/x-mpegURL"));
        assertFalse(check.isSupportedType("VIDEO/MP4"));
        assertFalse(check.isSupportedType("video/mp4; codecs=avc1"));
        assertFalse(check.isSupportedType("image/png"));
        assertFalse(check.isSupportedType(null));
    }
}
