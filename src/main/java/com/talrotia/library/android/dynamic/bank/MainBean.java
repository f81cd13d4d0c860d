/*
 * Holds one filelist entry's name and timestamp; it has getters only.
 */
package com.talrotia.library.android.dynamic.bank;

public class MainBean {

    String name;
    String timestamp;


    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
