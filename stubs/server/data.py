# Data set of the stand-in server (stubs/server/server.py): a few instruments, news items, IPOs
# and the test user. Prices are not stored per day: each day's bars are computed from the base
# price below (see market.py), so every reply is worked out from this table.

# The one user the sign-in stand-in accepts. It is granted no module the product sells.
TEST_USER = {"loginName": "testuser", "password": "test1234", "uid": "T0001", "token": "stub-token-T0001"}

# market: HK, SH, SZ (A shares), US, FX (forex), FUT (HK futures)
# kind: stock, etf, lip (a leveraged or inverse product), warrant, cbbc, index, future, forex, crypto
# fields: code, market, kind, tc name, sc name, en name, base price, board lot, currency,
#         earnings per share, dividend per share, shares issued (millions), average daily volume
_ROWS = [
    ("1", "HK", "stock", "長和", "长和", "CKH HOLDINGS", 40.0, 500, "HKD", 4.6, 2.3, 3830, 8e6),
    ("700", "HK", "stock", "騰訊控股", "腾讯控股", "TENCENT", 380.0, 100, "HKD", 16.2, 3.4, 9400, 18e6),
    ("5", "HK", "stock", "滙豐控股", "汇丰控股", "HSBC HOLDINGS", 66.0, 400, "HKD", 7.8, 4.5, 18200, 22e6),
    ("939", "HK", "stock", "建設銀行", "建设银行", "CCB", 5.6, 1000, "HKD", 1.3, 0.4, 240400, 210e6),
    ("1299", "HK", "stock", "友邦保險", "友邦保险", "AIA", 62.0, 200, "HKD", 2.9, 1.6, 11300, 25e6),
    ("9988", "HK", "stock", "阿里巴巴－Ｗ", "阿里巴巴－Ｗ", "BABA-W", 82.0, 100, "HKD", 6.1, 0.8, 19400, 40e6),
    ("3690", "HK", "stock", "美團－Ｗ", "美团－Ｗ", "MEITUAN-W", 118.0, 100, "HKD", 4.4, 0.0, 6200, 30e6),
    ("80700", "HK", "stock", "騰訊控股－Ｒ", "腾讯控股－Ｒ", "TENCENT-R", 350.0, 100, "CNY", 14.9, 3.1, 9400, 0.4e6),
    ("823", "HK", "stock", "領展房產基金", "领展房产基金", "LINK REIT", 36.0, 100, "HKD", 2.6, 2.9, 2550, 12e6),
    ("82822", "HK", "etf", "南方富時中國A50－Ｒ", "南方富时中国A50－Ｒ", "CSOP A50 ETF-R", 11.6, 200, "CNY", 0.9, 0.3, 1100, 1e6),
    ("83188", "HK", "etf", "華夏滬深三百－Ｒ", "华夏沪深三百－Ｒ", "CAM CSI300-R", 3.8, 200, "CNY", 0.3, 0.1, 3400, 0.5e6),
    ("2800", "HK", "etf", "盈富基金", "盈富基金", "TRACKER FUND", 18.2, 500, "HKD", 1.6, 0.6, 9800, 90e6),
    # the other five ETFs of the dashboard's ETF block (RemoteConfig dashboard_etf_code)
    ("3188", "HK", "etf", "華夏滬深三百", "华夏沪深三百", "CAM CSI300", 4.1, 200, "HKD", 0.3, 0.1, 3400, 12e6),
    ("2822", "HK", "etf", "南方富時中國A50", "南方富时中国A50", "CSOP A50 ETF", 12.5, 200, "HKD", 1.0, 0.3, 1100, 15e6),
    ("3032", "HK", "etf", "恒生科技ETF", "恒生科技ETF", "HANG SENG TECH ETF", 3.6, 1000, "HKD", 0.1, 0.0, 2600, 25e6),
    ("3033", "HK", "etf", "南方恒生科技", "南方恒生科技", "CSOP HS TECH", 3.7, 200, "HKD", 0.1, 0.0, 8900, 180e6),
    ("2840", "HK", "etf", "SPDR金ETF", "SPDR金ETF", "SPDR GOLD TRUST", 1650.0, 10, "USD", 0.0, 0.0, 300, 5e3),
    # leveraged (FL) and inverse (FI) products: the dashboard's L&I tab and list (sort category 16)
    ("7200", "HK", "lip", "FL二南方恒指", "FL二南方恒指", "FL2 CSOP HSI", 6.2, 200, "HKD", 0, 0, 700, 60e6),
    ("7300", "HK", "lip", "FI南方恒指", "FI南方恒指", "FI CSOP HSI", 4.3, 200, "HKD", 0, 0, 500, 40e6),
    ("7500", "HK", "lip", "FI二南方恒指", "FI二南方恒指", "FI2 CSOP HSI", 2.9, 200, "HKD", 0, 0, 900, 80e6),
    ("7226", "HK", "lip", "FL二南方恒科", "FL二南方恒科", "FL2 CSOP HSTECH", 4.1, 200, "HKD", 0, 0, 800, 70e6),
    ("7552", "HK", "lip", "FI二南方恒科", "FI二南方恒科", "FI2 CSOP HSTECH", 5.8, 200, "HKD", 0, 0, 1200, 150e6),
    ("7288", "HK", "lip", "FL二南方國指", "FL二南方国指", "FL2 CSOP HSCEI", 5.0, 200, "HKD", 0, 0, 300, 20e6),
    ("SH.600000", "SH", "stock", "浦發銀行", "浦发银行", "SPD BANK", 7.4, 100, "CNY", 1.2, 0.4, 29350, 35e6),
    ("SH.601939", "SH", "stock", "建設銀行", "建设银行", "CCB", 7.2, 100, "CNY", 1.0, 0.4, 9594, 60e6),
    ("SH.600519", "SH", "stock", "貴州茅台", "贵州茅台", "KWEICHOW MOUTAI", 1650.0, 100, "CNY", 59.5, 30.9, 1256, 3e6),
    ("SZ.000001", "SZ", "stock", "平安銀行", "平安银行", "PING AN BANK", 10.8, 100, "CNY", 2.3, 0.7, 19406, 80e6),
    ("SZ.000858", "SZ", "stock", "五糧液", "五粮液", "WULIANGYE", 142.0, 100, "CNY", 7.8, 4.7, 3881, 15e6),
    ("US.AAPL", "US", "stock", "蘋果", "苹果", "APPLE INC", 190.0, 1, "USD", 6.4, 0.96, 15400, 55e6),
    ("US.MSFT", "US", "stock", "微軟", "微软", "MICROSOFT CORP", 410.0, 1, "USD", 11.8, 3.0, 7430, 20e6),
    ("US.TSLA", "US", "stock", "特斯拉", "特斯拉", "TESLA INC", 210.0, 1, "USD", 3.1, 0.0, 3190, 90e6),
    ("US.BABA", "US", "stock", "阿里巴巴", "阿里巴巴", "ALIBABA GROUP", 84.0, 1, "USD", 6.6, 1.0, 2430, 15e6),
    ("US.JPM", "US", "stock", "摩根大通", "摩根大通", "JPMORGAN CHASE", 195.0, 1, "USD", 16.2, 4.2, 2870, 9e6),
    ("US.JNJ", "US", "stock", "強生", "强生", "JOHNSON AND JOHNSON", 155.0, 1, "USD", 6.0, 4.8, 2410, 7e6),
    ("US.XOM", "US", "stock", "埃克森美孚", "埃克森美孚", "EXXON MOBIL", 112.0, 1, "USD", 8.9, 3.8, 3960, 16e6),
    ("US.CAT", "US", "stock", "卡特彼勒", "卡特彼勒", "CATERPILLAR", 330.0, 1, "USD", 20.1, 5.2, 490, 3e6),
    ("US.SPY", "US", "etf", "SPDR標普500", "SPDR标普500", "SPDR S&P 500 ETF", 510.0, 1, "USD", 0.0, 6.5, 900, 70e6),
    ("12345", "HK", "warrant", "騰訊摩通六甲購Ａ", "腾讯摩通六甲购Ａ", "TENCENT JP@EC2506A", 0.215, 5000, "HKD", 0, 0, 80, 20e6),
    ("23456", "HK", "warrant", "騰訊瑞銀六甲沽Ａ", "腾讯瑞银六甲沽Ａ", "TENCENT UB@EP2506A", 0.182, 5000, "HKD", 0, 0, 60, 15e6),
    ("54321", "HK", "cbbc", "騰訊法興六乙牛Ｃ", "腾讯法兴六乙牛Ｃ", "TENCENT SG@EC2506C", 0.260, 10000, "HKD", 0, 0, 100, 30e6),
    ("65432", "HK", "cbbc", "騰訊瑞銀六乙熊Ｄ", "腾讯瑞银六乙熊Ｄ", "TENCENT UB@EP2506D", 0.240, 10000, "HKD", 0, 0, 100, 25e6),
    ("56789", "HK", "cbbc", "恒指法興六乙牛Ｒ", "恒指法兴六乙牛Ｒ", "HSI SG@EC2506B", 0.330, 10000, "HKD", 0, 0, 200, 90e6),
    ("67890", "HK", "cbbc", "恒指瑞銀六乙熊Ｓ", "恒指瑞银六乙熊Ｓ", "HSI UB@EP2506B", 0.295, 10000, "HKD", 0, 0, 200, 70e6),
    ("13579", "HK", "warrant", "恒指摩通六甲購Ｂ", "恒指摩通六甲购Ｂ", "HSI JP@EC2506C", 0.410, 10000, "HKD", 0, 0, 150, 40e6),
    ("24680", "HK", "warrant", "恒指瑞銀六甲沽Ｂ", "恒指瑞银六甲沽Ｂ", "HSI UB@EP2506C", 0.365, 10000, "HKD", 0, 0, 150, 35e6),
    # inline warrants (list 8 kind 7, field 16 WAR_INL): their strikes are in WARRANT_TERMS
    ("47001", "HK", "warrant", "恒指法興六甲界Ａ", "恒指法兴六甲界Ａ", "HSI SG@IL2506A", 0.650, 10000, "HKD", 0, 0, 100, 12e6),
    ("47002", "HK", "warrant", "恒指摩通六甲界Ｂ", "恒指摩通六甲界Ｂ", "HSI JP@IL2506B", 0.420, 10000, "HKD", 0, 0, 100, 9e6),
    ("47003", "HK", "warrant", "恒指瑞銀六甲界Ｃ", "恒指瑞银六甲界Ｃ", "HSI UB@IL2506C", 0.290, 10000, "HKD", 0, 0, 100, 6e6),
    ("47004", "HK", "warrant", "騰訊摩通六甲界Ｄ", "腾讯摩通六甲界Ｄ", "TENCENT JP@IL2506D", 0.560, 10000, "HKD", 0, 0, 100, 8e6),
    ("HSIS.HSI", "HK", "index", "恒生指數", "恒生指数", "HANG SENG INDEX", 17500.0, 0, "HKD", 0, 0, 0, 2.4e9),
    ("HSIS.CEI", "HK", "index", "國企指數", "国企指数", "HS CHINA ENT", 6100.0, 0, "HKD", 0, 0, 0, 1.1e9),
    ("HSIS.TEH", "HK", "index", "恒生科技指數", "恒生科技指数", "HS TECH INDEX", 3700.0, 0, "HKD", 0, 0, 0, 0.9e9),
    ("HSIS.AOI", "HK", "index", "恒生綜合指數", "恒生综合指数", "HS COMPOSITE", 2600.0, 0, "HKD", 0, 0, 0, 9.5e9),
    ("MSCI.HK", "HK", "index", "MSCI香港指數", "MSCI香港指数", "MSCI HONG KONG", 11200.0, 0, "HKD", 0, 0, 0, 0.6e9),
    ("MSCI.CN", "HK", "index", "MSCI中國指數", "MSCI中国指数", "MSCI CHINA", 58.0, 0, "HKD", 0, 0, 0, 0.8e9),
    ("CSI.000001", "SH", "index", "上證指數", "上证指数", "SSE COMPOSITE", 3050.0, 0, "CNY", 0, 0, 0, 3.3e10),
    ("CSI.000300", "SH", "index", "滬深300", "沪深300", "CSI 300", 3550.0, 0, "CNY", 0, 0, 0, 1.2e10),
    ("SZSE.399001", "SZ", "index", "深證成指", "深证成指", "SZSE COMPONENT", 9400.0, 0, "CNY", 0, 0, 0, 4.1e10),
    ("US.DJI30", "US", "index", "道瓊斯工業平均指數", "道琼斯工业平均指数", "DOW JONES", 38900.0, 0, "USD", 0, 0, 0, 3.1e8),
    ("US.SPI500", "US", "index", "標普500指數", "标普500指数", "S&P 500", 5150.0, 0, "USD", 0, 0, 0, 2.2e9),
    ("US.NDI3K", "US", "index", "納斯達克綜合指數", "纳斯达克综合指数", "NASDAQ COMPOSITE", 16200.0, 0, "USD", 0, 0, 0, 4.5e9),
    ("HSI1", "FUT", "future", "恒指期貨", "恒指期货", "HSI FUTURES", 17480.0, 1, "HKD", 0, 0, 0, 120e3),
    ("HSI2", "FUT", "future", "恒指期貨", "恒指期货", "HSI FUTURES", 17460.0, 1, "HKD", 0, 0, 0, 30e3),
    ("HHI1", "FUT", "future", "國指期貨", "国指期货", "HSCEI FUTURES", 6090.0, 1, "HKD", 0, 0, 0, 80e3),
    ("HHI2", "FUT", "future", "國指期貨", "国指期货", "HSCEI FUTURES", 6080.0, 1, "HKD", 0, 0, 0, 20e3),
    ("MHI1", "FUT", "future", "小型恒指", "小型恒指", "MINI HSI FUTURES", 17480.0, 1, "HKD", 0, 0, 0, 60e3),
    ("FX_USDHKD", "FX", "forex", "美元/港元", "美元/港元", "USD/HKD", 7.8150, 0, "HKD", 0, 0, 0, 0),
    ("FX_EURUSD", "FX", "forex", "歐元/美元", "欧元/美元", "EUR/USD", 1.0850, 0, "USD", 0, 0, 0, 0),
    ("FX_GBPUSD", "FX", "forex", "英鎊/美元", "英镑/美元", "GBP/USD", 1.2650, 0, "USD", 0, 0, 0, 0),
    ("FX_USDJPY", "FX", "forex", "美元/日圓", "美元/日圆", "USD/JPY", 151.20, 0, "JPY", 0, 0, 0, 0),
    ("FX_USDCNY", "FX", "forex", "美元/人民幣", "美元/人民币", "USD/CNY", 7.2300, 0, "CNY", 0, 0, 0, 0),
    ("FX_XAUUSD", "FX", "forex", "黃金/美元", "黄金/美元", "GOLD/USD", 2330.0, 0, "USD", 0, 0, 0, 0),
    ("FX_XBTXUD", "FX", "crypto", "比特幣", "比特币", "BITCOIN", 62000.0, 0, "USD", 0, 0, 0, 0),
]

KEYS = ("code", "market", "kind", "tc", "sc", "en", "base", "lot", "currency", "eps", "dps", "shares", "vol")
INSTRUMENTS = {r[0]: dict(zip(KEYS, r)) for r in _ROWS}

# Industry of each stock (used by the industry sort and the company pages).
INDUSTRY = {"700": "SEC.9", "9988": "SEC.9", "3690": "SEC.9", "5": "SEC.2", "939": "SEC.2",
            "1299": "SEC.2", "SH.600000": "SEC.102", "SH.601939": "SEC.102", "SZ.000001": "SEC.202", "SH.600519": "SEC.105",
            "SZ.000858": "SEC.205", "US.AAPL": "SEC.3", "US.MSFT": "SEC.3", "US.TSLA": "SEC.7",
            "US.BABA": "SEC.7", "US.JPM": "SEC.4", "US.JNJ": "SEC.5", "US.XOM": "SEC.6", "US.CAT": "SEC.8"}

# Industry names: code -> (TC, SC, EN).
INDUSTRY_NAMES = {"SEC.2": ("金融業", "金融业", "Financials"), "SEC.4": ("能源業", "能源业", "Energy"),
                  "SEC.5": ("必需性消費", "必需性消费", "Consumer Staples"),
                  "SEC.6": ("非必需性消費", "非必需性消费", "Consumer Discretionary"),
                  "SEC.7": ("醫療保健業", "医疗保健业", "Healthcare"), "SEC.9": ("資訊科技業", "资讯科技业", "Information Technology")}
# SH (SEC.1xx) and SZ (SEC.2xx) industries have codes of their own, named as the HK industry of the
# same number: the A-share industry page keeps one figure a code for both markets' lists.
INDUSTRY_NAMES.update({"SEC.%d%02d" % (m, int(s[4:])): INDUSTRY_NAMES[s] for m in (1, 2) for s in ("SEC.2", "SEC.5")})

# US industries (the US market's sector tabs SEC.3 to SEC.8): code -> (TC, SC, EN).
US_INDUSTRY_NAMES = {"SEC.3": ("科技", "科技", "Technology"), "SEC.4": ("金融", "金融", "Finance"),
                     "SEC.5": ("醫療保健", "医疗保健", "Health care"), "SEC.6": ("能源", "能源", "Energy"),
                     "SEC.7": ("消費", "消费", "Consumer"), "SEC.8": ("工業", "工业", "Industrials")}

# Exchange of each US stock and ETF (field 451).
US_EXCHANGE = {"US.AAPL": "NASDAQ", "US.MSFT": "NASDAQ", "US.TSLA": "NASDAQ", "US.BABA": "NYSE", "US.SPY": "ARCA",
               "US.JPM": "NYSE", "US.JNJ": "NYSE", "US.XOM": "NYSE", "US.CAT": "NYSE"}

# US groups of the US sort (categories SyriMexFragment asks for): SEC.1 China ADRs, SEC.2 China concept stocks,
# SEC.9 hot stocks.
US_GROUPS = {"SEC.1": ["US.BABA"], "SEC.2": ["US.BABA"], "SEC.9": ["US.AAPL", "US.MSFT", "US.TSLA", "US.BABA"]}

# Stock Connect eligibility: C buy and sell, E sell only; field 319 (an A share northbound, an HK
# stock southbound via Shanghai), 437 (an HK stock southbound via Shenzhen).
CONNECT = {"700": "C", "5": "C", "939": "C", "1299": "C", "9988": "C", "3690": "C", "2800": "E",
           "SH.600000": "C", "SH.601939": "C", "SH.600519": "C", "SZ.000001": "C", "SZ.000858": "E"}

# Dual listings: H share -> its A share, HK stock -> its ADR.
AH = {"939": "SH.601939"}
ADR = {"9988": "US.BABA"}
ADR_SHARES = {"9988": 8}   # HK shares an ADR stands for
# Dual counters (DCM): a stock's HKD counter -> its RMB counter.
DCM = {"700": "80700"}
# Dual tranche dual counters (DTDC, list 40): an ETF's HKD counter -> its RMB counter.
DTDC = {"2822": "82822", "3188": "83188"}
# REITs (sort category 15).
REITS = ["823"]
UNCHANGED = ["823", "HSIS.CEI"]   # codes whose price has not moved (a suspended stock, an index on a flat day): each day closes at its base, change 0

# List 39: an after-hours (T+1) product -> the day product (as future_json2 names it) that it continues; the app
# shows the first's contracts as "Night" ones under the second's name and chart. MHI is no session of HSI; the
# data set quotes no after-hours product (HSIT stands for HSI's), and the futures pages wait for a list.
FUTURE_MAIN = {"HSIT": "HSI"}

# ETF asset classes: code -> (class key, EN, SC, TC).
ETF_CLASS = {"2800": ("EQ", "Equity", "股票", "股票"), "3188": ("EQ", "Equity", "股票", "股票"),
             "82822": ("EQ", "Equity", "股票", "股票"), "83188": ("EQ", "Equity", "股票", "股票"),
             "2822": ("EQ", "Equity", "股票", "股票"), "3032": ("EQ", "Equity", "股票", "股票"),
             "3033": ("EQ", "Equity", "股票", "股票"), "2840": ("CM", "Commodity", "商品", "商品")}

# Warrant and CBBC issuers (the word before "@" in the English names): id -> (TC, SC, EN).
ISSUERS = {"JP": ("摩通", "摩通", "JP"), "UB": ("瑞銀", "瑞银", "UB"), "SG": ("法興", "法兴", "SG")}

# Warrants and CBBCs by underlying (sort category = the underlying's code).
UNDERLYING = {"12345": "700", "23456": "700", "54321": "700", "65432": "700", "56789": "HSIS.HSI", "67890": "HSIS.HSI",
              "13579": "HSIS.HSI", "24680": "HSIS.HSI", "47001": "HSIS.HSI", "47002": "HSIS.HSI", "47003": "HSIS.HSI", "47004": "700"}

# Warrant and CBBC terms: code -> (strike (None: a CBBC's is its call level, field 28; a pair: an inline warrant's lower
# and upper strike, as shares of the underlying's price), entitlement ratio (units to one share or index point), trading
# days from today to the last trading day). The underlying lies inside 47001's range, 3% below 47002's and 10% above 47003's.
WARRANT_TERMS = {"12345": (420.0, 100, 120), "23456": (340.0, 100, 95), "54321": (None, 100, 150), "65432": (None, 100, 130),
                 "56789": (None, 3000, 60), "67890": (None, 3000, 45), "13579": (19000.0, 2000, 80), "24680": (16000.0, 2000, 70),
                 "47001": ((0.96, 1.04), 1, 60), "47002": ((1.03, 1.12), 1, 100), "47003": ((0.8, 0.9), 1, 140),
                 "47004": ((0.92, 1.06), 1, 80)}

# The index each futures contract follows.
FUTURES_INDEX = {"HSI1": "HSIS.HSI", "HSI2": "HSIS.HSI", "HHI1": "HSIS.CEI", "HHI2": "HSIS.CEI", "MHI1": "HSIS.HSI"}

# Index constituents (sort category = the index code).
CONSTITUENTS = {"HSIS.HSI": ["700", "5", "939", "1299", "9988", "3690"], "HSIS.CEI": ["700", "939", "9988", "3690"],
                "HSIS.TEH": ["700", "9988", "3690"],
                "CSI.000300": ["SH.600000", "SH.600519", "SZ.000001", "SZ.000858"],
                "CSI.000010": ["SH.600000", "SH.601939", "SH.600519"], "CSI.000002": ["SH.600000", "SH.601939", "SH.600519"],
                "SZSE.399001": ["SZ.000001", "SZ.000858"], "SZSE.399004": ["SZ.000001", "SZ.000858"],
                "CSI.000009": [], "SZSE.399015": [],   # none of the data set's stocks
                "US.DJI30": ["US.AAPL", "US.MSFT"], "US.NDI3K": ["US.AAPL", "US.MSFT", "US.TSLA"],
                "US.SPI500": ["US.AAPL", "US.MSFT", "US.TSLA", "US.JPM", "US.JNJ", "US.XOM", "US.CAT"]}

# News items: (id, days ago, hh:mm, related code, tc, sc, en headline)
NEWS = [
    (90001, 0, "09:05", "700", "騰訊季度收入增長", "腾讯季度收入增长", "Tencent quarterly revenue grows"),
    (90002, 0, "10:30", "5", "滙豐宣佈回購", "汇丰宣布回购", "HSBC announces buyback"),
    (90003, 1, "15:45", "HSIS.HSI", "恒指收市上升", "恒指收市上升", "Hang Seng Index closes higher"),
    (90004, 1, "08:20", "US.AAPL", "蘋果發佈新產品", "苹果发布新产品", "Apple launches new products"),
    (90005, 2, "11:10", "SH.600519", "茅台派發股息", "茅台派发股息", "Moutai pays dividend"),
    (90006, 3, "16:30", "FX_USDHKD", "港元匯率穩定", "港元汇率稳定", "Hong Kong dollar steady"),
]
# Market talk (section RUMOURS): its stories by id, each under its column's title (tc, sc, en), the topic
# that the readers put before the headline and that picks the share page (NewsContentFragment.shareArticle)
RUMOURS = {90003: ("傳聞", "传闻", "Market talk"), 90006: ("魚缸博客", "鱼缸博客", "Fish tank blog")}

# US stock events (the quote's event banner): (code, days from today, hh:mm New York time, event
# type id, tc, sc, en event name, status)
US_EVENTS = [("US.AAPL", 3, "16:30", "1", "業績公佈", "业绩公布", "Earnings release", "AMC"),
             ("US.AAPL", -2, "00:00", "2", "除息日", "除息日", "Ex-dividend date", ""),
             ("US.MSFT", 5, "08:00", "1", "業績公佈", "业绩公布", "Earnings release", "BMO")]

# Broker reports: (id, days ago, hh:mm, code, firm (FIRMS), rating value (RATINGS, 1 buy .. 5 sell),
# target price, tc, sc, en headline)
BROKER_REPORTS = [
    (92001, 0, "07:50", "700", "F1", 1, 450.0, "示例融資唱好騰訊", "示例融资唱好腾讯", "Example Capital bullish on Tencent"),
    (92002, 1, "08:10", "5", "F2", 3, 68.0, "樣本證券維持滙豐持有", "样本证券维持汇丰持有", "Sample Securities holds HSBC"),
    (92003, 2, "17:30", "1299", "F3", 2, 75.0, "海港經紀上調友邦", "海港经纪上调友邦", "Harbour Brokers upgrades AIA"),
]
RATINGS = [("買入", "买入", "Buy"), ("增持", "增持", "Outperform"), ("持有", "持有", "Hold"),
           ("減持", "减持", "Underperform"), ("沽售", "沽售", "Sell")]

# Education centre videos: groups (tc, sc, en title) of YouTube videos (id, runtime, tc, sc, en title)
EDUCATION_VIDEOS = [
    (("股票入門", "股票入门", "Stock basics"), [("vid-basic-01", "05:12", "認識股票", "认识股票", "What is a stock"),
                                          ("vid-basic-02", "07:40", "看懂報價", "看懂报价", "Reading a quote")]),
    (("技術分析", "技术分析", "Technical analysis"), [("vid-ta-01", "09:05", "移動平均線", "移动平均线", "Moving averages")]),
]

# Commentary columns: column title, author, the author list's group (each tc, sc, en) and whether
# it is a forex column (the forex pages' pseudocategory _Z20.._).
COLUMNS = [
    (("市場縱橫", "市场纵横", "Market Watch"), ("陳大文", "陈大文", "Chan Tai Man"),
     ("港股評論", "港股评论", "HK Stocks"), False),
    (("科技前瞻", "科技前瞻", "Tech Outlook"), ("李小明", "李小明", "Lee Siu Ming"),
     ("港股評論", "港股评论", "HK Stocks"), False),
    (("匯市觀察", "汇市观察", "FX Watch"), ("黃美玲", "黄美玲", "Wong Mei Ling"),
     ("匯市評論", "汇市评论", "Forex"), True),
]
# Commentaries: (id, days ago, hh:mm, column index, related code, tc, sc, en headline)
COMMENTARY = [
    (91001, 0, "08:45", 0, "HSIS.HSI", "恒指料上落市", "恒指料上落市", "HSI set to range trade"),
    (91002, 0, "11:20", 1, "700", "騰訊估值仍吸引", "腾讯估值仍吸引", "Tencent still attractively valued"),
    (91003, 1, "09:15", 2, "FX_USDHKD", "港元拆息回落", "港元拆息回落", "HIBOR eases"),
    (91004, 2, "10:05", 0, "5", "銀行股息回報高", "银行股息回报高", "Banks offer high yields"),
    (91005, 3, "14:40", 2, "FX_USDHKD", "美元走勢轉強", "美元走势转强", "US dollar firms"),
]

# IPOs: (code, tc, sc, en, offer price, lot, days from today to listing, industry, status)
IPOS = [
    ("2501", "晨星科技", "晨星科技", "MORNINGSTAR TECH", "8.80", "500", 6, "SEC.9", "upcoming"),
    ("2502", "海港物流", "海港物流", "HARBOUR LOGISTICS", "3.20", "1000", 9, "SEC.6", "upcoming"),
    ("2503", "豐收食品", "丰收食品", "HARVEST FOODS", "2.40", "2000", 1, "SEC.5", "upcoming"),
    ("2488", "綠源能源", "绿源能源", "GREENSOURCE ENERGY", "5.50", "1000", -4, "SEC.4", "listed"),
    ("2479", "百川醫藥", "百川医药", "BAICHUAN PHARMA", "12.00", "200", -12, "SEC.7", "listed"),
    ("2466", "遠航汽車", "远航汽车", "VOYAGE AUTO", "15.60", "200", -200, "SEC.6", "listed"),
]

# IPO deals: offer shares and shares after listing (millions), first-day close (None before
# listing), sponsor and underwriter ids (FIRMS), cornerstone investors (id, name, HK$ millions).
IPO_DEALS = {
    "2501": (120, 480, None, ["F1"], ["F1", "F2"], [("C1", "Example Fund", 150.0)]),
    "2502": (200, 800, None, ["F2"], ["F2", "F3"], []),
    "2503": (250, 1000, None, ["F3"], ["F3"], []),
    "2488": (150, 600, 6.05, ["F1"], ["F1", "F3"], [("C2", "Harbour Capital", 120.0), ("C3", "Sample Holdings", 60.0)]),
    "2479": (80, 320, 11.10, ["F2"], ["F2"], [("C1", "Example Fund", 200.0)]),
    "2466": (100, 400, 18.20, ["F1"], ["F1", "F2", "F3"], [("C3", "Sample Holdings", 90.0)]),
}
# Sponsors and underwriters: id -> (en, tc, sc)
FIRMS = {"F1": ("Example Capital", "示例融資", "示例融资"), "F2": ("Sample Securities", "樣本證券", "样本证券"),
         "F3": ("Harbour Brokers", "海港經紀", "海港经纪")}

# Corporate actions: (code, kind, ratio, days from today to the ex-date); kind consolidation,
# split or rights ("n:m" old:new shares; rights: rights shares per n held @ price).
CORP_ACTIONS = [("939", "split", "1:2", 12), ("9988", "consolidation", "10:1", -20),
                ("5", "rights", "1:5@50.00", 8), ("3690", "rights", "2:10@95.00", -15)]

# Brokers / clearing participants: (participant id, clearing id, English name, Chinese name).
PARTICIPANTS = [("B001", "C00019", "EXAMPLE SECURITIES", "示例證券"), ("B002", "C00039", "SAMPLE BROKERAGE", "樣本經紀"),
                 ("B003", "C00100", "HARBOUR CUSTODIAN", "海港託管"), ("B004", "A00003", "CENTRAL NOMINEES", "中央代理人")]

# Banks for the trade pages (BankRepository).
BANKS = [("BK01", "Example Bank", "示例銀行", "示例银行"), ("BK02", "Sample Securities", "樣本證券", "样本证券")]
# Brokers the grey market's dealers trade through (IpoGreyMarketAdapter): in the bank file only, quoting no lists.
BROKERS = [("bsmrt1", "Bright Smart Securities", "耀才證券", "耀才证券"), ("phill1", "Phillip Securities", "輝立證券", "辉立证券")]
# Each bank's texts in Banks.json (Eng, Tc, Sc; {bank} is the bank's name): the disclaimer shown before the app
# hands over to the bank, and the remark under its forex board, whose %@ the app fills with the rates' time.
BANK_DISCLAIMER = ("You are leaving this app for {bank}. {bank} alone provides its services; this app is not "
                   "responsible for them.", "你即將離開本應用，前往{bank}。{bank}獨自提供其服務，本應用概不負責。",
                   "你即将离开本应用，前往{bank}。{bank}独自提供其服务，本应用概不负责。")
BANK_FOREX_REMARKS = ("Rates of {bank}, updated %@", "{bank}匯率，更新於 %@", "{bank}汇率，更新于 %@")

# Time deposits: each bank's type ("tradition"/"virtual"), least and most deposit (HKD), whether the rate
# needs new money, and its rate over the base rate (% a year); the base rate per currency (3 months).
DEPOSITS = {"BK01": ("tradition", 10000, 5000000, "Y", 0.20), "BK02": ("virtual", 1, 1000000, "N", 0.45)}
DEPOSIT_BASE = {"HKD": 3.10, "RMB": 1.60, "USD": 4.20, "GBP": 3.90}
