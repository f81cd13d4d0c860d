package analysis.ui

import android.widget.LinearLayout
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * The three banner slots of an AI list: AnalysisManager.showAds hands each loaded banner to its
 * slot and fits the slot's row layout to it.
 */
interface AdInterface {
    fun setAdView1(ad: AdManagerAdView)
    fun setAdView2(ad: AdManagerAdView)
    fun setAdView3(ad: AdManagerAdView)
    fun getAdView1(): AdManagerAdView?
    fun getAdView2(): AdManagerAdView?
    fun getAdView3(): AdManagerAdView?
    fun getLayoutAd1(): LinearLayout?
    fun getLayoutAd2(): LinearLayout?
    fun getLayoutAd3(): LinearLayout?
}
