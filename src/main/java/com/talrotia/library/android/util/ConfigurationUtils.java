/*
 * Holds app-wide static settings as integer codes and flags for quotes, trading, depth and
 * streaming, and exposes boolean checks that compare each code against fixed values. Until
 * initConfiguration runs, the checks read the defaults declared on the fields. initConfiguration
 * then overwrites the codes with one of two preset groups, chosen by
 * AppFlags.isBmpConfiguration(). getTradeShQuoteType combines several of these flags into a 0/1/2
 * code, and the three isTradeSHQuoteType checks each recompute it.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class ConfigurationUtils {
  public static boolean tradeEnabled = true;
  public static boolean quoteEnabled = true;
  public static boolean chartEnabled = true;
  /**
   * -1 marks the mode as not yet set; the query methods test only -1, 0, 1 and 2.
   */
  static int quoteMode = -1;
  static int hkQuoteType = 0;
  static int usQuoteType = 0;
  static int cnQuoteType = 0;
  static int tradeSubscribeMode = 0;
  static int depthLevel = 0;
  static int defaultLevel = 3;
  static int tradeLevel = 0;

  static int streamingLevel = 1;
  private static boolean lowLatencyMode = false;
  private static boolean delayedMode = false;
  private static boolean level2Enabled = false;
  private static boolean showBanner = true;
  private static boolean showAds = false;
  private static boolean tradeVisible = false;
  private static int comScoreMode = 0;
  private static boolean shBmpEnabled = false;
  private static boolean tradeSupported = false;

  public static boolean isQuoteModeUnset() {
    return quoteMode == -1;
  }

  public static boolean isQuoteModeOne() {
    return quoteMode == 1;
  }

  public static boolean isQuoteModeZero() {
    return quoteMode == 0;
  }

  public static boolean isQuoteModeTwo() {
    return quoteMode == 2;
  }

  public static int getStreamingLevel() {
    return streamingLevel;
  }

  public static int getTradeLevel() {
    return tradeLevel;
  }

  public static int getDepthLevel() {
    return depthLevel;
  }

  public static boolean getShowBanner() {
    return showBanner;
  }

  public static boolean getShowAds() {
    return showAds;
  }

  public static boolean getTradeVisible() {
    return tradeVisible;
  }

  @Keep
  public static boolean isComScoreModeOn() {
    // True when comScoreMode is 0, which is the field default and the value in the first preset;
    // the second preset sets 1, making this false.
    return comScoreMode == 0;
  }

  public static boolean isFullQuoteAccess() {
    // Needs both the US and CN codes to be 0, so after the first preset, where both are 1, this
    // returns false.
    return isUsQuoteTypeA()
        && isCnQuoteTypeA();
  }

  public static boolean isUsQuoteTypeA() {
    return usQuoteType == 0;
  }

  public static boolean isUsQuoteTypeB() {
    return usQuoteType == 1;
  }

  public static boolean isUsQuoteTypeC() {
    return usQuoteType == 2;
  }

  public static boolean isCnQuoteTypeA() {
    return cnQuoteType == 0;
  }

  public static boolean isCnQuoteTypeB() {
    return cnQuoteType == 1;
  }

  public static boolean isCnQuoteTypeC() {
    return cnQuoteType == 2;
  }

  @Keep
  public static boolean isHkQuoteTypeSs() {
    return hkQuoteType == 3;
  }

  public static boolean isHkQuoteTypeBmp() {
    return hkQuoteType == 2;
  }

  @Keep
  public static boolean isHkQuoteTypeDL() {
    return hkQuoteType == 0;
  }

  @Keep
  public static boolean isHkQuoteTypeRT() {
    return hkQuoteType == 1;
  }

  public static void initConfiguration() {
    if (AppFlags.isBmpConfiguration()) {
      hkQuoteType = 2;
      usQuoteType = 1;
      cnQuoteType = 1;
      quoteMode = 0;
      tradeSubscribeMode = 0;
      depthLevel = 1;
      tradeLevel = 2;
      comScoreMode = 0;
      streamingLevel = 0;
    } else {
      hkQuoteType = 0;
      usQuoteType = 0;
      cnQuoteType = 0;
      quoteMode = -1;
      // tradeSubscribeMode is 0 while showBanner is true and 1 otherwise; depthLevel on the next
      // line likewise maps level2Enabled to 1 or 0.
      tradeSubscribeMode = ConfigurationUtils.getShowBanner() ? 0 : 1;
      depthLevel = ConfigurationUtils.level2Enabled ? 1 : 0;
      tradeLevel = 0;
      comScoreMode = 1;
      streamingLevel = 1;
    }
  }

  // 0 = none, 1 = BMP, 2 = streaming
  public static int getTradeShQuoteType() {
    // When tradeSupported is false, the result is 0 whatever the quote codes or SH-BMP flags hold.
    if (ConfigurationUtils.tradeSupported) {
      // The streaming case is tested first, so an HK code of 3 with a US code of 2 yields 2 even
      // if both SH-BMP flags are also true.
      if (isHkQuoteTypeSs() && isUsQuoteTypeC())
        return 2;
      else if (AppFlags.shBmpSupported && ConfigurationUtils.shBmpEnabled)
        return 1;
      else
        return 0;
    } else {
      return 0;
    }
  }

  @Keep
  public static boolean isTradeSHQuoteTypeNone() {
    // Each call reads the current flags afresh, so the answer changes as soon as any flag does.
    return getTradeShQuoteType() == 0;
  }

  @Keep
  public static boolean isTradeSHQuoteTypeBMP() {
    return getTradeShQuoteType() == 1;
  }

  @Keep
  public static boolean isTradeSHQuoteTypeStreaming() {
    return getTradeShQuoteType() == 2;
  }
}
