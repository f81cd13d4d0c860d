/*
 * Hosts a market screen with two areas: an index bar child fragment on top and a content area. The
 * content area first holds a forex, commodities and cryptocurrency list, and can swap to a news
 * detail child that fills a second panel. `showNews` and `showNormalView` move between the two
 * panels, swap the title bars and repoint `childFM`, so `_refresh` pushes always reach whichever
 * child is showing. `onCreateView` clears the font popup before `initViews` wires the views.
 * `onDestroyView` returns to the list panel first, then detaches every child it added.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.marketquote.forex.ForexCommoditiesCryptocurrencyFragment;

import java.util.ArrayList;
import java.util.List;

public class CryptoCurrencyFragment extends BaseFragment {
    private View rootView;
    private IconTextView backTitle;
    public ImageView zoomInButton;
	public ImageView zoomOutButton;
    public NewsContentFragment newsFragment;
    private RelativeLayout normalTitle, contentTitle;
    private FontSizePopup sortPopup;
	private ForexCommoditiesCryptocurrencyFragment forexFragment;
    public View contentView;
    public View newsContentView;
    /**
     * Values for `switchView`: 0 shows the news panel and 1 shows the list panel; any other value
     * changes nothing.
     */
    private final int modeContent = 0;
    private final int modeNormal = 1;
    /**
     * Uses `refresh`, `search`, `indexbar`, `childFM` and `headerIcon` from the base class, so
     * these are set here on every new view.
     */
    private void initViews(){
        refresh = (ImageView) rootView.findViewById(ViewIds.refresh);
        search = (ImageView) rootView.findViewById(ViewIds.search);
        AppJumpUtil.setViewSize(refresh,28,28);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // The index bar variant is picked each time the view is built: the Ss bar only when both
        // flags hold, the Bmp bar otherwise.
        if(AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
            indexbar = new IndexBarSsFM();
        }else{
            indexbar = new IndexBarBmpFM();
        }
        AppJumpUtil.replaceChildFragment(this,ViewIds.indexbar_content,indexbar);
		forexFragment = ForexCommoditiesCryptocurrencyFragment.newInstance(1); 
        AppJumpUtil.replaceChildFragment(this, ViewIds.content, forexFragment);

        // Until a news item is opened, refresh pushes go to the list child.
        childFM = forexFragment;

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
        headerIcon = (ImageView) rootView.findViewById(ViewIds.bookmark);
        newsFragment = new NewsContentFragment();
        contentView = rootView.findViewById(ViewIds.content);
        newsContentView = rootView.findViewById(ViewIds.news_content);
        backTitle = (IconTextView) rootView.findViewById(ViewIds.back_title);
        zoomInButton = (ImageView) rootView.findViewById(ViewIds.zoomin);
		zoomOutButton = (ImageView) rootView.findViewById(ViewIds.zoomout);

		// The news child gets the header icon and both zoom buttons, in this order, so it can
		// drive them while an article is shown.
		newsFragment.setIndicators(new ImageView[]{headerIcon,zoomOutButton,zoomInButton});
        AppJumpUtil.setViewSize(headerIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomInButton, 28, 28);
		AppJumpUtil.setViewSize(zoomOutButton, 28, 28);
		normalTitle = (RelativeLayout) rootView.findViewById(ViewIds.normal_title);
        contentTitle = (RelativeLayout) rootView.findViewById(ViewIds.content_title);
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNormalView();
            }
        });
        // Despite the names, the zoom-in button opens the font size popup and the zoom-out button
        // shares the current article.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup();
            }
        });

		zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsFragment.shareArticle(zoomOutButton, 1);
            }
        });
    }
	/**
	 * Detaches the news child and makes the list child the refresh target again. `onDestroyView`
	 * relies on this to leave `childFM` pointing at the list.
	 */
	public void showNormalView(){
        switchView(modeNormal);
        AppJumpUtil.removeChildFragment(this,newsFragment);
        childFM = forexFragment;
    }
	public void showSortPopup(){
        // The popup is built once per view, because `onCreateView` resets it to null. Later taps
        // reuse it, and its listener forwards the chosen type id and size to the news child.
        if (sortPopup == null) {
            sortPopup = new FontSizePopup(AppJumpUtil.appContext);
            sortPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int typId, int fontsize) {
                    newsFragment.refreshTextSizes(typId, fontsize);
                }
            });
        }
        sortPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }
	
	public void showNews(ArrayList newsId, int index, final boolean isFromDataVer, int... jumps) {
        // After `onDestroyView` nulls `newsFragment`, this call does nothing.
        if(newsFragment!=null){
           	newsFragment.showNewsList(newsId, index, isFromDataVer, "Cryptocurrency_NewsContent",jumps);
            // The news child replaces whatever sits in `news_content`, becomes the refresh target,
            // and mode 0 then reveals its panel.
            AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, newsFragment);
            childFM = newsFragment;
            switchView(0);
        }
    }
	public void switchView(int mode){
        switch (mode){
            case modeContent: {
               
                normalTitle.setVisibility(View.GONE);
                contentTitle.setVisibility(View.VISIBLE);
                // The incoming panel plays its push animation while the outgoing panel is hidden
                // with no animation.
                Animation push_left_in = AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in);
                newsContentView.startAnimation(push_left_in);
                newsContentView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                break;
            }
            case modeNormal:{
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                Animation push_right_in = AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in);
                contentView.startAnimation(push_right_in);
                contentView.setVisibility(View.VISIBLE);
                newsContentView.setVisibility(View.GONE);
                break;
            }
        }
    }
	@Override
    public void _refresh(List codes) {
        // An empty code list is dropped. Otherwise the same list goes to the active child and to
        // the index bar.
        if(codes.size()!=0){
            if (childFM != null) childFM._refresh(codes);
            if (indexbar != null) indexbar._refresh(codes);
        }
    }
	@Override
    public void _refreshUI(Message msg) { }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_crypto_currency_main, container, false);
        // Clearing the popup makes `showSortPopup` rebuild it against the new root view instead of
        // the one from a previous view.
        sortPopup = null;
        initViews();
        return rootView;
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
		// This must run before `newsFragment` is nulled. It removes the news child and resets
		// `childFM` to the list child, which the last step then detaches.
		showNormalView();
        newsFragment = null;
        if(sortPopup!=null && sortPopup.isShowing()){
            sortPopup.dismiss();
        }
        if(indexbar!=null){
            AppJumpUtil.removeChildFragment(this,indexbar);
        }
        if(childFM!=null){
            AppJumpUtil.removeChildFragment(this,childFM);
        }
    }
	@Override
    public void onResume() {
        super.onResume();
    }
	@Override
    public void reloadAll() {
        super.reloadAll();
    }
	
}
