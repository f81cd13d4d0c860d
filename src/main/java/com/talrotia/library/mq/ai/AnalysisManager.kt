/*
 * Keeps the shared state behind the analysis stock screens: the category lists, the user's code
 * groups and the sort and field parameters for list requests. requestCategories sends a request
 * whose response goes to parseCategories, which clears and rebuilds categories, categoryGroups and
 * categoryMap. parseAnalysis turns a list response into an AiStore of AnalysisStock objects keyed
 * by code. refreshCodeGroups builds the watchlist and portfolio groups, keeping only codes listed
 * by AiStockHelper. The rest formats publish dates for a TextView and loads three banner ads into
 * an AdInterface's slots.
 */
package com.talrotia.library.mq.ai

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import analysis.ui.AdInterface
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.AdUtil
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.android.util.LoginState
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.external.utils.SettingHelper
import com.talrotia.library.marketdata.watchlist.WatchlistStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import org.json.JSONObject
import app.model.IntervalSeries
import app.quote.parse.DecimalRecordParser
import app.res.StringRes2
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object AnalysisManager {
    /**
     * Returns the object itself, so callers can use an instance-style accessor.
     */
    val instance: AnalysisManager get() = this
    /**
     * Group name to its items, replaced in full by each parseCategories call that gets non-null
     * data.
     */
    val categoryMap: LinkedHashMap<String, MutableList<AiItem>> = LinkedHashMap()
    /**
     * Group names in order of first appearance in the last category response; getCategoryIndex
     * depends on this order.
     */
    val categories: MutableList<String> = mutableListOf()
    /**
     * Maps each raw category id to its group name, for getCategoryGroup.
     */
    private val categoryGroups: MutableMap<String, String> = mutableMapOf()
    /**
     * Indexed by AiStockHelper.getListPageSort(), so that value must stay within 0..2 for this and
     * sortOrders. Sorts 1 and 2 both use field 36, which parseAnalysis reads as chgPercent.
     */
    private val sortFieldCodes: Array<String> = arrayOf("1", "36", "36")
    private val sortOrders: Array<String> = arrayOf("A", "D", "A")
    // Field ids requested for the stocks of the analysis list
    private val fieldIdList = arrayOf(
        "2",
        "3",
        "4",
        "40",
        "36",
        "9",
        "10",
        "11",
        "12",
        "41",
        "42",
        "286",
        "546",
        "422",
        "223",
        "217",
    )

    /**
     * Comma-joined request value, for example "2,3,4,40,..." in array order.
     */
    val fieldIds: String get() = fieldIdList.joinToString(",")

    val sortFieldCode: String get() = sortFieldCodes[AiStockHelper.getListPageSort()]

    val sortOrder: String get() = sortOrders[AiStockHelper.getListPageSort()]

    /**
     * Returns an empty string for blank input, and the input unchanged if parsing or formatting
     * throws.
     */
    private fun formatPublishDate(publishDate: String?): String? {
        if (StringUtil.isBlank(publishDate)) return ""
        var mTime = publishDate
        try {
            // Expects a UTC timestamp with milliseconds and a literal Z suffix.
            val sinf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sinf.timeZone = TimeZone.getTimeZone("GMT")
            val date = sinf.parse(publishDate)
            // English shows the month as an abbreviated name; any other language shows it as a
            // two-digit number with Locale.CHINA.
            val locale = if (SettingHelper.checkLan(SettingHelper.ENG)) Locale.US else Locale.CHINA
            val monthPattern = if (SettingHelper.checkLan(SettingHelper.ENG)) "MMM" else "MM"
            // Output is shifted to UTC+8, so a time of 17:30 UTC shows as 01:30 with the next
            // day's day number.
            val tz = TimeZone.getTimeZone("GMT+08:00")

            val frmt1 = SimpleDateFormat(monthPattern, locale)
            frmt1.timeZone = tz
            val frmt2 = SimpleDateFormat("dd", locale)
            frmt2.timeZone = tz
            val frmt3 = SimpleDateFormat("HH:mm", locale)
            frmt3.timeZone = tz

            mTime = AppJumpUtil.getResString(
                StringRes2.com_talrotia_ai_list_page_remark,
                frmt1.format(date), frmt2.format(date), frmt3.format(date)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mTime
    }

    @JvmStatic
    fun requestCategories() {
        val param = AppJumpUtil.getResString(StringRes2.com_talrotia_ai_stock_analysis_code_list)
        // The response goes to parseCategories, which replaces the shared category state; its
        // return value is discarded here.
        RequestCommand.send4StringData(
            { data ->
                onCategoriesResponse(data)
            },
            null, param, "category=categoryList"
        )
    }

    private fun onCategoriesResponse(data: String?) {
        parseCategories(data)
    }

    /**
     * Creates three banners. On load, each listener lays out its own slot with that slot's view;
     * on failure, it lays the slot out with null.
     */
    private fun loadAds(adInterface: AdInterface, pageName: String?) {
        val primary1 = AdUtil.createNewsArticleBanner(AdUtil.financeChannel, object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                AdUtil.applyBannerLayout(adInterface.getLayoutAd1(), adInterface.getAdView1())
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                AdUtil.applyBannerLayout(adInterface.getLayoutAd1(), null)
            }
        }, pageName)
        adInterface.setAdView1(primary1)
        val primary2 = AdUtil.createNewsArticleBanner(AdUtil.financeChannel, object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                AdUtil.applyBannerLayout(adInterface.getLayoutAd2(), adInterface.getAdView2())
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                AdUtil.applyBannerLayout(adInterface.getLayoutAd2(), null)
            }
        }, pageName)
        adInterface.setAdView2(primary2)
        val secondary1 = AdUtil.createNewsArticleBanner(AdUtil.financeChannel, object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                AdUtil.applyBannerLayout(adInterface.getLayoutAd3(), adInterface.getAdView3())
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                AdUtil.applyBannerLayout(adInterface.getLayoutAd3(), null)
            }
        }, pageName)
        adInterface.setAdView3(secondary1)
    }

    /**
     * True only with AppsFlyer off and chart mode 2, a narrower test than showAds, which loads for
     * any mode other than 0.
     */
    fun isAdAccountType(): Boolean {
        return !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2
    }

    fun showAds(adInterface: AdInterface, pageName: String?) {
        if (!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() != 0) {
            // Posts to the main looper, so banner creation runs on the main thread whatever thread
            // calls showAds.
            Handler(Looper.getMainLooper()).post {
                loadAds(adInterface, pageName)
            }
        }
    }

    fun setRemarkText(view: TextView?, publishDate: String?) {
        if (view != null) view.text = formatPublishDate(publishDate)
    }

    /**
     * Keeps the order and duplicates of codeList but drops nulls and codes missing from
     * AiStockHelper's list. Returns an empty list when either list is null.
     */
    fun filterAvailableCodes(codeList: List<String>?): List<String> {
        return if (codeList != null && AiStockHelper.getStockCodes() != null) {
            val codes = AiStockHelper.getStockCodes()!!
            codeList.filterNotNull().filter { it in codes }.toMutableList()
        } else {
            mutableListOf()
        }
    }

    /**
     * Rebuilt by refreshCodeGroups. groupKeys gives the display order of the keys in codeGroups.
     */
    val codeGroups = mutableMapOf<String, List<String>>()
    val groupKeys = mutableListOf<String>()

    fun refreshCodeGroups() {
        codeGroups.clear()
        groupKeys.clear()
        val watchlistCodes = filterAvailableCodes(WatchlistStore.getWatchlistCodes())
        if (watchlistCodes.isNotEmpty()) {
            codeGroups["watchlist"] = watchlistCodes
            groupKeys.add("watchlist")
        }
        // The five portfolios are checked only in this login state; empty portfolios get no group.
        if (LoginState.isStatusThree()) {
            for (i in 1..5) {
                val codes = filterAvailableCodes(WatchlistStore.getPortfolioCodesLoaded(i))
                if (codes.isNotEmpty()) {
                    val key = "portfolio_$i"
                    codeGroups[key] = codes
                    groupKeys.add(key)
                }
            }
        }
        // "all" is added only when there are two or more groups, and is built before it is
        // inserted, so it never includes itself. For example, watchlist [A,B] and portfolio_2
        // [B,C] give all [A,B,C] and keys [all, watchlist, portfolio_2].
        if (groupKeys.size > 1) {
            val merged = codeGroups.values.flatten().distinct().toMutableList()
            codeGroups["all"] = merged
            groupKeys.add(0, "all")
        }
    }

    /**
     * Returns null only for null data. Malformed JSON, a missing publishDateFrom or a missing
     * codeList throws to the caller, since nothing here catches it.
     */
    fun parseAnalysis(data: String?): AiStore? {
        if (data == null) return null

        val store = AiStore()

        val jsData = JSONObject(data)
        val publishDateFrom = jsData.getString("publishDateFrom")
        if (publishDateFrom != null) {
            // AiStockHelper compares this publish date with its previous one before the store
            // takes it as its key.
            AiStockHelper.refreshIfChanged(publishDateFrom)
            store.currentKey = publishDateFrom
        }
        val codeList = jsData.getJSONObject("codeList")
        if (codeList != null) {
            val itKey = codeList.keys()
            if (itKey != null) {
                while (itKey.hasNext()) {
                    val keyCode = itKey.next()
                    // Each key of codeList maps to an array of stock objects. The secondary map
                    // keeps each key's codes in array order, and the primary map holds one stock
                    // per code.
                    val jsonArray = codeList.getJSONArray(keyCode)
                    if (jsonArray != null) {
                        val codes = mutableListOf<String>()
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val dataObject = jsonArray.getJSONObject(i)
                            if (dataObject != null) {
                                val stock = AnalysisStock()
                                // Missing fields come back as empty strings from optString. The
                                // numeric keys match the ids in fieldIdList.
                                val code = dataObject.optString("code")
                                stock.code = code
                                stock.name_tc = dataObject.optString("2")
                                stock.name_sc = dataObject.optString("3")
                                stock.name_en = dataObject.optString("4")
                                stock.chg = dataObject.optString("40")
                                stock.chgPercent = dataObject.optString("36")
                                stock.high = dataObject.optString("41")
                                stock.low = dataObject.optString("42")
                                stock.wkHigh52 = dataObject.optString("11")
                                stock.wkLow52 = dataObject.optString("12")
                                stock.mthHigh = dataObject.optString("9")
                                stock.mthLow = dataObject.optString("10")
                                stock.suspend = dataObject.optString("286")
                                stock.cornerstone = dataObject.optString("546")
                                stock.event = dataObject.optString("223")
                                stock.setHk_ip_date(dataObject.optString("217"))
                                val vcm = dataObject.optString("422")
                                if (vcm != null) {
                                    val decimalRecordParser = DecimalRecordParser.getInstance()
                                    // Field 422 is parsed into an IntervalSeries, and only whether
                                    // it has an indicator is kept. The cast throws if the parser
                                    // returns another type.
                                    val mData = decimalRecordParser.parseItem(vcm) as IntervalSeries
                                    stock.setVcmIndicator(mData.hasIndicator())
                                }
                                stock.category = dataObject.optString("category")
                                stock.headline = dataObject.optString("headline")
                                codes.add(code)
                                // A code that appears under more than one key is stored once; the
                                // stock parsed last replaces earlier ones.
                                store.getPrimaryMap()?.put(code, stock)
                            }
                        }
                        store.getSecondaryMap()?.put(keyCode, codes)
                    }
                }
            }
        }
        return store
    }

    /**
     * Clears all shared category state first, so null data leaves everything empty. A parse error
     * keeps the items read before it, because the copy into categoryMap runs after the catch.
     */
    fun parseCategories(data: String?): LinkedHashMap<String, MutableList<AiItem>> {
        val result = LinkedHashMap<String, MutableList<AiItem>>()
        val map = mutableMapOf<String, AiItem>()
        categories.clear()
        categoryGroups.clear()
        categoryMap.clear()

        if (data != null) {
            try {
                val jsData = JSONObject(data)
                val jsonArray = jsData.getJSONArray("categoryList")
                if (jsonArray != null) {
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val dataObject = jsonArray.getJSONObject(i)
                        if (dataObject != null) {
                            val cat = dataObject.optString("category")
                            val item = AiItem(
                                dataObject.optString("sc"),
                                dataObject.optString("en"),
                                dataObject.optString("tc"),
                                dataObject.optInt("order"),
                                cat
                            )
                            // Only these three families of ids get a group. Others go into the
                            // local map only and never appear in categories or categoryMap.
                            val group = when {
                                cat.startsWith("HSIS.") -> "Index"
                                cat == "hot_stock" || cat == "focus_stock" -> "Focus"
                                cat.startsWith("hot_sector.") -> "Hot sector"
                                else -> null
                            }
                            if (group != null) {
                                if (!categories.contains(group)) categories.add(group)
                                result.getOrPut(group) { mutableListOf() }.add(item)
                                categoryGroups[cat] = group
                            }
                            map[cat] = item
                        }
                    }
                    // Only "Hot sector" is sorted by ascending order; Index and Focus keep the
                    // response order.
                    result["Hot sector"]?.sortWith(Comparator { o1, o2 -> o1.order - o2.order })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            categoryMap.clear()
            categoryMap.putAll(result)
        }
        return result
    }

    fun getCategoryGroup(category: String?): String? = categoryGroups[category]

    /**
     * Returns a 1-based position, or 0 when the group is unknown.
     */
    fun getCategoryIndex(group: String?): Int = categories.indexOf(group) + 1

}
