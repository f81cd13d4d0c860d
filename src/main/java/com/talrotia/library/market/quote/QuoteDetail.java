/*
 * Holds one security quote's details as plain strings plus a few model objects, filled through
 * setters and read back through getters with no parsing or checking. Most accessors map one-to-one
 * onto a same-named field. A few pairs store into a differently named field: setChangeRate and
 * getChangeRate use changeRate2, setPrevClose and getPrevClose use changeRate, setLowRaw and
 * getLowRaw use lowText, and setYield and getYield use yieldValue. The loaded and hasDetail flags
 * start false and change only through their setters. mergeRatingInfo is the only method that
 * combines incoming data with what is held instead of overwriting it.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import app.model.HighLowRange;
import app.model.LabelPair;
import app.model.PriceMetrics;

public class QuoteDetail {
	
	private String symbol;
	private String codeName;
	/**
	 * 简称  名称
	 */
	private String name;
	/**
	 * 全称 名称
	 */
	private String fullName;
	private String localeText;
	/**
	 * 市场简称
	 */
	private String market;
	/**
	 * 市场状态
	 */
	private String status;
	/**
	 * 市场状态
	 */
	private String statusText;
	/**
	 * 交易所
	 */
	private String exchange;
	/**
	 * 原始时间
	 */
	private String dateRaw;
	/**
	 * 时间
	 */
	private String dateText;
	/**
	 * 成交量 
	 */
	private String volume;
	/**
	 * 成交额
	 */
	private String turnover;
	/**
	 * 总市值
	 */
	private String marketCap;
	/**
	 * rawprice 原始现价 当前价格
	 */
	private String rawPrice;
	/**
	 * Kept apart from rawPrice; each has its own getter and setter, and neither is derived from
	 * the other.
	 */
	private String lastPrice;
	/**
	 * 每股盈利（近四季）
	 */
	private String eps;
	/**
	 * 股息
	 */
	private String dividend;
	/**
	 * 发放日
	 */
	private String dueDate;
	/**
	 * 市盈率（TTM）
	 */
	private String peRatio;
	/**
	 * 市账率（MRQ）
	 */
	private String pbRatio;
	/**
	 * 委买价
	 */
	private String bid;
	/**
	 * 委买量
	 */
	private String bidSize;
	/**
	 * 委卖价
	 */
	private String ask;
	/**
	 * 委卖量
	 */
	private String askSize;
	/**
	 * 日最高价
	 */
	private String high;
	/**
	 * 日最低价
	 */
	private String low;
	/**
	 * 52周最高价
	 */
	private String high52w;
	/**
	 * 52周最低价
	 */
	private String low52w;
	private String highText;
	/**
	 * Written by setLowRaw and returned by getLowRaw; no accessor named after lowText exists in
	 * this class.
	 */
	private String lowText;
	/**
	 * 昨日收盘价
	 */
	private String changeRate;
	/**
	 * 开盘价
	 */
	private String openPrice;
	/**
	 * 涨跌
	 */
	private String change;
	/**
	 * 涨跌
	 */
	private String changeText;
	/**
	 * 涨跌
	 */
	private String changeRate2;
	/**
	 * 每手股数
	 */
	private String lotSize;
	/**
	 * 分红收益
	 */
	private String yieldValue;
	/**
	 * 日期 时间 年月日
	 */
	private String updateTime;
	/**
	 * 日振幅最高
	 */
	private String dayHigh;
	/**
	 * 日振幅最低
	 */
	private String dayLow;
	/**
	 * 平均成交量
	 */
	private String avgVolume;
	/**
	 * 平均成交价
	 */
	private String avgPrice;
	/**
	 * 每股账面净值
	 */
	private String nav;
	/**
	 * 每股账面净值
	 */
	private String navText;
	/**
	 *     净资产
	 */
	private String netAsset;
	/**
	 *     净资产
	 */
	private String netAssetText;
	/**
	 *  股息率
	 */
	private String dividendYield;
	/**
	 *  股息率text
	 */
	private String dividendText;
	/**
	 *  股息率text
	 */
	private String yieldText;
	private String closeText;
	/**
	 *  β系数
	 */
	private String beta;
	/**
	 *  流通股数
	 */
	private String shares;
	/**
	 *  时间戳
	 */
	private String timeStamp;
	private String range;
	/**
	 * A raw List with no element type, so nothing here limits what it holds; setItems keeps the
	 * caller's list itself and getItems hands back that same reference, so a change made through
	 * either side shows in both.
	 */
	private List items;
	/**
	 *  判断是否解析完成
	 */
	private boolean loaded = false;
	/**
	 * Like loaded, it defaults to false and changes only through setHasDetail; nothing here
	 * derives it from the field values.
	 */
	private boolean hasDetail = false;
	private String preMarket;
	private String postMarket;
	private String tradeTime;
	private String quoteType;
	private PriceMetrics news;
	/**
	 * 评级字段对象
	 */
	private LabelPair ratingInfo;
	private HighLowRange chart;
	/**
	 * 分析师目标价
	 */
	private String target;
	/**
	 * 区域
	 */
	private String region;
	private String ticker;
	/**
	 * 行业
	 */
	private String industry;
	/**
	 * 行业
	 */
	private String sector;
	/**
	 * 简介
	 */
	private String summary;
	private String rating;
	/**
	 * 货币
	 */
	private String currency;

	/**
	 * Returns changeRate2, the value stored by setChangeRate, not the changeRate field.
	 */
	public String getChangeRate() {
		return changeRate2;
	}

	public void setAvgVolume(final String avgVolume) {
		this.avgVolume = avgVolume;
	}

	public void setAvgPrice(final String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getAskSize() {
		return askSize;
	}

	public void setNetAssetText(final String netAssetText) {
		this.netAssetText = netAssetText;
	}

	public void setDayLow(final String dayLow) {
		this.dayLow = dayLow;
	}

	public String getBidSize() {
		return bidSize;
	}

	public void setOpenPrice(final String openPrice) {
		this.openPrice = openPrice;
	}

	public void setLow(final String low) {
		this.low = low;
	}

	public String getRawPrice() {
		return rawPrice;
	}

	public void setMarket(final String market) {
		this.market = market;
	}

	public void setTradeTime(final String tradeTime) {
		this.tradeTime = tradeTime;
	}

	/**
	 * Returns the changeRate field, which only setPrevClose writes.
	 */
	public String getPrevClose() {
		return changeRate;
	}

	public void setCodeName(final String codeName) {
		this.codeName = codeName;
	}

	public void setRange(final String range) {
		this.range = range;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setNav(final String nav) {
		this.nav = nav;
	}

	public void setYield(final String yieldValue) {
		this.yieldValue = yieldValue;
	}

	public String getTicker() {
		return ticker;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public void setNetAsset(final String netAsset) {
		this.netAsset = netAsset;
	}

	public String getRegion() {
		return region;
	}

	public void setMarketCap(final String marketCap) {
		this.marketCap = marketCap;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public void setBid(final String bid) {
		this.bid = bid;
	}

	public void setLocaleText(final String localeText) {
		this.localeText = localeText;
	}

	public String getExchange() {
		return exchange;
	}

	public void setStatusText(final String statusText) {
		this.statusText = statusText;
	}

	public void setDividend(final String dividend) {
		this.dividend = dividend;
	}

	public String getLow52w() {
		return low52w;
	}

	public void setDividendYield(final String dividendYield) {
		this.dividendYield = dividendYield;
	}

	public void setQuoteType(final String quoteType) {
		this.quoteType = quoteType;
	}

	public String getChange() {
		return change;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setNews(final PriceMetrics news) {
		this.news = news;
	}

	public String getChangeText() {
		return changeText;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	public void setRating(final String rating) {
		this.rating = rating;
	}

	public String getDateText() {
		return dateText;
	}

	public void setHigh52w(final String high52w) {
		this.high52w = high52w;
	}

	public void setTarget(final String target) {
		this.target = target;
	}

	public String getHigh() {
		return high;
	}

	public void setTimeStamp(final String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setEps(final String eps) {
		this.eps = eps;
	}

	public String getPeRatio() {
		return peRatio;
	}

	public void setAsk(final String ask) {
		this.ask = ask;
	}

	/**
	 * Copies only the non-blank parts of rating into this quote's rating, first creating an empty
	 * LabelPair if none is held, so repeated calls fill in parts without wiping earlier ones. A
	 * null rating still leaves an empty LabelPair behind. Example: with primary "Buy" and
	 * secondary "2.1" already held, a rating whose secondary is "1.8" and whose primary
	 * StringUtil.isBlank flags leaves primary "Buy" and secondary "1.8".
	 */
	public void mergeRatingInfo(final LabelPair rating) {
		if (ratingInfo == null)
			ratingInfo = new LabelPair();

		if (rating != null) {
			if (!StringUtil.isBlank(rating.getSecondary()))
				ratingInfo.setSecondary(rating.getSecondary());

			if (!StringUtil.isBlank(rating.getPrimary()))
				ratingInfo.setPrimary(rating.getPrimary());
		}
	}

	public String getNavText() {
		return navText;
	}

	public void setBeta(final String beta) {
		this.beta = beta;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setFullName(final String fullName) {
		this.fullName = fullName;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setYieldText(final String yieldText) {
		this.yieldText = yieldText;
	}

	/**
	 * Returns the held object itself, so a caller editing it changes this quote's rating too; it
	 * is null before any mergeRatingInfo call.
	 */
	public LabelPair getRatingInfo() {
		return ratingInfo;
	}

	public void setDayHigh(final String dayHigh) {
		this.dayHigh = dayHigh;
	}

	public String getSector() {
		return sector;
	}

	public void setLotSize(final String lotSize) {
		this.lotSize = lotSize;
	}

	public String getIndustry() {
		return industry;
	}

	/**
	 * Stores into changeRate2, where getChangeRate reads it.
	 */
	public void setChangeRate(final String changeRate) {
		this.changeRate2 = changeRate;
	}

	public String getHighText() {
		return highText;
	}

	public void setAskSize(final String askSize) {
		this.askSize = askSize;
	}

	public List getItems() {
		return items;
	}

	public void setBidSize(final String bidSize) {
		this.bidSize = bidSize;
	}

	public String getSummary() {
		return summary;
	}

	public void setRawPrice(final String rawPrice) {
		this.rawPrice = rawPrice;
	}

	public String getVolume() {
		return volume;
	}

	/**
	 * The parameter is named changeRate, but the value goes to the changeRate field that
	 * getPrevClose returns, not to changeRate2.
	 */
	public void setPrevClose(final String changeRate) {
		this.changeRate = changeRate;
	}

	public String getPbRatio() {
		return pbRatio;
	}

	/**
	 * Returns lowText, the value stored by setLowRaw.
	 */
	public String getLowRaw() {
		return lowText;
	}

	public void setSymbol(final String symbol) {
		this.symbol = symbol;
	}

	public String getCloseText() {
		return closeText;
	}

	public String getDividendText() {
		return dividendText;
	}

	public void setTicker(final String ticker) {
		this.ticker = ticker;
	}

	public String getShares() {
		return shares;
	}

	public String getPreMarket() {
		return preMarket;
	}

	public void setRegion(final String region) {
		this.region = region;
	}

	public HighLowRange getChart() {
		return chart;
	}

	public String getDateRaw() {
		return dateRaw;
	}

	public void setLastPrice(final String lastPrice) {
		this.lastPrice = lastPrice;
	}

	public String getTurnover() {
		return turnover;
	}

	public String getPostMarket() {
		return postMarket;
	}

	public void setExchange(final String exchange) {
		this.exchange = exchange;
	}

	public String getAvgVolume() {
		return avgVolume;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setLow52w(final String low52w) {
		this.low52w = low52w;
	}

	public String getNetAssetText() {
		return netAssetText;
	}

	public String getDayLow() {
		return dayLow;
	}

	public void setChange(final String change) {
		this.change = change;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public String getLow() {
		return low;
	}

	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}

	public String getMarket() {
		return market;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setChangeText(final String changeText) {
		this.changeText = changeText;
	}

	public String getCodeName() {
		return codeName;
	}

	public String getRange() {
		return range;
	}

	public void setDateText(final String dateText) {
		this.dateText = dateText;
	}

	public String getNav() {
		return nav;
	}

	public String getYield() {
		return yieldValue;
	}

	public void setHigh(final String high) {
		this.high = high;
	}

	public String getStatus() {
		return status;
	}

	public String getNetAsset() {
		return netAsset;
	}

	public void setPeRatio(final String peRatio) {
		this.peRatio = peRatio;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public String getLocaleText() {
		return localeText;
	}

	public void setNavText(final String navText) {
		this.navText = navText;
	}

	public String getBid() {
		return bid;
	}

	public String getDividend() {
		return dividend;
	}

	public void setUpdateTime(final String updateTime) {
		this.updateTime = updateTime;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getQuoteType() {
		return quoteType;
	}

	public void setDueDate(final String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDividendYield() {
		return dividendYield;
	}

	public String getRating() {
		return rating;
	}

	public void setSector(final String sector) {
		this.sector = sector;
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	public void setIndustry(final String industry) {
		this.industry = industry;
	}

	public String getCurrency() {
		return currency;
	}

	public String getEps() {
		return eps;
	}

	public void setHighText(final String highText) {
		this.highText = highText;
	}

	public String getHigh52w() {
		return high52w;
	}

	/**
	 * Checks only for null, so an empty string gives false; it reads no field, so the instance's
	 * state plays no part.
	 */
	public boolean isNull(final String result) {
		if (result == null)
			return true;
		else
			return false;
	}

	/**
	 * Stores the given list as is, without copying; null is accepted, and getItems then returns
	 * null.
	 */
	public void setItems(final List items) {
		this.items = items;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public boolean isHasDetail() {
		return hasDetail;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public String getAsk() {
		return ask;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setVolume(final String volume) {
		this.volume = volume;
	}

	public String getBeta() {
		return beta;
	}

	public void setPbRatio(final String pbRatio) {
		this.pbRatio = pbRatio;
	}

	public void setLowRaw(final String lowText) {
		this.lowText = lowText;
	}

	public String getFullName() {
		return fullName;
	}

	public void setCloseText(final String closeText) {
		this.closeText = closeText;
	}

	public void setDividendText(final String dividendText) {
		this.dividendText = dividendText;
	}

	public String getYieldText() {
		return yieldText;
	}

	public void setShares(final String shares) {
		this.shares = shares;
	}

	public void setPreMarket(final String preMarket) {
		this.preMarket = preMarket;
	}

	public String getDayHigh() {
		return dayHigh;
	}

	public void setChart(final HighLowRange chart) {
		this.chart = chart;
	}

	public void setDateRaw(final String dateRaw) {
		this.dateRaw = dateRaw;
	}

	public String getLotSize() {
		return lotSize;
	}

	public void setTurnover(final String turnover) {
		this.turnover = turnover;
	}

	public void setPostMarket(final String postMarket) {
		this.postMarket = postMarket;
	}
}
