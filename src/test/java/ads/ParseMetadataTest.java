/*
 * Checks AdResponseParser.parseMetadata, which turns content metadata JSON into a VideoInfo with
 * one timed item per slot. It returns null for empty, null or malformed text.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoinfo.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class ParseMetadataTest {
    @Test
    public void parsesSlotsAndTimings() {
        // primaryContentId becomes the name and contentId the url. The slot named bad is not an
        // object and is skipped.
        VideoInfo info = AdResponseParser.Companion.parseMetadata("{\"primaryContentId\":\"movie\","
                + "\"contentId\":\"http://video.example/1\",\"contentSource\":\"vod\",\"slots\":{"
                + "\"s1\":{\"startTimeStamp\":1000,\"endTimeStamp\":5000,\"product\":[{\"id\":1}]},"
                + "\"bad\":\"not an object\",\"s2\":{\"startTimeStamp\":7000}}}");
        assertEquals("movie", info.getName());
        assertEquals("http://video.example/1", info.getUrl());
        List<VideoInfo.ParsedItem> items = info.getItems();
        assertEquals(2, items.size());
        VideoInfo.ParsedItem s1 = items.get(0), s2 = items.get(1);
        assertEquals("s1", s1.getLabel());
        assertEquals("s2", s2.getLabel());
        // Slots keep their order, and s2 has no endTimeStamp, so its end reads as 0.
        assertEquals(Long.valueOf(1000), s1.getRange().getStart());
        assertEquals(Long.valueOf(5000), s1.getRange().getEnd());
        assertEquals(Long.valueOf(7000), s2.getRange().getStart());
        assertEquals(Long.valueOf(0), s2.getRange().getEnd());
    }

    @Test
    public void emptyOrBadInputGivesNull() {
        assertNull(AdResponseParser.Companion.parseMetadata(""));
        assertNull(AdResponseParser.Companion.parseMetadata(null));
        assertNull(AdResponseParser.Companion.parseMetadata("{not json"));
    }
}
