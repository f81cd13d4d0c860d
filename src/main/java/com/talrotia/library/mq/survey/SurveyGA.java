/*
 * Serializable pair of a tracking name and a count, stored in SurveyStruct.GAList; counter starts
 * at 0.
 */
package com.talrotia.library.mq.survey;

import java.io.Serializable;

public class SurveyGA implements Serializable {
    public String GAName;
    public int counter = 0;
    public SurveyGA() {

    }
    public SurveyGA(String gaName, int counter) {
        this.GAName = gaName;
        this.counter = counter;
    }
}
