/*
 * Turns a JSON video listing into plain objects. parseVideoResponse reads an optional timestamp
 * and a content array and passes each element to parseVideoGroup. That method collects
 * language-keyed titles and passes each video entry to parseYoutubeVideo, which hands the yue
 * detail object to parseVideoDetail. Each level returns null when it fails or skips an entry, and
 * its caller drops those nulls. The model classes are inner classes, so they are created through a
 * parser instance.
 */
package com.talrotia.mq.setting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class VideoJsonParser {


    /**
     * Root of the result: timestamp stays null when absent, and videoGroups holds VideoGroup
     * objects in source order.
     */
    public class VideoResponse {
        public String timestamp;
        public List videoGroups;

        public VideoResponse() {
            videoGroups = new ArrayList();
        }
    }

    /**
     * titles maps the language keys tc, sc and en to strings; videos holds VideoItem objects.
     */
    public class VideoGroup {
        public HashMap titles;
        public List videos;

        public VideoGroup() {
            titles = new HashMap();
            videos = new ArrayList();
        }
    }

    /**
     * titles uses the same tc, sc and en keys, and videoDetails maps the key yue to a VideoDetail.
     */
    public class VideoItem {
        public String type;
        public HashMap titles;
        public HashMap videoDetails;

        public VideoItem() {
            titles = new HashMap();
            videoDetails = new HashMap();
        }
    }

    /**
     * Each field is a string copied from the JSON and stays null when its key is missing.
     */
    public class VideoDetail {
        public String content;
        public String runtime;
        public String thumbnailMd;
        public String thumbnail;
        public String videoStartSec;
    }

    private VideoGroup parseVideoGroup(JSONObject jsonObject) {

        try {
            VideoGroup videoGroup = new VideoGroup();
            // A vgroup that is present but not an object throws here, and the catch drops this
            // whole group, not just its titles.
            if (jsonObject.has("vgroup")) {

                JSONObject vgroupObject = jsonObject.getJSONObject("vgroup");

                if (vgroupObject.has("tc")) {
                    videoGroup.titles.put("tc", vgroupObject.getString("tc"));
                }
                if (vgroupObject.has("sc")) {
                    videoGroup.titles.put("sc", vgroupObject.getString("sc"));
                }
                if (vgroupObject.has("en")) {
                    videoGroup.titles.put("en", vgroupObject.getString("en"));
                }
            }

            if (jsonObject.has("videos")) {

                JSONArray videoArray = jsonObject.getJSONArray("videos");

                if (videoArray != null) {

                    // Entries that parseYoutubeVideo rejects are skipped; for example, five
                    // entries of which two have another vtype leave three videos in the group.
                    for (int i = 0; i < videoArray.length(); i++) {

                        JSONObject object = (JSONObject)videoArray.get(i);
                        if (object != null) {
                            VideoItem videoItem = parseYoutubeVideo(object);
                            if (videoItem != null) {
                                videoGroup.videos.add(videoItem);
                            }
                        }
                    }
                }
            }

            return videoGroup;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Only entries whose "vtype" is "youtube" are parsed; others yield null.
    private VideoItem parseYoutubeVideo(JSONObject jsonObject) {

        try {

            if (jsonObject.has("vtype") && "youtube".equals(jsonObject.getString("vtype"))) {

                VideoItem videoItem = new VideoItem();

                videoItem.type = jsonObject.getString("vtype");


                if (jsonObject.has("title")) {
                    // optJSONObject returns null for a title that is not an object, so a malformed
                    // title is ignored instead of failing the item.
                    JSONObject titleObject = jsonObject.optJSONObject("title");

                    if (titleObject != null) {
                        if (titleObject.has("tc")) {
                            videoItem.titles.put("tc", titleObject.optString("tc"));
                        }
                        if (titleObject.has("sc")) {
                            videoItem.titles.put("sc", titleObject.optString("sc"));
                        }
                        if (titleObject.has("en")) {
                            videoItem.titles.put("en", titleObject.optString("en"));
                        }
                    }
                }


                if (jsonObject.has("video")) {
                    JSONObject videoObject = jsonObject.optJSONObject("video");
                    if (videoObject != null && videoObject.has("yue")) {
                        // Unlike title, a yue value that is not an object throws here, which makes
                        // the item null so the caller drops it.
                        VideoDetail videoDetail = parseVideoDetail(videoObject.getJSONObject("yue"));
                        if (videoDetail != null) {

                            videoItem.videoDetails.put("yue", videoDetail);
                        }
                    }
                }

                return videoItem;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private VideoDetail parseVideoDetail(JSONObject videoObject) {

        try {
            VideoDetail videoDetail = new VideoDetail();

            if (videoObject.has("content")) {
                videoDetail.content = videoObject.getString("content");
            }
            if (videoObject.has("runtime")) {

                // getString turns numbers into text, so a runtime of 125 is stored as "125".
                videoDetail.runtime = videoObject.getString("runtime");
            }
            if (videoObject.has("thumbnailmd")) {
                videoDetail.thumbnailMd = videoObject.getString("thumbnailmd");
            }
            if (videoObject.has("thumbnail")) {
                videoDetail.thumbnail = videoObject.getString("thumbnail");
            }

            if (videoObject.has("video_start_sec")) {
                videoDetail.videoStartSec = videoObject.getString("video_start_sec");
            }

            return videoDetail;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


    }


    public VideoResponse parseVideoResponse(String jsonStr) {

        // Null or empty input returns null without any attempt to parse.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            VideoResponse response = new VideoResponse();

            // Malformed text throws here, and the catch turns that into a null result.
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("timestamp")) {
                response.timestamp = jsonObject.getString("timestamp");
            }

            if (jsonObject.has("content")) {

                JSONArray contentArray = jsonObject.getJSONArray("content");

                if (contentArray != null) {

                    for (int i = 0; i < contentArray.length(); i++) {

                        // A content element that is not an object makes getJSONObject throw, which
                        // ends the whole parse with null. A group that has neither vgroup nor
                        // videos is still kept, just empty.
                        if (contentArray.getJSONObject(i) != null) {

                            VideoGroup videoGroup = parseVideoGroup(contentArray.getJSONObject(i));

                            if (videoGroup != null) {
                                response.videoGroups.add(videoGroup);
                            }
                        }
                    }
                }
            }
            // An object with no content key still gives a response whose group list is empty.
            return response;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }


}
