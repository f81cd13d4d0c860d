/*
 * Serializable description of one survey, passed to SurveyActivity under the "surveyStruct" extra;
 * periodSetting, header and GAList start as empty objects rather than null.
 */
package com.talrotia.library.mq.survey;

import com.talrotia.library.android.util.AppGlobals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyStruct implements Serializable {
    public String surveyId;
    public SurveyPeriod periodSetting = new SurveyPeriod();
    public SurveyHeader header = new SurveyHeader();
    public String lightIconUrl;
    public String darkIconUrl;
    public boolean canAutoPop = false;
    public List<SurveyGA> GAList = new ArrayList<>();
    public boolean canGAScreenPop = true;

    /**
     * Returns darkIconUrl when AppGlobals.isConnected is true and lightIconUrl otherwise, with no
     * fallback if the chosen one is null.
     */
    public String getIconUrl() {
        return AppGlobals.isConnected ? darkIconUrl : lightIconUrl;
    }
}
