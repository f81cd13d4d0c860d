/*
 * Holds integer ids for array resources as static final constants, so other classes can look up
 * option, title and spinner arrays by name. The class has no members besides these constants and
 * is abstract, so it is never instantiated directly. Because the fields are compile-time
 * constants, Java copies their values into every class that reads them; changing a value here only
 * takes effect in callers after they are rebuilt.
 */
package app.res;

public abstract class ArrayIds {

  /**
   * The 65 constants cover every value from 2130903040 through 2130903104 exactly once, with no
   * gaps or duplicates; a new entry must not reuse one of these values.
   */
  public static final int bos_forex_bank_options = 2130903040;
  public static final int bos_forex_currency_options = 2130903041;

  /**
   * Declaration order does not follow value order: the market index array is 2130903081 while the
   * constituent array below is 2130903077, so never derive one id from a neighbour by adding an
   * offset.
   */
  public static final int com_talrotia_market_index_array = 2130903081;

  public static final int com_talrotia_market_constituent_array = 2130903077;

  public static final int com_talrotia_market_sector_array = 2130903086;

  public static final int com_talrotia_market_industry_array = 2130903082;

  public static final int com_talrotia_market_rank_array = 2130903083;
  public static final int com_talrotia_market_capflow_filter_array = 2130903076;

  public static final int com_talrotia_market_rank_title_array = 2130903085;
  public static final int com_talrotia_market_rank_makcap_title_array = 2130903084;
  /**
   * The two connect tab-title arrays are one apart in value but in the opposite order to their
   * declaration, sh_sz at 2130903066 and hk at 2130903065.
   */
  public static final int com_talrotia_connect_tab_title_sh_sz_connect_array = 2130903066;
  public static final int com_talrotia_connect_tab_title_hk_connect_array = 2130903065;
  public static final int com_talrotia_connect_quota_array = 2130903064;

  public static final int com_talrotia_market_analysis = 2130903075;
  /**
   * The no_ashare watchlist spinner, 2130903103, is one above the plain spinner at 2130903102;
   * they are separate resources.
   */
  public static final int com_talrotia_watchlist_spinner_no_ashare = 2130903103;
  public static final int com_talrotia_watchlist_spinner = 2130903102;
  public static final int com_talrotia_warrant_qty = 2130903098;
  public static final int com_talrotia_warrant_moneyness = 2130903097;
  public static final int com_talrotia_warrant_titles = 2130903100;
  public static final int com_talrotia_warrant_range = 2130903099;
  public static final int com_talrotia_velbenix_stock_array = 2130903056;
  public static final int com_talrotia_future_mth_number = 2130903072;

  public static final int com_talrotia_companyinfo_ashare = 2130903059;
  public static final int com_talrotia_companyinfo_us = 2130903063;
  public static final int com_talrotia_companyinfo_hk = 2130903060;
  public static final int com_talrotia_companyinfo_ipo = 2130903062;
  public static final int com_talrotia_companyinfo_hk_etf = 2130903061;
  public static final int com_talrotia_quote_relative_news_array = 2130903095;

  public static final int com_talrotia_ashare_constituent_array = 2130903042;
  public static final int com_talrotia_ashare_rank_title_array = 2130903045;
  public static final int com_talrotia_marketus_rank_array = 2130903090;
  public static final int com_talrotia_marketus_rank_title_array = 2130903091;
  public static final int com_talrotia_marketus_chinastocks_array = 2130903087;
  public static final int com_talrotia_marketus_constituent_array = 2130903088;
  public static final int com_talrotia_marketus_hotstocks_array = 2130903089;
  public static final int com_talrotia_marketus_sector_array = 2130903092;
  public static final int com_talrotia_dashboard_us_rank_title_array = 2130903071;
  public static final int com_talrotia_calendar_dividend_array = 2130903051;
  /**
   * The IPO calendar array and its mq variant are consecutive, 2130903048 and 2130903049, while
   * the eIPO array below is a separate id, 2130903052.
   */
  public static final int com_talrotia_calendar_IPO_array = 2130903048;
  public static final int com_talrotia_calendar_IPO_array_mq = 2130903049;
  public static final int com_talrotia_calendar_consol_split_array = 2130903050;
  public static final int com_talrotia_calendar_rights_issue_array = 2130903053;

  public static final int com_talrotia_calendar_eIPO_array = 2130903052;
  public static final int com_talrotia_velbenix_participant_array = 2130903054;
  public static final int com_talrotia_velbenix_spinner_array = 2130903055;
  public static final int com_talrotia_velbenix_summary_spinner = 2130903057;
  public static final int com_talrotia_change_holding_chart_item = 2130903058;
  public static final int com_talrotia_ashare_risk_array = 2130903046;
  public static final int com_talrotia_ashare_industry_array = 2130903044;
  public static final int com_talrotia_ashare_education_array = 2130903043;
  /**
   * This id is the highest shown, one above the last talrotia watchlist entry.
   */
  public static final int exo_controls_playback_speeds = 2130903104;

  /**
   * The future record-month and month-number arrays are different ids, 2130903073 and 2130903072,
   * and are not interchangeable.
   */
  public static final int com_talrotia_future_record_month = 2130903073;

  public static final int com_talrotia_dashboard_raldelia_southbound_ranking_array = 2130903070;
  public static final int com_talrotia_login_server_options = 2130903074;

  public static final int com_talrotia_dashboard_hk_menu = 2130903067;
  public static final int com_talrotia_dashboard_hk_shortcut = 2130903068;

  public static final int com_talrotia_dashboard_piechar_label = 2130903069;

  public static final int com_talrotia_market_etf_lip = 2130903078;
  public static final int com_talrotia_market_etflip_array = 2130903079;

  public static final int com_talrotia_market_forex_array = 2130903080;

  public static final int com_talrotia_warrant_g_ratio = 2130903096;
  public static final int com_talrotia_warrant_to_strike = 2130903101;

  public static final int com_talrotia_broker_array = 2130903047;

  /**
   * The short news array, 2130903094, is one above the full one, 2130903093.
   */
  public static final int com_talrotia_news_talrotia_news_array = 2130903093;
  public static final int com_talrotia_news_talrotia_news_array_short = 2130903094;

}
