/*
 * Builds the technical-indicator settings for one chart code. createDefaults makes a TiParameters
 * with a fresh parameter object in every field, and load then overlays any values saved in
 * SharedPreferences under keys that begin with buildPrefix(mCode). Each stored value is read with
 * the field's current value as its fallback, so a missing key keeps the default and a present one
 * replaces it. applyPreferences dereferences every field, so it must only run on an object that
 * createDefaults has filled in, which is the order load keeps.
 */
package app.chart5;

import android.content.SharedPreferences;

import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;

/**
 * Has only static members and keeps no state; the per-chart state lives in the returned
 * TiParameters and in the SharedPreferences passed in.
 */
public abstract class TiSettings {

    /**
     * Mutable holder with one public parameter object per indicator. ma, ema and wma share the
     * MaParameter class, and stc and stcSlow share StcParameter, so the field, not the class, says
     * which indicator a value belongs to.
     */
    public static class TiParameters {
        public MaParameter ma;
        public MaParameter ema;
        public MaParameter wma;
        public BBollParameter bBoll;
        public SarParameter sar;
        public DmiParameter dmi;
        public MacdParameter macd;
        public ObvParameter obv;
        public RocParameter roc;
        public SriParameter sri;
        public StcParameter stc;
        public StcParameter stcSlow;
        public VolParameter vol;
        public WillianParameter williams;

        protected TiParameters() {}
    }

    /**
     * The chart code sits between fixed text, so code ABC gives Chart ABC Ti- and the MA type key
     * becomes Chart ABC Ti-MA_Type; a null code becomes the text null through string
     * concatenation.
     */
    public static String buildPrefix(String mCode) {
        return "Chart " + mCode + " Ti-";
    }

    public static TiParameters load(String mCode, SharedPreferences preferences) {
        //Default ti values
        TiParameters params = createDefaults();

        //Check for stored values
        String prefix = buildPrefix(mCode);
        // Mutates params in place; the defaults must exist before this call because every getter
        // used as a fallback reads from them.
        applyPreferences(prefix, params, preferences);
        return params;
    }

    /**
     * Every line has the same shape: get the stored value for prefix plus a fixed key, pass the
     * field's current value as the fallback, and set the result back. The key strings are the
     * saved format, so renaming one makes earlier saved values unreadable and the default comes
     * back. If a key holds another type, the SharedPreferences getter throws ClassCastException,
     * which neither this method nor load catches. Float values pass a float-cast default to
     * getFloat, so even with no stored key the value written back goes through float precision.
     */
    private static void applyPreferences(String prefix, TiParameters params, SharedPreferences preferences) {
        //[MA]
        //MA Type
        params.ma.setType(preferences.getInt(prefix + "MA_Type", params.ma.getType()));
        //MA Days
        params.ma.setDay1(preferences.getInt(prefix + "MA_ma1", params.ma.getDay1()));
        params.ma.setDay2(preferences.getInt(prefix + "MA_ma2", params.ma.getDay2()));
        params.ma.setDay3(preferences.getInt(prefix + "MA_ma3", params.ma.getDay3()));
        params.ma.setDay4(preferences.getInt(prefix + "MA_ma4", params.ma.getDay4()));
        //MA EN
        params.ma.setSma1(preferences.getBoolean(prefix + "MA_en_ma1", params.ma.getSma1()));
        params.ma.setSma2(preferences.getBoolean(prefix + "MA_en_ma2", params.ma.getSma2()));
        params.ma.setSma3(preferences.getBoolean(prefix + "MA_en_ma3", params.ma.getSma3()));
        params.ma.setSma4(preferences.getBoolean(prefix + "MA_en_ma4", params.ma.getSma4()));

        //[EMA]
        //EMA Type
        params.ema.setType(preferences.getInt(prefix + "EMA_Type", params.ema.getType()));
        //EMA Days
        params.ema.setDay1(preferences.getInt(prefix + "EMA_ma1", params.ema.getDay1()));
        params.ema.setDay2(preferences.getInt(prefix + "EMA_ma2", params.ema.getDay2()));
        params.ema.setDay3(preferences.getInt(prefix + "EMA_ma3", params.ema.getDay3()));
        params.ema.setDay4(preferences.getInt(prefix + "EMA_ma4", params.ema.getDay4()));
        //EMA EN
        params.ema.setSma1(preferences.getBoolean(prefix + "EMA_en_ma1", params.ema.getSma1()));
        params.ema.setSma2(preferences.getBoolean(prefix + "EMA_en_ma2", params.ema.getSma2()));
        params.ema.setSma3(preferences.getBoolean(prefix + "EMA_en_ma3", params.ema.getSma3()));
        params.ema.setSma4(preferences.getBoolean(prefix + "EMA_en_ma4", params.ema.getSma4()));

        //[WMA]
        //WMA Type
        params.wma.setType(preferences.getInt(prefix + "WMA_Type", params.wma.getType()));
        //WMA Days
        params.wma.setDay1(preferences.getInt(prefix + "WMA_ma1", params.wma.getDay1()));
        params.wma.setDay2(preferences.getInt(prefix + "WMA_ma2", params.wma.getDay2()));
        params.wma.setDay3(preferences.getInt(prefix + "WMA_ma3", params.wma.getDay3()));
        params.wma.setDay4(preferences.getInt(prefix + "WMA_ma4", params.wma.getDay4()));
        //WMA EN
        params.wma.setSma1(preferences.getBoolean(prefix + "WMA_en_ma1", params.wma.getSma1()));
        params.wma.setSma2(preferences.getBoolean(prefix + "WMA_en_ma2", params.wma.getSma2()));
        params.wma.setSma3(preferences.getBoolean(prefix + "WMA_en_ma3", params.wma.getSma3()));
        params.wma.setSma4(preferences.getBoolean(prefix + "WMA_en_ma4", params.wma.getSma4()));

        //[BBoll]
        //BBoll Interval
        params.bBoll.setBollDays(preferences.getInt(prefix + "BB_interval", params.bBoll.getBollDays()));
        //BBoll No. of Std Deviation
        params.bBoll.setNoStdDev(preferences.getFloat(prefix + "BB_noStdDev", (float)params.bBoll.getNoStdDev()));

        //[SAR]
        //SAR Min Speed
        params.sar.setMinSpeed(preferences.getFloat(prefix+ "SAR_minSpeed", (float)params.sar.getMinSpeed()));
        //SAR Max Speed
        params.sar.setMaxSpeed(preferences.getFloat(prefix+ "SAR_maxSpeed", (float)params.sar.getMaxSpeed()));

        //[DMI]
        //DMI Interval
        params.dmi.setDayInterval(preferences.getInt(prefix + "DMI_interval", params.dmi.getDayInterval()));
        //DMI Show ADXR
        params.dmi.setShowADXR(preferences.getBoolean(prefix + "DMI_showAdxr", params.dmi.getShowADXR()));

        //[MACD]
        //MACD MACD 1
        params.macd.setMacd1(preferences.getInt(prefix + "MACD_macd1", params.macd.getMacd1()));
        //MACD MACD 2
        params.macd.setMacd2(preferences.getInt(prefix + "MACD_macd2", params.macd.getMacd2()));
        //MACD Diff
        params.macd.setDiff(preferences.getInt(prefix + "MACD_diff", params.macd.getDiff()));

        //[OBV]
        params.obv.setbWc(preferences.getBoolean(prefix + "OBV_bwc", params.obv.getbWc()));

        //[ROC]
        //ROC Interval
        params.roc.setDayInterval(preferences.getInt(prefix+ "ROC_interval", params.roc.getDayInterval()));

        //[RSI]
        //RSI Interval
        params.sri.setDay(preferences.getInt(prefix+ "RSI_interval", params.sri.getDay()));
        //RSI SMA
        params.sri.setSmaDay(preferences.getInt(prefix+ "RSI_sma", params.sri.getSmaDay()));

        //[STC]
        //STC %K
        params.stc.setKDay(preferences.getInt(prefix + "STC_K", params.stc.getKDay()));
        //STC %D
        params.stc.setDDay(preferences.getInt(prefix + "STC_D", params.stc.getDDay()));

        //[STCL]
        //STCL %K
        params.stcSlow.setpKDay(preferences.getInt(prefix + "STCL_K", params.stcSlow.getpKDay()));
        //STCL %D
        params.stcSlow.setpDDay(preferences.getInt(prefix + "STCL_D", params.stcSlow.getpDDay()));

        //[Vol]
        //VOL SMA
        params.vol.setSmaDay(preferences.getInt(prefix + "VOL_sma", params.vol.getSmaDay()));

        //[Williams]
        //WILL Interval
        params.williams.setN_diff(preferences.getInt(prefix + "WILL_interval", params.williams.getN_diff()));
        //WILL SMA
        params.williams.setSmaDay(preferences.getInt(prefix + "WILL_sma", params.williams.getSmaDay()));
    }

    /**
     * Creates each parameter with its no-argument constructor and changes only the type where two
     * fields share a class; every other default comes from those constructors. The result has no
     * null field, which applyPreferences relies on.
     */
    public static TiParameters createDefaults() {
        TiParameters params = new TiParameters();

        //[MA]
        params.ma = new MaParameter();
        // Types 0, 1 and 2 are what separate the ma, ema and wma objects, which are otherwise
        // built the same; a stored MA_Type can later override them.
        params.ma.setType(0);

        //[EMA]
        params.ema = new MaParameter();
        params.ema.setType(1);

        //[WMA]
        params.wma = new MaParameter();
        params.wma.setType(2);

        //[BBoll]
        params.bBoll = new BBollParameter();

        //[SAR]
        params.sar = new SarParameter();

        //[DMI]
        params.dmi = new DmiParameter();

        //[MACD]
        params.macd = new MacdParameter();

        //[OBV]
        params.obv = new ObvParameter();

        //[ROC]
        params.roc = new RocParameter();

        //[RSI]
        params.sri = new SriParameter();

        //[STC]
        params.stc = new StcParameter();
        // Only stc gets type 1; stcSlow keeps the StcParameter constructor's type, and
        // applyPreferences reads it through the pK and pD accessors rather than K and D.
        params.stc.setType(1);

        //[STCL]
        params.stcSlow = new StcParameter();

        //[VOL]
        params.vol = new VolParameter();

        //[Williams]
        params.williams = new WillianParameter();

        return params;
    }
}
