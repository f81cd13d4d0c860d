/*
 * Hosts an index bar child fragment and, unless the category is "N", a web content child created
 * by `MarketWebFragment.newInstance(7)`; for category "N" it shows a no-data text instead. The
 * refresh button asks both children to request again. When a banner ad is visible, a layout
 * listener resizes the web child to the banner container's height. `onCreateView` adds the ad
 * before `initViews` so the banner container exists when the listener is attached. `onDestroyView`
 * detaches the index bar and the listener.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;

public class TvFragment extends BaseFragment {
    private View rootView;
	@Override
    public void _refresh(List codes) {
        // Only the index bar receives code refreshes; the web child is reloaded only through the
        // refresh button.
        if (indexbar != null) indexbar._refresh(codes);
    }
	@Override
    public void _refreshUI(Message msg) { }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_tv_main, container, false);
		// This has to come before `initViews`, which reads `bannerAdParent`.
		super.addAd(rootView);
        initViews();
        return rootView;
    }
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        AppJumpUtil.removeChildFragment(this,indexbar);
		if(bannerAdParent!=null){
            bannerAdParent.removeOnLayoutChangeListener(layoutListener);
        }
    }
	@Override
    public void onResume() {
        super.onResume();
        AppJumpUtil.logScreen("talrotiaTV");
    }
	@Override
    public void reloadAll() {
        super.reloadAll();
    }
	private void initViews(){
        refresh = (ImageView) rootView.findViewById(ViewIds.refresh);
        AppJumpUtil.setViewSize(refresh,28,28);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index bar reloads unless the flag is on and the update type is 1. The web
                // child reloads whenever it exists.
                if(indexbar!=null && (!AppJumpUtil.appsFlyerEnabled || (AppJumpUtil.appsFlyerEnabled && SettingHelper.updateType!=1))) {
                    indexbar.performRequest();
                }
                if(childFM!=null){
                    childFM.performRequest();
                }
                MainHelper.delayRequestFullAd("");
            }
        });
        // The index bar variant is chosen as in the other market screens: the Ss bar only when
        // both flags hold.
        if(AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
            indexbar = new IndexBarSsFM();
        }else{
            indexbar = new IndexBarBmpFM();
        }
        AppJumpUtil.replaceChildFragment(this,ViewIds.indexbar_content,indexbar);
        View noDataTxt = rootView.findViewById(ViewIds.nodata_txt);
        if(!"N".equals(AppJumpUtil.getCategory())){
            // The listener is attached only if the banner is already visible at this point; it is
            // never attached otherwise.
            if(bannerAdParent!=null && bannerAdParent.getVisibility() == View.VISIBLE){
                bannerAdParent.addOnLayoutChangeListener(layoutListener);
            }
            noDataTxt.setVisibility(View.GONE);
            MarketWebFragment news = MarketWebFragment.newInstance(7);
            childFM = news;
            AppJumpUtil.replaceChildFragment(this,ViewIds.content,news);
        }else{
            noDataTxt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * `v` is the banner container. The web child's control height becomes the container's measured
     * height minus 50 density-scaled pixels; for example, 1200 measured at density 2.0 gives 1100.
     * Non-web children are left alone.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(childFM!=null && childFM instanceof MarketWebFragment){
                int height = v.getMeasuredHeight() - (int)(50*AppJumpUtil.density);

                ((MarketWebFragment)childFM).setControlHeight(height);
            }
        }
    };
}
