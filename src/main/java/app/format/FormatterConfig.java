/*
 * Loads three property-file maps into static fields and runs app-wide setup through AppJumpUtil,
 * RequestUtils and SettingHelper. Constructing it initialises the market data cache first and then
 * calls init, which sets URLs, loads the maps and applies settings in that order.
 */
package app.format;

import app.marketdata.MarketDataCache;
import app.text.PropertiesLoader;

import android.content.Context;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.Map;

public class FormatterConfig {
    /**
     * Shared by every caller; all three stay null until loadMaps runs.
     */
    private static Map formatterMap,formatterUsMap,specialFieldMap;

    public FormatterConfig(Context context) {
        new MarketDataCache().init();
        init(context);
    }

    /**
     * Loads lazily when the requested map is null; loadMaps rereads all three files, so the other
     * two maps are refreshed as well.
     */
    public static Map getFormatter(boolean isUS){
        if(isUS){
            if(formatterUsMap == null){
                loadMaps();
            }
            return formatterUsMap;
        }else{
            if(formatterMap == null){
                loadMaps();
            }
            return formatterMap;
        }
    }

    /**
     * Not lazy: returns null until init or getFormatter has triggered loadMaps.
     */
    public static Map getSpecialFieldMap(){
        return specialFieldMap;
    }

    public static void initSettings(Context context) {
        if (AppJumpUtil.currentStockCode == null)
            AppJumpUtil.refreshStockMarket();
        AppJumpUtil.productCode = "";
        SettingHelper.initSetupParams(context);
        AppJumpUtil.isTablet = false;
    }

    public static void init(Context context) {
        RequestUtils.initUrls();
        loadMaps();
        initSettings(context);
        AppJumpUtil.isMenuVisible = true;
    }

    private static void loadMaps() {
        formatterMap = PropertiesLoader.toStringArrayMap(PropertiesLoader.loadProperties("formatter.properties"));
        formatterUsMap = PropertiesLoader.toStringArrayMap(PropertiesLoader.loadProperties("formatter_us.properties"));
        specialFieldMap = PropertiesLoader.toStringArrayMap(PropertiesLoader.loadProperties("specialfield.properties"));
    }

}
