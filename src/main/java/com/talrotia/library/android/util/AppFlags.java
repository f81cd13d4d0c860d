package com.talrotia.library.android.util;

/**
 * Process-wide switches: whether a quote list is being touched or scrolled (quote updates are held
 * back meanwhile, see QuoteUpdateManager), and the BMP quote configuration that
 * ConfigurationUtils.initConfiguration() reads.
 */
public class AppFlags {
  public static boolean isTouching = false;
  public static boolean isScrolling = false;
  /**
   * Shanghai BMP quotes offered to trading users; off until a configuration turns it on.
   */
  public static boolean shBmpSupported = false;
  private static boolean bmpConfiguration = false;

  public static boolean isBmpConfiguration() {
    return bmpConfiguration;
  }
}
