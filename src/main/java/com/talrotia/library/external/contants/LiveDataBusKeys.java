/*
 * Holds only public static String fields named as keys. None is final, so any code can reassign
 * one, and a reader that already fetched the old value keeps it.
 */
package com.talrotia.library.external.contants;

public final class LiveDataBusKeys {
    public static String newsNotifyKey="news_notify_key";
    public static String notifyAuthorInfoKey="notify_author_info_key";
    public static String quoteCodeTypeCheckKey="quote_code_type_check_key";
    public static String BankPopKey ="BankPop";
    public static String cryptoCurrencyCompleteRefresh ="crypto_currency_complete_refresh";
    public static String heartBeatStatus ="heart_beat_status";
    public static String velbenixDataModeKey ="velbenix_data_mode_key";
    public static String httpRetry="heep_retry";
}
