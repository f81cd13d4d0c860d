/*
 * Holds one AI entry's category, sort order and name sources. The display name is worked out on
 * every call instead of being stored.
 */
package com.talrotia.library.mq.ai;

import com.talrotia.library.android.util.AppJumpUtil;

public class AiItem {

    private String category;
    private String resourceKey;
    private String nameFormat;
    private String fallbackName;
    private int order;

    /**
     * Arguments map to fields by position: key becomes resourceKey and name becomes fallbackName.
     */
    public AiItem(String key, String name, String nameFormat, int order, String category) {
        this.resourceKey = key;
        this.fallbackName = name;
        this.nameFormat = nameFormat;
        this.order = order;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        // Passes the format, resource key and fallback name to AppJumpUtil, so toString also shows
        // the name from this call.
        return AppJumpUtil.pickLocalizedText(nameFormat, resourceKey, fallbackName);
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "category: " + category + "  name: " + getName() + "  order: " + order;
    }
}
