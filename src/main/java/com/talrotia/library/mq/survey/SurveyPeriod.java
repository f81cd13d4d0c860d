/*
 * Serializable schedule record carried in SurveyStruct.periodSetting; displayTimes defaults to 0,
 * interval to 5, state to 1, and the strings to null.
 */
package com.talrotia.library.mq.survey;

import java.io.Serializable;

public class SurveyPeriod implements Serializable {
    public String type;
    public String value;
    public String startDate;
    public String endDate;
    public int displayTimes = 0;
    public int interval = 5;
    public String popupStartTime;
    public int state = 1;

}
