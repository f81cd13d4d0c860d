/*
 * Holds one notification entry: an id and a category that are set directly, and a map of extra
 * values from which the other accessors read fixed keys. A new item starts with an empty map.
 * After setExtras(null), every extras getter returns null and resolveType returns -1. resolveType
 * and getDisplayText each combine several of these keys.
 */
package app.notification;

import android.text.TextUtils;

import com.talrotia.library.android.util.PushNotificationHelper;

import java.util.HashMap;
import java.util.Map;

public class NewsItem
{
    String newsId;
    String category;
    /**
     * Values are cast to String when read, so a non-string value under one of the read keys throws
     * ClassCastException.
     */
    private Map extras = new HashMap();

    public String getNewsId()
    {
        return newsId;
    }

    public String getDeeplink()
    {
        return  extras != null ? (String)extras.get("deeplink"): null;
    }

    public String getLang()
    {
        return  extras != null ? (String)extras.get("lang"): null;
    }

    /**
     * Passes the link-related extras and the category to PushNotificationHelper.
     */
    public int resolveType()
    {
        return extras != null ? PushNotificationHelper.resolveDeepLinkType(getUseDeeplink(), getDeeplink(), getWeblink(), getTarget(), category): -1;
    }

    public String getDisplayText()
    {
        if (extras != null)
        {
            // A headline, when present, takes priority over the title and message for every
            // category.
            if (extras.containsKey("headline"))
            {
                return (String)extras.get("headline");
            }
            if ("205".equals(category))// "[title] | [msg]", or just the message when there is no title
                return ((TextUtils.isEmpty((String)extras.get("title"))) ? "" : ((String)extras.get("title") + " | ")) + ((String)extras.get("msg"));
            return (String)extras.get("msg");
        }
        return null;
    }

    public String getRefId()
    {
        return extras != null ? ((String)extras.get("refId")): null;
    }

    public String getTarget()
    {
        return extras != null ? ((String)extras.get("target")): null;
    }

    public String getCategory()
    {
        return category;
    }

    public String getUseDeeplink()
    {
        // "--" marks an absent key, which is distinct from null, meaning there are no extras at
        // all.
        return extras != null ? (extras.containsKey("use_deeplink") ? (String)extras.get("use_deeplink") : "--"): null;
    }

    public String getWeblink()
    {
        return extras != null ? (String)extras.get("weblink"): null;
    }

    public void setNewsId(String newsId)
    {
        this.newsId = newsId;
    }

    public void setExtras(Map extras)
    {
        this.extras = extras;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }
}
