/*
 * Parses one education video reply with parseVideoResponse and walks the result. It holds the
 * timestamp and the groups with their titles per language, and each group keeps only its youtube
 * videos, each with its details keyed by language.
 */
package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoJsonParserTest {

    @Test
    public void educationVideosKeepYoutubeEntriesWithTheirCantoneseDetail() {
        // The mp4 entry is dropped, leaving one video. The empty "pth" object adds no detail, so
        // only "yue" is kept, and its start second is kept as the string "30".
        VideoJsonParser.VideoResponse response = new VideoJsonParser().parseVideoResponse(
                "{\"timestamp\":\"20240301\",\"content\":[{\"vgroup\":{\"tc\":\"入門\",\"en\":\"Basics\"},"
                        + "\"videos\":[{\"vtype\":\"youtube\",\"title\":{\"en\":\"Charts\"},"
                        + "\"video\":{\"yue\":{\"content\":\"abc123\",\"video_start_sec\":\"30\"},\"pth\":{}}},"
                        + "{\"vtype\":\"mp4\",\"title\":{\"en\":\"Skipped\"}}]}]}");

        assertEquals("20240301", response.timestamp);
        // The lists are raw, so each element is cast to its type before use.
        VideoJsonParser.VideoGroup group = (VideoJsonParser.VideoGroup) response.videoGroups.get(0);
        assertEquals("Basics", group.titles.get("en"));
        assertEquals(1, group.videos.size());
        VideoJsonParser.VideoItem video = (VideoJsonParser.VideoItem) group.videos.get(0);
        assertEquals("Charts", video.titles.get("en"));
        VideoJsonParser.VideoDetail detail = (VideoJsonParser.VideoDetail) video.videoDetails.get("yue");
        assertEquals("abc123", detail.content);
        assertEquals("30", detail.videoStartSec);
        assertEquals(1, video.videoDetails.size());

        // A content array that holds a number instead of a group object gives null rather than a
        // partial response.
        assertNull(new VideoJsonParser().parseVideoResponse("{\"content\":[1]}"));
    }
}
