package app.news2;

import android.view.View;
import android.widget.ImageView;

import com.talrotia.library.android.util.AdUtil;

import java.util.ArrayList;

import w3.NewsContentFragment;

/**
 * The article reader under the name that the news, watchlist, forex and market screens create and
 * test for; the reader itself, with the article listeners of this package, is w3's
 * NewsContentFragment. The members below are the reader's own, under the names these callers use.
 */
public class NewsContentFragment2 extends NewsContentFragment {

    public void setIndicators(ImageView[] icons) {
        setBookmarkIcons(icons);
    }

    public void refreshTextSizes(int oldMode, int newMode) {
        refreshFontSizes(oldMode, newMode);
    }

    public void shareArticle(View view, int newsType) {
        shareNews(view, newsType);
    }

    public void showNewsList(ArrayList newsList, int clickIndex, boolean faced, String source, int... mode) {
        openNews(newsList, clickIndex, faced, source, mode);
    }

    public void setUpdateListener(AdUtil.AdEventCallback listener) {
        liveVideoListener = listener;
    }

    public void sendFullAdRequest(String screen) {
        showFullScreenAd(screen);
    }
}
