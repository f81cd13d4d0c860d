/*
 * Turns a JSON survey message into SurveyStruct objects and sorts them into the two static lists
 * held by SurveyPopupManager. parseSurveys is the entry point: it empties both lists, walks the
 * "message" array and hands each object to parseSurvey. parseSurvey fills a struct from the
 * survey's id, properties, icon URLs, header and period setting through the private helpers. Each
 * helper catches its own JSONException, prints it and returns what it managed to fill, so a
 * malformed field cuts that section short instead of aborting the whole survey.
 */
package app.survey;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.survey.SurveyGA;
import com.talrotia.library.mq.survey.SurveyHeader;
import com.talrotia.library.mq.survey.SurveyPeriod;
import com.talrotia.library.mq.survey.SurveyStruct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyParser {

    /**
     * When true, surveys with no GA entries are dropped instead of being added to periodSurveys;
     * surveys that have GA entries are kept either way.
     */
    private boolean withoutGA;

    public SurveyParser(boolean withoutGA) {
        this.withoutGA = withoutGA;
    }

    /**
     * Fills four blocks in order: content, background colour, title colour and close-button
     * colour. Each block reads all its keys with getString, so a missing "sc", "en", "tc", "light"
     * or "dark" throws. That leaves the block half set and every later block unread, yet the
     * header is still returned. For example, a "content" object without "en" sets only contetnSc
     * and skips all three colour blocks.
     */
    private SurveyHeader parseHeader(JSONObject jsonObject) {
        SurveyHeader surveyHeader = new SurveyHeader();

        try {
            if (jsonObject.has("content")) {
                JSONObject contentObj = jsonObject.getJSONObject("content");

                surveyHeader.contetnSc = contentObj.getString("sc");
                surveyHeader.contentEn = contentObj.getString("en");
                surveyHeader.contentTc = contentObj.getString("tc");
            }

            if (jsonObject.has("background")) {
                JSONObject background = jsonObject.getJSONObject("background");
                if (null != background && background.has("color")) {
                    JSONObject backgroundColor = background.getJSONObject("color");
                    surveyHeader.backgroundColorLight = backgroundColor.getString("light");
                    surveyHeader.backgroundColorDark = backgroundColor.getString("dark");
                }
            }

            if (jsonObject.has("contentProps")) {
                JSONObject content = jsonObject.getJSONObject("contentProps");
                if (null != content && content.has("color")) {
                    JSONObject titleColor = content.getJSONObject("color");
                    surveyHeader.titleColorLight = titleColor.getString("light");
                    surveyHeader.titleColorDark = titleColor.getString("dark");
                }
            }

            if (jsonObject.has("exitBtn")) {
                JSONObject exitBtn = jsonObject.getJSONObject("exitBtn");
                if (null != exitBtn && exitBtn.has("color")) {
                    JSONObject closeBtnColor = exitBtn.getJSONObject("color");
                    surveyHeader.closeBtnColorLight = closeBtnColor.getString("light");
                    surveyHeader.closeBtnColorDark = closeBtnColor.getString("dark");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return surveyHeader;
    }

    /**
     * Reads each key only when it is present, so absent keys keep SurveyPeriod's defaults. getInt
     * throws on a value it cannot convert, and one catch wraps every read, so a bad "interval"
     * also leaves "displayTimes" unread.
     */
    private SurveyPeriod parsePeriod(JSONObject jsonObject) {
        SurveyPeriod period = new SurveyPeriod();

        try {
            if (jsonObject.has("type")) {
                period.type = jsonObject.getString("type");
            }

            if (jsonObject.has("value")) {
                period.value = jsonObject.getString("value");
            }

            if (jsonObject.has("popupStartTime")) {
                period.popupStartTime = jsonObject.getString("popupStartTime");
            }

            if (jsonObject.has("startDate")) {
                String startDate = jsonObject.getString("startDate");
                period.startDate = startDate;
            }


            if (jsonObject.has("endDate")) {
                period.endDate = jsonObject.getString("endDate");
            }

            if (jsonObject.has("interval")) {
                period.interval = jsonObject.getInt("interval");
            }

            if (jsonObject.has("displayTimes")) {
                period.displayTimes = jsonObject.getInt("displayTimes");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return period;
    }

    /**
     * Null arguments are ignored. A blank URL leaves the existing icon field unchanged instead of
     * overwriting it, and a failure while reading "light" means "dark" is never read.
     */
    private void parseIconUrls(SurveyStruct surveyStruct, JSONObject jsonObject) {
        if (jsonObject == null || surveyStruct == null) {
            return;
        }
        try {
            if (jsonObject.has("light")) {
                JSONObject light = jsonObject.getJSONObject("light");
                if (light != null && light.has("url")) {
                    String urlStr = light.getString("url");
                    if (!StringUtil.isBlank(urlStr)) {
                        surveyStruct.lightIconUrl = urlStr;
                    }
                }
            }
            if (jsonObject.has("dark")) {
                JSONObject dark = jsonObject.getJSONObject("dark");
                if (dark != null && dark.has("url")) {
                    String urlStr = dark.getString("url");
                    if (!StringUtil.isBlank(urlStr)) {
                        surveyStruct.darkIconUrl = urlStr;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both lists are cleared first, so a message that fails to parse leaves them empty. A failure
     * part way through the array keeps the surveys added before it.
     */
    public void parseSurveys(String message) {
        SurveyPopupManager.periodSurveys.clear();
        SurveyPopupManager.gaSurveys.clear();

        try {
            JSONObject jsonObject = new JSONObject(message);
            // In org.json, getJSONArray throws when "message" is missing or is not an array, so
            // that case ends in the catch below.
            if (jsonObject.getJSONArray("message") == null) {
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("message");
            int lenth = jsonArray.length();
            for (int i = 0; i < lenth; i++) {
                // Entries that are not objects, such as strings or nulls, are skipped without
                // shifting the index of later entries.
                if (jsonArray.optJSONObject(i) == null) {
                    continue;
                }
                SurveyStruct surveyStruct = parseSurvey(jsonArray.optJSONObject(i));
                if (surveyStruct != null) {
                    List<SurveyGA> gas = surveyStruct.GAList;
                    // Example: a struct whose GAList holds two entries goes to gaSurveys. One with
                    // a null or empty GAList goes to periodSurveys only when withoutGA is false.
                    if (gas != null && gas.size() > 0) {
                        SurveyPopupManager.gaSurveys.add(surveyStruct);
                    } else {
                        if (!withoutGA) {
                            SurveyPopupManager.periodSurveys.add(surveyStruct);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new struct even when parsing fails. Fields read before the failing key stay set,
     * and the rest keep their defaults.
     */
    public SurveyStruct parseSurvey(JSONObject jsonObject) {
        SurveyStruct surveyStruct = new SurveyStruct();

        try {
            if (jsonObject.has("surveyId")) {
                surveyStruct.surveyId = jsonObject.getString("surveyId");
            }
            if (jsonObject.has("surveyProperties")) {
                JSONObject surveyProperties = jsonObject.getJSONObject("surveyProperties");
                if (surveyProperties != null) {
                    // The blank check reads "tags" as a string before it is read as an array. Only
                    // a non-empty array reaches loadGaCounters, which receives the struct and the
                    // tag strings in array order.
                    if (surveyProperties.has("tags") && !StringUtil.isBlank(surveyProperties.getString("tags"))) {
                        JSONArray jsonArray = surveyProperties.getJSONArray("tags");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<String> tags = new ArrayList<>();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                tags.add(jsonArray.getString(i));
                            }
                            // GAList, which parseSurveys uses to choose a list, is not assigned
                            // anywhere in this class, so its contents come from this call or from
                            // SurveyStruct itself.
                            SurveyPopupManager.loadGaCounters(surveyStruct, tags);
                        }
                    }

                    if (surveyProperties.has("entranceProps")) {
                        JSONObject entranceProps = surveyProperties.getJSONObject("entranceProps");
                        parseIconUrls(surveyStruct, entranceProps);
                    }

                    if (surveyProperties.has("header")) {
                        JSONObject headerObj = surveyProperties.getJSONObject("header");
                        SurveyHeader header = parseHeader(headerObj);
                        surveyStruct.header = header;
                    }
                }
            }
            if (jsonObject.has("periodSetting")) {
                JSONObject periodObj = jsonObject.getJSONObject("periodSetting");
                if (periodObj != null) {
                    surveyStruct.periodSetting = parsePeriod(periodObj);

                }
            }
            // canAutoPop is derived only when a period setting exists: a displayTimes of 0 gives
            // false, while 3 or any negative value gives true. When periodSetting is null,
            // canAutoPop keeps its default.
            SurveyPeriod peridSetting = surveyStruct.periodSetting;
            if( null != peridSetting ) {
                surveyStruct.canAutoPop = peridSetting.displayTimes != 0;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return surveyStruct;
    }
}
