#!/usr/bin/env python3
# Stand-in for the app's servers (quote, reference-data "108", sort, chart, news, IPO, bank-config,
# sign-in and push servlets), for local runs and tests only. Python 3 standard library only.
# Start: python3 stubs/server/server.py [--port 8080]  (listens on localhost only)
#
# URL contract: every URL string resource X has the value "/X" (the whole "http://host/X" where its
# callers load it as it is) plus the tail its callers need, so
# the first path segment names the resource; handlers are picked by that name (ROUTES below).
# Replies are computed from data.py through market.py; unknown names answer 404.
# The sign-in stand-in grants no module the product sells, so the app's own module check refuses
# the login; only a test's own call makes a user who holds some (GET /stand-in/grant?modules=QUOTE);
# for such a session the real-time TCP stream is served on the port that the SSIP answer names.
import argparse
import json
import os
import socketserver
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlencode, urlsplit

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import data  # noqa: E402
import market  # noqa: E402
from data import INSTRUMENTS, TEST_USER  # noqa: E402

TEXT, JSON, HTML, PNG = "text/plain; charset=UTF-8", "application/json; charset=UTF-8", \
    "text/html; charset=UTF-8", "image/png"


class Req:
    def __init__(self, name, tail, params, host):
        self.name, self.tail, self.params, self.host = name, tail, params, host

    def get(self, key, default=""):
        return self.params.get(key, default)


# ---------------------------------------------------------------- codes

class Code(str):
    """A data-set code that keeps the form the app asked it by ("FOREX.USD/HKD", "HSI.202612", "A.601939"):
    it indexes INSTRUMENTS as the code does, and quote rows (field 1) echo the asked form."""
    def __new__(cls, code, asked):
        self = str.__new__(cls, code)
        self.asked = asked
        return self


def resolve(code):
    """The data set's code for a code as the app sends it ("HSI" for HSIS.HSI, "HK.700"...)."""
    code = code.strip()
    if code.startswith("A."):   # an A share as the AH list (108 type 4) names it
        return resolve(code[2:])
    if code in INSTRUMENTS:
        return code
    if code.startswith("HK.") and code[3:].lstrip("0") in INSTRUMENTS:
        return code[3:].lstrip("0")
    if code.lstrip("0") in INSTRUMENTS:
        return code.lstrip("0")
    for c, i in INSTRUMENTS.items():
        if c.split(".")[-1] == code or c == "US." + code or c == "FX_" + code or code == _fxcode(c) \
                or i["kind"] == "future" and code in (_contract(c), "F" + c):   # FHSI1: the widget's near HSI future
            return c
    return None


def codes_of(req, default=()):
    raw = req.get("code") or req.get("codes") or req.get("stockcode")
    if not raw:
        return list(default)
    out = []
    for c in raw.replace("|", ",").split(","):
        if c == "CNY":   # the yuan's rate quote of the A+H premiums (cny_row)
            out.append(c)
        elif c.upper() in ("USD", "HKD", "EUR", "GBP", "JPY", "CNY"):   # a currency: its pairs
            out += [k for k in INSTRUMENTS if k.startswith("FX_") and c.upper() in k]
        elif resolve(c):
            out.append(Code(resolve(c), c))
        elif c.endswith("_Pre") and resolve(c[:-4]):   # a future's previous trading day (futures records)
            out.append(Code(resolve(c[:-4]), c))
        elif c.split(".")[0] in MARKETS or c.startswith("GLOBAL.") or c == "MAIN" or c in data.INDUSTRY.values():
            out.append(c)   # a market ("US", "US.NYSE"...), a Connect figure, the main board, an industry
    return out


MARKETS = {"HK": ("香港", "香港", "HONG KONG", "HK"), "SH": ("上海", "上海", "SHANGHAI", "SH"),
           "SZ": ("深圳", "深圳", "SHENZHEN", "SZ"), "US": ("美國", "美国", "UNITED STATES", "US")}


def market_row(code):
    """Status row of a market code: names, 302 trade status (O open, R pre-market, P after hours, C closed)."""
    tc, sc, en, m = MARKETS[code.split(".")[0]]
    t = market.now(m)
    ext = lambda s: m == "US" and market.is_trading_day(t.date()) and market.US_EXTENDED[s][0] <= t.hour * 60 + t.minute < market.US_EXTENDED[s][1]
    status = "R" if ext("pre") else "P" if ext("post") else "C"
    return {"1": code, "2": tc, "3": sc, "4": en, "302": "O" if market.market_open(m) else status}


def cny_row():
    """CNY: 106 "rate|1", the Hong Kong dollars that a yuan buys (USD/HKD over USD/CNY): the A+H premiums multiply an
    A price by it, the portfolio values a currency's holdings in HKD with it, the A+H tip shows its inverse."""
    px = lambda c: float(market.quote_fields(c)["34"])
    return {"1": "CNY", "106": "%.4f|1" % (px("FX_USDHKD") / px("FX_USDCNY"))}


def connect_row(code):
    """A Stock Connect figure GLOBAL.<channel><item> in field 37; channels H and K southbound
    (via SH, SZ), S and Z northbound; items DL daily quota, DQ its balance, BT/ST buy/sell
    turnover, TT their sum."""
    key = code.split(".", 1)[1]
    day = market.current_day("HK").toordinal()
    buy, sell = (market._rng(key[0] + side, day).uniform(1e10, 4e10) for side in ("BT", "ST"))
    quota = 42e9 if key[0] in "HK" else 52e9
    value = {"DL": quota, "DQ": min(quota, quota - buy + sell), "BT": buy, "ST": sell, "TT": buy + sell}.get(key[1:])
    return {"1": code, "37": "%.0f" % value if value is not None else ""}


def industry_row(code):
    """An industry's stocks by their day (160, as the quote's industry tab bar reads it): up|unchanged|down|untraded."""
    rows = [market.quote_fields(c) for c, sec in data.INDUSTRY.items() if sec == code]
    traded = [float(r["36"]) for r in rows if float(r["38"]) > 0]
    return {"1": code, "160": "%d|%d|%d|%d" % (sum(p > 0 for p in traded), sum(p == 0 for p in traded),
                                               sum(p < 0 for p in traded), len(rows) - len(traded))}


def index_counts(code):
    """An index's constituents by their day (92, as the index lists read it with TotalsParser): up|unchanged|down;
    empty for an index without constituents in the data set."""
    pct = [float(market.quote_fields(c)["36"]) for c in data.CONSTITUENTS.get(code, [])]
    return "%d|%d|%d" % (sum(p > 0 for p in pct), sum(p == 0 for p in pct), sum(p < 0 for p in pct)) if pct else ""


def breadth_fields(code):
    """Market figures of a market's main index (HK, SH, SZ): 534 fallers and risers by change %
    (11 buckets each), each with its count at the daily limit, then unchanged and untraded counts, 411/412 stocks at their 52-week high/low, 455 turnover of
    falling|rising stocks twice (big|small orders), 227 the time; "MAIN" has short selling in 78
    (turnover) and 419 (% of the main board's turnover)."""
    m = "HK" if code == "MAIN" else INSTRUMENTS[code]["market"]
    rows = [market.quote_fields(c) for c in universe([m], ("stock",))]
    turnover = lambda rs: sum(float(r["37"]) for r in rs)
    if code == "MAIN":
        short = sum(float(r["78"]) for r in rows)
        return {"1": code, "78": "%.0f" % short, "419": "%.2f" % (short / turnover(rows) * 100)}
    up = [r for r in rows if float(r["36"]) > 0]
    down = [r for r in rows if float(r["36"]) < 0]
    same = [r for r in rows if float(r["36"]) == 0]
    buckets = lambda rs: "#".join(str(sum(1 for r in rs if min(int(abs(float(r["36"]))), 10) == i)) for i in range(11))
    limit = lambda rs: str(sum(1 for r in rs if abs(float(r["36"])) >= 9.95))   # at the 10% daily limit
    return {"534": "|".join([buckets(down), limit(down), buckets(up), limit(up),
                             str(len(same)), str(sum(1 for r in same if float(r["38"]) == 0))]),
            "411": str(sum(1 for r in rows if float(r["41"]) >= float(r["11"]))),
            "412": str(sum(1 for r in rows if float(r["42"]) <= float(r["12"]))),
            "455": "%.0f|%.0f|%.0f|%.0f" % (turnover(down) / 2, turnover(up) / 2, turnover(down) / 2, turnover(up) / 2),
            "227": market.now(m).strftime("%Y-%m-%d %H:%M:%S")}


def capflow_filterlist(req):
    """The capital-flow page's filter: [{"code", "name_tc", "name_sc", "name_en"}], the whole market
    first (HSIS.AOI, where the page's chart starts), then the HK industries that have stocks, then "industry", the tag
    that opens the page's industry picker (last, where the page expects it)."""
    secs = sorted(set(s for c, s in data.INDUSTRY.items() if INSTRUMENTS[c]["market"] == "HK"))
    aoi = INSTRUMENTS["HSIS.AOI"]
    return JSON, json.dumps([dict(zip(("code", "name_tc", "name_sc", "name_en"), n)) for n in
                             [("HSIS.AOI", aoi["tc"], aoi["sc"], aoi["en"])] + [(s,) + data.INDUSTRY_NAMES[s] for s in secs]
                             + [("industry", "行業", "行业", "Industry")]],
                            ensure_ascii=False)


def capital_flow_today(req):
    """The capital flow today of the codes asked (fields 538/540); an HK industry (SEC.x) answers
    the sum of its stocks' in 538 and their turnover in 37."""
    secs = [s for s in req.get("code").split(",") if s in data.INDUSTRY_NAMES]
    if not secs:
        return quote()(req)
    fields, rows = ["1", "2", "3", "4", "37", "538"], []
    for s in secs:
        flows = market.capital_flow(s, market.current_day("HK"))
        rows.append([s] + list(data.INDUSTRY_NAMES[s]) + ["%.0f" % flows["A"][3], market.flow_text(flows)])
    return lines(*market.update_time("HK"), ",".join(fields), *(",".join(map(csv_cell, r)) for r in rows))


def turnover_summary(req):
    """Daily capital flow of the HK codes (or industries) asked, newest day first, the day's "A" row before its
    sizes: code,day (epoch ms),A or size,buy,sell,volume,inflow (the amount bought, as in fields 538/540),0,
    average price; the days from
    from_date to date (yyyy-MM-dd) when given, else the last month of trading days."""
    out = []
    for c in codes_of(req) + [s for s in req.get("code").split(",") if s in data.INDUSTRY_NAMES]:
        if c in INSTRUMENTS and not market.has_capital_flow(c):
            continue
        tz = market.zone("HK")
        lo, hi = req.get("from_date"), req.get("date")
        for day in reversed(market.trading_days("HK", 22)):
            if "null" not in (lo, hi) and not ((lo or "0") <= day.isoformat() <= (hi or "9")):
                continue
            ms = int(market.dt.datetime(day.year, day.month, day.day, tzinfo=tz).timestamp() * 1000)
            out += ["%s,%d,%s,%.0f,%.0f,%d,%.0f,0,%.3f" % (c, ms, k, b, s, v, b, t / v if v else 0)
                    for k, (b, s, v, t) in market.capital_flow(c, day).items()]
    return lines(*out) if out else ""


def outstanding(req):
    """The CBBCs outstanding over the underlyings asked (field 482, as PriceSeriesParser reads it): an entry each,
    call level (field 28):BULL|BEAR|units outstanding|their value, joined by '$'."""
    rows = []
    for c in codes_of(req):
        out = []
        for w in (w for w, u in data.UNDERLYING.items() if u == c and INSTRUMENTS[w]["kind"] == "cbbc"):
            q = market.quote_fields(w)
            units = market.outstanding(w)
            out.append("%s:%s|%.0f|%.0f" % (q["28"], q["16"], units, units * float(q["34"])))
        rows.append(",".join((csv_cell(c.asked), csv_cell("$".join(out)))))
    return lines(*market.update_time("HK"), "1,482", *rows)


def universe(markets=None, kinds=("stock", "etf")):
    return [c for c, i in INSTRUMENTS.items() if (markets is None or i["market"] in markets)
            and i["kind"] in kinds]


# ---------------------------------------------------------------- line format

def csv_cell(v):
    v = str(v)
    return '"%s"' % v.replace('"', '""') if ("," in v or '"' in v) else v


def lines(*rows):
    return "\n".join(rows) + "\n"


BREADTH = ("HSIS.AOI", "CSI.000001", "SZSE.399001")   # the main index of each market


def block(codes, fields=None, market_name=None, extra=()):
    """L0, L1, header and rows (server.md s.4) for the codes; fields default to all known (and the extra asked)."""
    rows = [market.pre_day_fields(c) if getattr(c, "asked", "").endswith("_Pre")
            else dict(market.quote_fields(c), **(breadth_fields(c) if c in BREADTH else {})) if c in INSTRUMENTS
            else connect_row(c) if c.startswith("GLOBAL.") else breadth_fields(c) if c == "MAIN"
            else cny_row() if c == "CNY" else industry_row(c) if c in data.INDUSTRY.values() else market_row(c)
            for c in codes]
    asked = list(fields or ()) + list(extra)
    if "82S1" in asked:   # the last 20 trades: price|volume|type|side|HH:mm:ss|trade no., '#'-joined
        for c, r in zip(codes, rows):
            r["82S1"] = "#".join("%s|%d||%s|%s|%d" % (p, v, side, t.strftime("%H:%M:%S"), n)
                                 for n, t, side, v, p in trade_rows(c)[-20:]) if c in INSTRUMENTS else ""
    if "92" in asked:   # an index's constituents rising, unchanged and falling (index_counts)
        for c, r in zip(codes, rows):
            r["92"] = index_counts(c)
    if any(f in asked for f in ("90", "91", "107", "559")):   # an HK stock's ADR (adr_fields)
        for c, r in zip(codes, rows):
            r.update(adr_fields(c))
    if "241" in asked:   # the bid/ask queue of ten levels (market.queue_text)
        for c, r in zip(codes, rows):
            r["241"] = market.queue_text(c) if c in INSTRUMENTS else ""
    if "83" in asked:   # the brokers queued at those levels (market.broker_queue_text), from the participants' ids
        for c, r in zip(codes, rows):
            r["83"] = market.broker_queue_text(c, [p[0] for p in data.PARTICIPANTS]) if c in INSTRUMENTS else ""
    if "318" in asked:   # the five best bid/ask levels with prices (market.depth_text)
        for c, r in zip(codes, rows):
            r["318"] = market.depth_text(c) if c in INSTRUMENTS else ""
    if "120" in asked:   # a future's ten depth levels a side (market.future_depth_text)
        for c, r in zip(codes, rows):
            r["120"] = market.future_depth_text(c) if c in INSTRUMENTS and INSTRUMENTS[c]["kind"] == "future" else ""
    if "325" in asked:   # A shares: 325/326 the day's limits (prev close +-10%), 59 volume ratio (volume a minute, today / last 5 days)
        for c, r in ((c, r) for c, r in zip(codes, rows) if c in INSTRUMENTS and INSTRUMENTS[c]["market"] in ("SH", "SZ")):
            m, d = INSTRUMENTS[c]["market"], "%%.%df" % market.decimals(c)
            n, past = len(market._session_minutes(m)), [market.day_bar(c, day)[4] for day in market.trading_days(m, 6)[1:]]
            r.update({"325": d % (float(r["49"]) * 1.1), "326": d % (float(r["49"]) * 0.9), "59": "%.2f" % (
                int(r["38"]) / (len(market.minute_bars(c, market.current_day(m))) or n) / (sum(past) / 5 / n))})
    codes = [c if c in INSTRUMENTS else {"SH": "CSI.000001", "SZ": "SZSE.399001", "US": "US.DJI30"}.get(
        c.split(".")[0], "HSIS.HSI") for c in codes]   # markets take their main index's clock
    if fields is None:
        fields = []
        for r in rows:
            fields += [k for k in r if k not in fields]
    fields = ["1"] + [f for f in fields if f != "1"]
    m = market_name or (INSTRUMENTS[codes[0]]["market"] if codes else "HK")
    l0, l1 = market.update_time("HK" if m in ("FX",) else m)
    if any(INSTRUMENTS[c]["market"] in ("SH", "SZ") for c in codes):   # per-market times HK,SH,SZ
        l1 = ",".join(market.update_time(k)[1] for k in ("HK", "SH", "SZ"))
    return [l0, l1, ",".join(fields)] + [",".join(csv_cell(r.get(f, "")) for f in fields) for r in rows]


def commodity_quote(req):
    """The forex and commodity boards (ForexQuoteFragment, DashboardForexFragment) read the time lines as GMT:
    the forex market's time in UTC."""
    t = market.dt.datetime.strptime(market.update_time("FX")[1], "%d/%m/%Y %H:%M:%S").replace(
        tzinfo=market.zone("FX")).astimezone(market.dt.timezone.utc)
    return lines(t.strftime("%d/%m/%Y %H:%M"), t.strftime("%d/%m/%Y %H:%M:%S"), *block(codes_of(req, default_codes(req.name)))[2:])


def default_codes(name):
    """Codes a list endpoint answers with when the request names none, by the resource's name."""
    n = name.lower()
    kinds = ("index",) if "index" in n else ("future",) if "future" in n else \
        ("forex",) if ("forex" in n or "commodity" in n) else ("etf",) if "etf" in n else ("stock", "etf")
    markets = ["US"] if "us_" in n else ["SH", "SZ"] if "ashare" in n else None
    if markets is None and kinds in (("stock", "etf"), ("etf",)):
        markets = ["HK"]
    return universe(markets, kinds)


def quote(default=None, fields=None, extra=()):
    def handler(req):
        return lines(*block(codes_of(req, default if default is not None else default_codes(req.name)), fields, extra=extra))
    return handler


# ---------------------------------------------------------------- sort

def matches(fields, flt):
    """Filter text such as "153>0", "(16=ETF|16=CEF)", clauses joined by ',' or '&' (and: a streaming session's
    warrant filters) or '|' (or). 503 (to strike %) is asked as a distance, on either side of the range."""
    flt = unquote(flt or "").strip("() ")
    if not flt or flt == "null":
        return True
    def one(clause):
        for op in (">=", "<=", "!=", ">", "<", "="):
            if op in clause:
                k, v = clause.split(op, 1)
                have = fields.get(k.strip(), "")
                if k.strip() == "503":   # an inline warrant's way to its range, below it negative: the filter asks how far
                    have = have.lstrip("-")
                try:
                    a, b = float(have), float(v)
                except ValueError:
                    a, b = have, v.strip()
                return {">=": a >= b, "<=": a <= b, "!=": a != b, ">": a > b, "<": a < b,
                        "=": a == b}[op] if type(a) is type(b) else False
        return True
    return all(any(one(c.strip("() ")) for c in part.split("|")) for part in flt.replace("&", ",").split(","))


# Numeric sort categories as the callers send them: 0 HK portfolio, 1 HK stocks (rankings),
# 2 HK CBBCs, 3 HK warrants, 4 HK ETFs, 9 SH and 11 SZ stocks (A-share rankings), 13 A shares; others take the endpoint's markets. The industries (SEC.x) of a market
# are ranked by 7 (HK), 10 (SH), 12 (SZ) and 18 (US).
CATEGORIES = {"0": (["HK"], ("stock", "etf")), "1": (["HK"], ("stock",)), "2": (["HK"], ("cbbc",)),
              "3": (["HK"], ("warrant",)), "4": (["HK"], ("etf",)),
              "9": (["SH"], ("stock",)), "11": (["SZ"], ("stock",)), "13": (["SH", "SZ"], ("stock",))}
SECTOR_CATEGORIES = {"7": ["HK"], "10": ["SH"], "12": ["SZ"], "18": ["US"]}


def sector_fields(sec, markets):
    """An industry's row: 2/3/4 its names, 153 the mean change % of its stocks, 901/902 its top gainer/loser."""
    members = sorted((float(market.quote_fields(c)["153"]), c) for c, s in data.INDUSTRY.items()
                     if s == sec and INSTRUMENTS[c]["market"] in markets)
    names = (data.US_INDUSTRY_NAMES if markets == ["US"] else data.INDUSTRY_NAMES)[sec]
    return {"1": sec, "2": names[0], "3": names[1], "4": names[2], "153": "%.2f" % (sum(p for p, _ in members) / len(members)),
            "901": members[-1][1], "902": members[0][1]}


def sort_handler(markets, data_fields=None):
    """Sorted codes; with customFields (or data_fields, for an endpoint whose callers all read
    rows) a header and rows of those fields."""
    def handler(req):
        cat = req.get("category")
        rows = None
        if cat in SECTOR_CATEGORIES:
            m = SECTOR_CATEGORIES[cat]
            rows = {s: sector_fields(s, m) for s in sorted(set(
                s for c, s in data.INDUSTRY.items() if INSTRUMENTS[c]["market"] in m))}
            pool = list(rows)
        elif cat == "15":   # the REITs
            pool = data.REITS
        elif cat == "16" and markets != ["US"]:   # the L&I products (the US sort's 16 is its whole market)
            pool = universe(["HK"], ("lip",))
        elif cat in CATEGORIES:
            pool = universe(*CATEGORIES[cat])
        elif resolve(cat) in data.UNDERLYING.values() and req.get("reqID") in ("4", "5"):
            pool = [c for c, u in data.UNDERLYING.items() if u == resolve(cat)   # warrant (4) / CBBC (5) lists
                    and INSTRUMENTS[c]["kind"] == ("warrant" if req.get("reqID") == "4" else "cbbc")]
        elif cat in data.CONSTITUENTS or cat.startswith("HSIS."):   # an index: its constituents, none if unknown
            pool = data.CONSTITUENTS.get(cat, [])
        elif resolve(cat) in data.UNDERLYING.values():   # warrants and CBBCs over an underlying
            pool = [c for c, u in data.UNDERLYING.items() if u == resolve(cat)]
        elif markets == ["US"] and cat in data.US_GROUPS:
            pool = data.US_GROUPS[cat]
        elif markets == ["US"] and cat.startswith("US."):   # an exchange (US.NASDAQ...): its stocks (field 451)
            pool = [c for c in universe(markets) if data.US_EXCHANGE.get(c) == cat[3:]]
        elif cat.startswith("SEC."):
            pool = [c for c in universe(markets) if data.INDUSTRY.get(c) == cat]
        else:
            pool = universe(markets)
        custom = req.get("customCodes")
        if custom:
            pool = [Code(resolve(c), c) for c in custom.split(",") if resolve(c)]
        rows = rows or {c: market.quote_fields(c) for c in pool}
        rows = {c: f for c, f in rows.items() if matches(f, req.get("filters"))}
        key = req.get("sortFieldID") or "1"
        def sort_key(c):
            v = rows[c].get(key, "")
            try:
                return (0, float(v), c)
            except ValueError:
                return (1, 0.0, v + c)
        order = sorted(rows, key=sort_key, reverse=req.get("sort", "D").upper().startswith("D"))
        start = int(req.get("from") or 0)
        size = int(req.get("size") or 20)
        page = order[start:start + size]
        l0, l1 = market.update_time(markets[0] if markets else "HK")
        if "customFields" in req.params or data_fields:   # requestSortedData: header and rows
            fields = [f for f in req.get("customFields").split(",") if f] or list(data_fields)
            if key not in fields:
                fields.append(key)
            fields = ["1"] + [f for f in fields if f != "1"]
            return lines(l0, l1, ",".join(fields), *[",".join(csv_cell(rows[c].get(f, "")) for f in fields) for c in page])
        return lines(l0, l1, ",".join(rows[c]["1"] for c in page))   # requestSortedCodes / List: the code list
    return handler


# ---------------------------------------------------------------- chart

COLUMNS = ["OPEN", "HIGH", "LOW", "CLOSE", "VOL"]


def flow_rows(req, cols):
    """Stock Connect flow history (col = keys such as HDQ|HDL|HBT|...|HKTURNOVER): one row a bar (day, month or
    minutes; dataType=today: today's), a value per key. Channels H, K (southbound via SH, SZ: HK stocks) and S, Z (northbound: SH, SZ stocks): DL the daily
    quota, DQ the balance left of it, BT/ST buy/sell turnover (a share of the traded market's turnover), TT their
    sum, ABT/AST/ATT those summed over the rows so far; HK/SH/SZTURNOVER a market's turnover (its main index's bar,
    at 10 a share as market.bar_turnover counts it)."""
    min_type = int(req.get("minType") or 100)
    traded = {"H": "HK", "K": "HK", "S": "SH", "Z": "SZ"}
    turnover = {m: {b[0]: b[5] * 10 for b in market.chart_bars(c, min_type, req.get("dataType") == "today", 0)}
                for m, c in (("HK", "HSIS.AOI"), ("SH", "CSI.000001"), ("SZ", "SZSE.399001"))}
    rows, acc = [], {}
    for ms in sorted(turnover["HK"]):
        v = {m + "TURNOVER": t[ms] for m, t in turnover.items() if ms in t}
        for ch, m in traded.items():
            buy, sell = (turnover[m].get(ms, 0) * market._rng(ch + side, ms).uniform(0.02, 0.08) for side in ("BT", "ST"))
            quota = 42e9 if m == "HK" else 52e9
            a = acc[ch] = (acc.get(ch, (0, 0))[0] + buy, acc.get(ch, (0, 0))[1] + sell)
            v.update({ch + "DL": quota, ch + "DQ": min(quota, quota - buy + sell), ch + "BT": buy, ch + "ST": sell,
                      ch + "TT": buy + sell, ch + "ABT": a[0], ch + "AST": a[1], ch + "ATT": a[0] + a[1]})
        rows.append("%d,%s\n" % (ms, ",".join("%.0f" % v[c] if c in v else "" for c in cols)))
    limit = int(req.get("limit") or 0)
    return "".join(rows[-limit:] if limit > 0 else rows)


def chart(req):
    code = resolve(req.get("code"))
    raw_cols = [c for c in unquote(req.get("col")).replace(",", "|").split("|") if c]
    if not code and raw_cols:   # a Connect flow asked by its key (code=HST, col=VOL): VOL is that key's figure
        return flow_rows(req, [req.get("code") or c if c == "VOL" else c for c in raw_cols])
    if not code:
        return ""
    try:
        min_type = int(req.get("minType") or 1)
    except ValueError:
        min_type = 1
    cols = [c.upper().replace("VOLUME", "VOL") for c in raw_cols]
    wanted = [i for i, c in enumerate(COLUMNS) if not cols or c in cols]
    bars = market.chart_bars(code, min_type, req.get("dataType") == "today", int(req.get("limit") or 0), req.get("session"))
    d = market.decimals(code)
    if req.get("intervalsScreen") == "1" and code in data.FUTURES_INDEX:   # the futures records' rows:
        # time,open,last,high,low,volume,,premium (last over the index's last at that time)
        index = market.chart_bars(data.FUTURES_INDEX[code], min_type, True, 0)
        f, out = "%%.%df" % d, ""
        for b in bars:
            at = [i[4] for i in index if i[0] <= b[0]] or [i[1] for i in index[:1]] or [b[4]]
            out += "%d,%s,%s,%s,%s,%d,,%s\n" % (b[0], f % b[1], f % b[4], f % b[2], f % b[3], b[5], f % (b[4] - at[-1]))
        return out
    fmt = lambda i, v: str(v) if i == 4 else ("%%.%df" % d) % v
    return "".join("%d,%s\n" % (b[0], ",".join(fmt(i, b[i + 1]) for i in wanted)) for b in bars)


def trade_rows(code):
    """The day's trades, a minute bar each, oldest first: (trade no., time, side A buy / B sell, volume, price)."""
    tz = market.zone(INSTRUMENTS[code]["market"])
    bars = market.minute_bars(code, market.current_day(INSTRUMENTS[code]["market"]))
    rows, prev = [], None
    for i, b in enumerate(bars):
        t = market.dt.datetime.fromtimestamp(b[0] / 1000, tz)
        rows.append((i + 1, t, "B" if prev is not None and b[4] < prev else "A", b[5], b[4]))
        prev = b[4]
    return rows


def transactions(req):
    """Trades, newest first: row,HHmmss,trade no.,type,side (A buy / B sell),volume,price;
    `transNo` pages to the trades before that number."""
    code = resolve(req.get("code"))
    if not code:
        return ""
    rows = [(n, "%d,%s,%d,,%s,%d,%s" % (n, t.strftime("%H%M%S"), n, side, v, p)) for n, t, side, v, p in trade_rows(code)]
    rows.reverse()
    cursor = req.get("transNo")
    if cursor.isdigit():
        rows = [r for r in rows if r[0] < int(cursor)]
    limit = int(req.get("limit") or 0)
    rows = [r[1] for r in (rows[:limit] if limit else rows)]
    return lines(*rows) if rows else ""


def price_levels(req):
    """Busiest price levels of the day (top `limit`): row,price,AMS volume (the board lots traded),non-AMS volume (the odd lots)."""
    code = resolve(req.get("code"))
    if not code:
        return ""
    levels, lot = {}, INSTRUMENTS[code]["lot"] or 1
    for b in market.minute_bars(code, market.current_day(INSTRUMENTS[code]["market"])):
        ams, odd = levels.get(b[4], (0, 0))
        levels[b[4]] = (ams + b[5] - b[5] % lot, odd + b[5] % lot)
    top = sorted(levels.items(), key=lambda kv: -sum(kv[1]))[:int(req.get("limit") or 5)]
    return lines(*["%d,%s,%d,%d" % (i + 1, p, ams, odd) for i, (p, (ams, odd)) in enumerate(top)]) if top else ""


def png(width, height, points):
    """A small PNG (white ground, dark line) of the points, scaled to the image."""
    px = [[255] * width for _ in range(height)]
    if len(points) > 1:
        lo, hi = min(points), max(points)
        span = (hi - lo) or 1
        prev = None
        for x in range(width):
            v = points[int(x * (len(points) - 1) / max(1, width - 1))]
            y = int((height - 1) * (1 - (v - lo) / span))
            for yy in range(min(y, prev if prev is not None else y), max(y, prev if prev is not None else y) + 1):
                px[yy][x] = 40
            prev = y
    raw = b"".join(b"\0" + bytes(row) for row in px)
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def small_chart(req):
    codes = codes_of(req)
    if not codes:
        return None
    w = min(int(req.get("width") or req.get("w") or 200), 800)
    h = min(int(req.get("height") or req.get("h") or 100), 400)
    code = codes[0]
    closes = [b[4] for b in market.minute_bars(code, market.current_day(INSTRUMENTS[code]["market"]))]
    return PNG, png(w, h, closes)


# ---------------------------------------------------------------- reference data "108"

def _days(m):
    return ",".join(d.strftime("%Y%m%d") for d in market.trading_days(m, 6, 5))


def _records(codes, *keys):
    return "|".join(",".join([c] + [str(INSTRUMENTS[c][k]) for k in keys]) for c in codes)


SESSIONS_18 = ("MDF,DEFAULT,930,1200,1230,1300,1600|HSIL,DEFAULT,930,1200,1230,1300,1600|"
               "PRS,DEFAULT,915,1200,1240,1300,1630|CSI,DEFAULT,930,1130,1200,1300,1500|"
               "SSCC,DEFAULT,930,1130,1230,1300,1500|SZSE,DEFAULT,930,1130,1230,1300,1500")

def _industries(markets):
    """The industries of the markets' stocks: code,TC,SC,EN, in code order."""
    codes = sorted({s for c, s in data.INDUSTRY.items() if INSTRUMENTS[c]["market"] in markets},
                   key=lambda s: int(s.split(".")[1]))
    return "|".join(",".join((s,) + (data.US_INDUSTRY_NAMES if markets == ["US"] else data.INDUSTRY_NAMES)[s]) for s in codes)


def _hk_types():
    """Records "code,kind[,underlying]" of the HK securities: 0 a stock, 3 call, 4 put, 5 bear, 6 bull, 7 inline."""
    out = []
    for c in universe(["HK"], ("stock", "etf", "lip", "warrant", "cbbc")):
        i = INSTRUMENTS[c]
        kind = 7 if market.inline(c) else {"warrant": (4, 3), "cbbc": (5, 6)}.get(i["kind"], (0, 0))["@EC" in i["en"]]
        out.append(",".join([c, str(kind)] + ([data.UNDERLYING[c]] if c in data.UNDERLYING else [])))
    return "|".join(out)


def _hot_sectors():
    """Per industry of HK stocks: TC,SC,EN names and its stocks' codes."""
    return "|".join("%s,%s" % (",".join(data.INDUSTRY_NAMES[s]), " ".join(
        c for c in universe(["HK"], ("stock",)) if data.INDUSTRY.get(c) == s)) for s in
        sorted({data.INDUSTRY[c] for c in universe(["HK"], ("stock",)) if c in data.INDUSTRY}))


def _issuers():
    """Warrant and CBBC issuers: TC,SC,EN (the EN name is the issuer id the filters use)."""
    ids = sorted({INSTRUMENTS[c]["en"].split("@")[0].split()[-1] for c in universe(["HK"], ("warrant", "cbbc"))})
    return "|".join(",".join(data.ISSUERS[i]) for i in ids)


def _bare(m):
    return " ".join(c.split(".")[1] for c in universe([m], ("stock",)))


# Payload of each 108 type (the HK types; TYPES_108_US holds the types of the US list): records
# split by '|', fields by ','. 18 (sessions) and the trading days (17 HK, 65 SH, 75 SZ, 87 US:
# 5 days back, the current day, 5 days to come, as yyyyMMdd) follow the app's own default and
# readers; the others hold what the readers of their lists take (ReferenceLists, MarketDataCache).
TYPES_108 = {
    "18": lambda: SESSIONS_18, "17": lambda: _days("HK"), "65": lambda: _days("SH"),
    "75": lambda: _days("SZ"),
    "4": lambda: "|".join("%s,A.%s" % (h, a.split(".")[1]) for h, a in data.AH.items()),   # H -> A share
    "5": lambda: "|".join("%s,%s,%s,%s,%s,HK" % (pid, cid, tc, tc, en)   # broker,firm,TC,SC,EN,region (no SC names: TC)
                          for pid, cid, en, tc in data.PARTICIPANTS),
    "8": _hk_types,
    "9": lambda: _records(list(data.ADR)),                                 # HK codes with an ADR
    "104": lambda: "|".join("%s,%s" % p for p in data.DCM.items()),       # HKD counter -> RMB counter
    "40": lambda: "|".join("%s,%s" % p for p in data.DTDC.items()),       # DTDC: HKD counter -> RMB counter
    "19": lambda: _records(universe(["HK"], ("etf",))),                    # the ETFs
    "29": _issuers,
    "37": lambda: _records(universe(["FUT"], ("future",)), "tc", "sc", "en"),
    "39": lambda: "|".join("%s,%s" % p for p in data.FUTURE_MAIN.items()),
    "41": lambda: _records(INSTRUMENTS, "tc", "sc", "en"),
    "43": lambda: "|".join("%s,%s" % (k, " ".join(v)) for k, v in data.CONSTITUENTS.items()),
    "60": lambda: _records(universe(["FUT"], ("future",))),
    "77": lambda: _industries(["HK"]), "78": lambda: _industries(["SH"]), "79": lambda: _industries(["SZ"]),
    "81": _hot_sectors,
    "92": lambda: "VCM,%s|POS,%s|CAS,%s" % (   # VCM: the HK index constituents; POS, CAS: HK stocks and ETFs
        " ".join(c for c in universe(["HK"]) if any(c in v for k, v in data.CONSTITUENTS.items() if k.startswith("HSIS."))),
        " ".join(universe(["HK"])), " ".join(universe(["HK"]))),
    "94": lambda: "#".join("%s,%s,%s,%s,%s" % ("|".join(data.ETF_CLASS[c]), c, INSTRUMENTS[c]["tc"], INSTRUMENTS[c]["sc"],
                                                INSTRUMENTS[c]["en"]) for c in universe(["HK"], ("etf",))),
    "100": lambda: "SH,%s|SZ,%s" % (_bare("SH"), _bare("SZ")),           # A shares, bare codes
    "103": lambda: ",".join(d.isoformat() for d in (market.current_day("HK") - market.dt.timedelta(days=n)
                                                     for n in range(60)) if not market.is_trading_day(d)),   # days off
}
TYPES_108_US = {
    "87": lambda: _days("US"),
    "90": lambda: _industries(["US"]),
    "93": lambda: _records(universe(["US"], ("index",)), "tc", "sc", "en"),
    "94": lambda: _records(universe(["US"], ("etf",)), "tc", "sc", "en"),
}
# A type the data set holds nothing of (70 funds; 95 the L&I products' classes) or whose
# list no reader takes (7, 45): an empty payload.
DEFAULT_108 = lambda: ""


def r108(us):
    def handler(req):
        types = [t for t in req.get("code").split(",") if t]
        rows = ["%s,%s" % (t + ("_US" if us else ""), csv_cell((TYPES_108_US if us else TYPES_108).get(t, DEFAULT_108)()))
                for t in types]
        l0, l1 = market.update_time("US" if us else "HK")
        return lines(l0, l1, "1,108", *rows)
    return handler


def selector(req):
    """Multi-block reply: a "content" block of 108 rows and a "content_rt" block whose 4th line
    is the USD/HKD row (cached as FOREX_CURRENCY)."""
    l0, l1 = market.update_time("HK")
    types = ["18", "17", "65", "75"]
    out = ["content", l0, l1, "1,108"] + ["%s,%s" % (t, csv_cell(TYPES_108[t]())) for t in types] + ["*****"]
    out += ["content_rt"] + block(["FX_USDHKD"]) + ["*****"]
    return lines(*out)


def grey_market(req):
    """Multi-block reply (requestQuoteBatch): per IPO code asked, a "content" block with its
    grey-market quote, each closed by "*****"."""
    l0, l1 = market.update_time("HK")
    out = []
    for code in [c for c in req.get("code").split(",") if c]:
        ipo = [i for i in data.IPOS if i[0] == code]
        if not ipo:
            continue
        c, tc, sc, en, price, lot = ipo[0][:6]
        last = float(price) * (1 + market._rng(c, l0[:10]).uniform(-0.15, 0.25))
        chg = last - float(price)
        out += ["content", l0, l1, "1,2,3,4,34,40,36,38,0,53,52",   # 0: the vendor (IpoGreyMarketAdapter's keys); 53/52 best bid/ask
                "%s,%s,%s,%s,%.3f,%.3f,%.2f,%d,%s,%.3f,%.3f" % (c, tc, sc, en, last, chg, chg / float(price) * 100,
                                                      int(lot) * market._rng(c).randrange(50, 500),
                                                      "phillip" if "phillip" in req.name else "brightsmart", last - 0.01, last + 0.01), "*****"]
    return lines(*out) if out else ""


def adr_fields(code):
    """The ADR of an HK stock (data.ADR): 90 its last in HKD a share, 91 its change %, 107 and 559 the HK stock's
    premium % over it; none for a stock without an ADR."""
    if code not in data.ADR:
        return {}
    adr, fx = market.quote_fields(data.ADR[code]), float(market.quote_fields("FX_USDHKD")["34"])
    px = float(adr["34"]) * fx / data.ADR_SHARES[code]
    hk = "%.2f" % (float(market.quote_fields(code)["34"]) / px * 100 - 100)
    return {"90": "%.3f" % px, "91": adr["36"], "107": hk, "559": hk}


def adr_quote(req):
    """HK stocks with an ADR (SectorListFragment): their fields and the ADR's (adr_fields)."""
    return lines(*block(codes_of(req, list(data.ADR)), extra=("90", "91", "107", "559")))


def json_list(codes):
    return lambda req: (JSON, json.dumps([{"code": c, "nameTc": INSTRUMENTS[c]["tc"], "nameSc": INSTRUMENTS[c]["sc"],
                                    "nameEn": INSTRUMENTS[c]["en"], "type": INSTRUMENTS[c]["kind"]}
                                          for c in codes], ensure_ascii=False))


def _names(c):
    tc, sc, en = MARKETS[c][:3] if c in MARKETS else (INSTRUMENTS[c]["tc"], INSTRUMENTS[c]["sc"], INSTRUMENTS[c]["en"])
    return {k % lang: v for lang, v in (("Tc", tc), ("Sc", sc), ("En", en)) for k in ("short%sName", "full%sName")}


def _index_node(c, level, children=()):
    kids = [_index_node(k, level + 1) for k in children]
    return {"code": c, "names": _names(c), "level": level, "hasDetail": 0 if kids else 1, "children": kids}


def index_json2(req):
    """{market: {"items": [node]}}: per index list (local HK, china SH/SZ, global US) a group of each
    exchange's indices; HSIS.AOI stands first and alone (the local page shows it as its header); the
    MSCI indices (quoted in HK hours) stand alone in the msci list."""
    msci = [c for c in universe(["HK"], ("index",)) if c.startswith("MSCI.")]
    out = {"msci": {"items": [_index_node(c, 1) for c in msci]}}
    for m, key in (("HK", "local"), ("SH", "china"), ("SZ", "china"), ("US", "global")):
        idx = [c for c in universe([m], ("index",)) if c not in msci]
        items = out.setdefault(key, {"items": []})["items"]
        items += [_index_node(c, 1) for c in idx if c == "HSIS.AOI"]
        items.append(_index_node(m, 1, [c for c in idx if c != "HSIS.AOI"]))
    return JSON, json.dumps(out, ensure_ascii=False)


def future_json2(req):
    """The futures products (data set codes without their contract digit, "HSI1" -> "HSI"), each with
    its contract months (yyyymm from the current month on, one per data set contract)."""
    out = {}
    for c in universe(["FUT"], ("future",)):
        i = INSTRUMENTS[c]
        p = out.setdefault(c.rstrip("0123456789"), {
            "code": c.rstrip("0123456789"), "tcName": i["tc"], "scName": i["sc"], "enName": i["en"],
            "isNeedChart": "Y", "contracts": [], "digits": market.decimals(c),
            "label": data.FUTURES_INDEX[c].split(".")[-1], "depth": "Y"})
        p["contracts"].append(_contract(c).split(".")[1])
    return JSON, json.dumps(list(out.values()), ensure_ascii=False)


def _contract(c):
    """A future as the app asks it, product and contract month: HSI1 (the n-th contract is n-1 months on) -> HSI.yyyymm."""
    day, p = market.current_day("FUT"), c.rstrip("0123456789")
    m = day.month - 1 + int(c[len(p):]) - 1
    return "%s.%04d%02d" % (p, day.year + m // 12, m % 12 + 1)


def _fxcode(c):
    return "FOREX.%s/%s" % (c[3:6], c[6:])   # the app's form of a pair: FX_USDHKD -> FOREX.USD/HKD


def forex_commodity_json(req):
    """{"commodity"|"hkd"|"usd": [bean]}: pairs quoted in HKD, in USD, and the metals (ISO codes X..)."""
    out = {"commodity": [], "hkd": [], "usd": []}
    for c in universe(["FX"], ("forex",)):
        i = INSTRUMENTS[c]
        key = "commodity" if c[3] == "X" else "hkd" if c.endswith("HKD") else "usd"
        out[key].append({"fxcode": _fxcode(c), "image": "", "name": i["tc"], "nameSc": i["sc"], "nameEng": i["en"]})
    return JSON, json.dumps(out, ensure_ascii=False)


def crypto_json(req):
    return JSON, json.dumps([{"abbr": c[3:6], "fxcode": _fxcode(c), "img": "", "nameEn": INSTRUMENTS[c]["en"],
                              "nameSc": INSTRUMENTS[c]["sc"], "nameTc": INSTRUMENTS[c]["tc"]}
                             for c in universe(["FX"], ("crypto",))], ensure_ascii=False)


def etf_json(req):
    """{"hotEtf": [entry], "hotLip": [entry]}: the ETFs of list 94's asset classes, by their names and
    class key (extra), as the hot tags find them in 94; no L&I tags: the L&I products have no classes (list 95 is empty)."""
    return JSON, json.dumps({"hotEtf": [{"nameTc": INSTRUMENTS[c]["tc"], "nameSc": INSTRUMENTS[c]["sc"],
                                         "nameEn": INSTRUMENTS[c]["en"], "extra": k[0]}
                                        for c, k in data.ETF_CLASS.items()], "hotLip": []}, ensure_ascii=False)


# ---------------------------------------------------------------- sign-in and session

# The test user holds no module. Only a test's own call (GET /stand-in/grant?modules=QUOTE,LEVEL2), on a
# path no name the app asks by reaches, makes a user who holds the modules it names; it answers that
# user's loginName, password, uid and token. Each grant is a user of its own, so tests don't share one.
USERS = {TEST_USER["loginName"]: dict(TEST_USER, modules=[])}


def grant(req):
    n = len(USERS)
    user = {"loginName": "granted%d" % n, "password": "pw%d" % n, "uid": "G%04d" % n,
            "token": "stub-token-G%04d" % n, "modules": [m for m in req.get("modules").split(",") if m]}
    USERS[user["loginName"]] = user
    return JSON, json.dumps(user)


def user_by_token(token):
    return next((u for u in USERS.values() if u["token"] == token), None)


def signed_in(user, **extra):
    return JSON, json.dumps(dict({"valid": "Y", "token": user["token"], "uid": user["uid"],
                                  "modules": [{"module": m} for m in user["modules"]]}, **extra))


def mobile_login(req):
    user = USERS.get(req.get("loginName"))
    if user and req.get("password") == user["password"]:
        # a valid user with the modules a test granted it (the test user none): the app's own check decides
        return signed_in(user, allowChgPwd="N")
    return JSON, json.dumps({"valid": "N"})


def aca_login(req):
    """Re-login by token (ReconnectServiceACA): a user's token is accepted, with its modules."""
    user = user_by_token(req.get("token")) or user_by_token(req.get("acaToken"))
    if user:
        return signed_in(user, acaToken=user["token"])
    return JSON, json.dumps({"valid": "N"})


def cams(req):
    token = req.get("noKey") or req.get("token")
    if token != TEST_USER["token"]:
        return JSON, "[]"
    return JSON, json.dumps([{"userid": TEST_USER["uid"], "token": TEST_USER["token"], "productid": "3",
                              "timestamp": market.now("HK").strftime("%Y%m%d%H%M%S")}])


def ssip(req):
    """The socket address, host:port, of the stream below (channel 1, ssip_us_url: the host)."""
    host = req.host.split(":")[0]
    return host if req.name == "com_talrotia_ssip_us_url" else "%s:%d" % (host, STREAM["port"])


# ---------------------------------------------------------------- news, IPO, banks

def _commentaries(req, lang):
    """The commentaries as news items, topic "《title－author》" of their column (NewsHelper.separator);
    a pseudocategory _Z20.._ (the forex pages) asks for the forex columns', topicprefix for one column's."""
    i = ("tc", "sc", "en").index(lang)
    out = []
    for nid, ago, hm, col, rel, tc, sc, en in data.COMMENTARY:
        title, author, _, forex = data.COLUMNS[col]
        if (forex or not req.get("pseudocategory").startswith("_Z20")) and title[i].startswith(req.get("topicprefix")):
            out.append((nid, ago, hm, rel, tc, sc, en, {"topic": "《%s\uff0d%s》" % (title[i], author[i])}))
    return out


def _broker_reports(lang):
    """The broker reports (section NEWSRESREPORT) as news items, the report under relResReport
    (BrokerNewsAdapter: code, firm, rating and its value 1 buy .. 5 sell, target price)."""
    i = ("tc", "sc", "en").index(lang)
    return [(nid, ago, hm, code, tc, sc, en, {"relResReport": [{
        "code": code, "resFirmName": data.FIRMS[firm][(1, 2, 0)[i]], "rating": data.RATINGS[val - 1][i],
        "ratingVal": str(val), "targetPrice": "%.2f" % target}]})
        for nid, ago, hm, code, firm, val, target, tc, sc, en in data.BROKER_REPORTS]


def commentary_authors(req):
    """The commentary authors of a language (tc, sc) by group (NewsJsonParser.parseAuthorArticles):
    [{lang: [{group: [{author, title, image, share_url}]}]}]."""
    lang = req.get("lang") or "tc"
    i = 1 if lang == "sc" else 0
    groups = {}
    for title, author, group, _ in data.COLUMNS:
        groups.setdefault(group[i], []).append({"author": author[i], "title": title[i], "image": "", "share_url": ""})
    return JSON, json.dumps([{lang: [{g: a} for g, a in groups.items()]}], ensure_ascii=False)


def _news_rows(req, keyword="", section=None):
    """News items of the section asked; the commentary sections (COM_LATEST, COM_MORE, COM_EACH) list
    the commentaries, NEWSRESREPORT the broker reports, RUMOURS the market-talk stories. A story's
    content names its HK stock by code in brackets, as the reader finds its related stocks
    (NewsHelper.parseRelatedStocks); its code is catalias, as topic is the prefix that the readers put
    before the headline (a column's, 《its column》 for a market-talk story, else none);
    language in upper case (TC, SC, EN), as the reader's share compares it."""
    lang = {"sc": "sc", "eng": "en", "en": "en"}.get(req.get("lang").lower(), "tc")
    code = resolve(req.get("code") or req.get("relatedcode") or "") if (req.get("code") or req.get("relatedcode")) else None
    section = req.get("section") if section is None else section
    items = _commentaries(req, lang) if section.startswith("COM_") else \
        _broker_reports(lang) if section == "NEWSRESREPORT" else \
        [n for n in data.NEWS if n[0] in data.RUMOURS] if section == "RUMOURS" else data.NEWS
    out = []
    for nid, ago, hm, rel, tc, sc, en, *extra in items:
        if code and rel != code:
            continue
        if keyword and not any(keyword.upper() in x.upper() for x in
                               (tc, sc, en, rel) + tuple(INSTRUMENTS[rel][k] for k in ("tc", "sc", "en"))):
            continue
        day = market.shift_days(market.current_day("HK"), -ago) if ago else market.current_day("HK")
        head = {"tc": tc, "sc": sc, "en": en}[lang]
        when = "%s %s:00" % (day.isoformat(), hm)
        out.append(dict({"newsid": str(nid), "refid": str(nid), "headline": head, "title": head, "catalias": rel,
                          "topic": "《%s》" % data.RUMOURS[nid][("tc", "sc", "en").index(lang)] if nid in data.RUMOURS else "",
                          "language": lang.upper(), "newsDate": when, "date": when, "contentready": "Y",
                          "author": "", "image": "", "msg": head, "share_url": "",
                          "content": "<p>%s%s</p>" % (head, " (%05d)" % int(rel) if rel.isdigit() else "")}, **(extra[0] if extra else {})))
    out.sort(key=lambda r: (r["newsDate"], r["newsid"]), reverse=True)   # newest first
    if req.get("newsdate_newsid_to").strip("_"):   # the next page: stories before that date_id (a bare "_": the first)
        out = [r for r in out if (r["newsDate"], r["newsid"]) < tuple(req.get("newsdate_newsid_to").rsplit("_", 1))]
    if req.get("last_newsid"):   # the next page (US news): the stories after that one
        ids = [r["newsid"] for r in out]
        out = out[ids.index(req.get("last_newsid")) + 1:] if req.get("last_newsid") in ids else []
    limit = req.get("limit")
    return out[:int(limit)] if limit.isdigit() else out


def news(req):
    """News list JSON: the rows under "rows", under "result" with the story per language as
    msgTC/msgSC/msgEng (NewsJsonParser.parseGroupedResult, parseBilingualResults; typeId 205 for the
    notification centre's news pushes; none for a push history that asks no news pushes), and the latest
    story of the code asked under "L1"; refid_lang (id_LANG|...) asks for stories by id and language."""
    rows = _news_rows(req)
    if req.get("refid_lang"):
        asked = [p.rsplit("_", 1) for p in req.get("refid_lang").split("|") if "_" in p]
        rows = [dict(r, language=lang) for nid, lang in asked
                for sec in ("", "COM_", "NEWSRESREPORT")
                for r in _news_rows(Req(req.name, "", {"lang": lang}, req.host), section=sec) if r["newsid"] == nid]
    msgs = {str(n[0]): {k: {"msg": h, "headline": h, "refId": str(n[0]), "lang": k[3:5].upper()}
                        for k, h in zip(("msgTC", "msgSC", "msgEng"), n[-3:])} for n in data.NEWS + data.COMMENTARY + data.BROKER_REPORTS}
    # the notification centre's push history (messageTypeID asked): the stories as news pushes (205)
    push = {"typeId": "205"} if "205" in req.get("messageTypeID").split("|") else {}
    if req.get("messageTypeID") and not push:   # pushes of other types only (the US news' 700-702): none in the data set
        rows = []
    out = {"rows": rows, "result": [dict(r, **msgs[r["newsid"]], **push) for r in rows], "total": len(rows)}
    if rows and (req.get("code") or req.get("relatedcode")):
        out["L1"] = rows[0]
    return JSON, json.dumps(out, ensure_ascii=False)


def news_search(req):
    """News search (SearchHelper: keyword, KeyboardUtil.formatNewsList) and editor's choice
    (NewsChoiceController): "message" rows, newest first, publishDate in UTC, relatedTopic the topic that
    the adapters put before the headline (a column's, else none); the hot list:
    "message" rows of topics (HotListController), the news' related names."""
    if req.name.endswith("hot_list"):
        rels = list(dict.fromkeys(n[3] for n in data.NEWS))
        return JSON, json.dumps({"message": [{"topic_tc": INSTRUMENTS[c]["tc"], "topic_sc": INSTRUMENTS[c]["sc"]}
                                             for c in rels]}, ensure_ascii=False)
    out = []
    for r in _news_rows(req, req.get("keyword").strip()):
        t = market.dt.datetime.strptime(r["newsDate"], "%Y-%m-%d %H:%M:%S") - market.dt.timedelta(hours=8)
        out.append({"newsID": r["newsid"], "headline": r["headline"], "publishDate": t.strftime("%Y-%m-%dT%H:%M:%S.000Z"),
                    "language": r["language"], "contentMetadata": {"relatedTopic": [r["topic"]]},
                    "properties": {"refID": r["refid"]}})
    return JSON, json.dumps({"message": out}, ensure_ascii=False)


def southbound_news(req):
    """type=southbound_data (SouthboundUtils.parseNews): the latest story as southbound_data.news
    with new_id, title and timestamp (epoch seconds)."""
    r = _news_rows(req)[0]
    t = market.dt.datetime.strptime(r["newsDate"], "%Y-%m-%d %H:%M:%S").replace(tzinfo=market.zone("HK"))
    return JSON, json.dumps({"southbound_data": {"news": {"new_id": r["newsid"], "title": r["headline"],
                                                          "timestamp": str(int(t.timestamp()))}}}, ensure_ascii=False)


def news_content(req):
    """One story as a JSON object (NewsJsonParser.parseNewsMap), picked by refId or newsid; a feature
    (type=topic_detail&id=..) under "topic_detail" (parseTopicDetail). The story comes in the language
    asked (lang as sent), which the reader's cache key (refid_language) is built from; oldnewsid, the id that
    its share link names, is the story's id (the data set has one id a story)."""
    nid = req.get("refId") or req.get("refid") or req.get("newsid") or req.get("newsId") or req.get("id")
    rows = [r for sec in ("", "COM_", "NEWSRESREPORT") for r in _news_rows(req, section=sec) if r["newsid"] == nid]
    if req.get("type") == "topic_detail":
        return JSON, json.dumps({"topic_detail": [_feature_row(r) for r in rows]}, ensure_ascii=False)
    return JSON, json.dumps(dict(rows[0], language=req.get("lang"), oldnewsid=rows[0]["newsid"]) if rows else {}, ensure_ascii=False)


def rumor_share(req):
    """A market-talk story's share page (com_talrotia_news_rumor_share/rumours_*detail.php?newsid=..&page=1):
    its column, headline and content (none for an id that names no such story)."""
    body = "".join("<h3>%s%s</h3>%s" % (r["topic"], r["headline"], r["content"]) for r in
                   _news_rows(Req(req.name, "", {"lang": "tc"}, req.host), section="RUMOURS") if r["newsid"] == req.get("newsid"))
    return HTML, "<html><body>%s</body></html>" % body


def _feature_row(r):
    name = INSTRUMENTS[r["catalias"]][{"sc": "sc", "en": "en"}.get(r["language"].lower(), "tc")]
    return dict(r, id=r["newsid"], hl=r["headline"], images="", timestamp=r["newsDate"][:10],
                real_publish_up=r["newsDate"], catname=name, cattitle=name)


def features(req):
    """Feature lists (NewsListFragment, NewsListFragment2, the reader's feature row): the stories
    under the key `type` names (topic_latest, topic_catlist of topic `alias`, stockcode_related_content
    of `code`), `start` and `limit` paging them; topic_menu: the topics, one per related code."""
    kind = req.get("type")
    rows = _news_rows(Req(req.name, "", dict(req.params, limit="", code=req.get("code") or req.get("alias")), req.host))
    if kind == "topic_menu":
        return JSON, json.dumps({kind: [{"name": r["catname"], "alias": r["catalias"]} for r in
                                        {r["catalias"]: _feature_row(r) for r in rows}.values()]}, ensure_ascii=False)
    start = int(req.get("start") or 0)
    rows = rows[start:start + int(req.get("limit") or 20)]
    return JSON, json.dumps({kind: [_feature_row(r) for r in rows]}, ensure_ascii=False)


def corp_news(req):
    """A stock's announcements (parseNewsContent: "content" rows keyed newsid, newsdate); with
    newsid, the announcement's file (content.fileURL: its .htm page on this server, a type the reader opens)."""
    if req.name.endswith("web_url"):
        return JSON, json.dumps({"content": {"fileURL": "http://%s/com_talrotia_news_normal_share/%s.htm"
                                             % (req.host, req.get("newsid"))}})
    rows = [{("newsdate" if k == "newsDate" else k): v for k, v in r.items()} for r in _news_rows(req)]
    return JSON, json.dumps({"content": rows}, ensure_ascii=False)


def ipos(status):
    """IPOs of one status; dates as IpoUtils parses them (yyyy/MM/dd, the time dd/MM/yyyy HH:mm), a
    blank liststatus for one that is neither cancelled, suspended nor by introduction; the industry by
    its name in the language asked (the rows show it), its code as industrycode."""
    def handler(req):
        today = market.now("HK").date()   # application periods run by calendar days, not by the session
        out = []
        for code, tc, sc, en, price, lot, days, ind, st in data.IPOS:
            if status and st != status:
                continue
            listing = today + market.dt.timedelta(days=days)
            out.append({"code": code, "namechi": tc if req.get("lang") != "sc" else sc, "nameeng": en,
                        "name": en, "nature": tc, "industrycode": ind,
                        "industry": _industry_name(ind, req.get("lang")),
                        "listdate": listing.strftime("%Y/%m/%d"), "listprice": price, "offerp": price,
                        "offerpv2": price, "boardlot": lot, "admissionfee": "%.2f" % (float(price) * int(lot) * 1.01),
                        "appstart": (listing - market.dt.timedelta(days=10)).strftime("%Y/%m/%d"),
                        "append": (listing - market.dt.timedelta(days=5)).strftime("%Y/%m/%d"),
                        "appperiod": "%s - %s" % ((listing - market.dt.timedelta(days=10)).strftime("%Y/%m/%d"),
                                                  (listing - market.dt.timedelta(days=5)).strftime("%Y/%m/%d")),
                        "resdate": (listing - market.dt.timedelta(days=1)).strftime("%Y/%m/%d"),
                        "liststatus": "", "ipotype": "HK", "listmethod": "IPO",
                        "subscriptionfee": {"%d" % (int(lot) * n): "%.2f" % (float(price) * int(lot) * n * 1.01)
                                            for n in (1, 2, 3, 4)}})   # shares applied for -> amount due
        return JSON, json.dumps({"listing": out, "content": out,
                                 "timestamp": market.now("HK").strftime("%d/%m/%Y %H:%M")}, ensure_ascii=False)
    return handler


def _industry_name(sec, lang):
    """An industry's name in the language the IPO pages ask by (lang tc, sc, eng)."""
    return data.INDUSTRY_NAMES[sec][{"sc": 1, "eng": 2}.get(lang, 0)]


def _ipo_name(ipo, lang):
    return {"sc": ipo[2], "en": ipo[3], "SC": ipo[2], "ENG": ipo[3]}.get(lang, ipo[1])


def cornerstones(req):
    """IPOs with cornerstone investors (IpoParser.parseListingContent): subtype U those whose
    six-month lock-up ends ahead, R those whose lock-up has ended; code before cornerstones; nature the
    company's business (its industry), shown under its name."""
    today = market.current_day("HK")
    out = []
    for ipo in data.IPOS:
        offer, after, first, spons, unds, stones = data.IPO_DEALS[ipo[0]]
        free = today + market.dt.timedelta(days=ipo[6] + 182)
        days = (free - today).days
        if not stones or (days >= 0) != (req.get("subtype", "U") != "R"):
            continue
        price = float(ipo[4])
        rows = []
        for sid, name, amount in stones:
            shares = int(amount * 1e6 / price) // int(ipo[5]) * int(ipo[5])
            rows.append({"id": sid, "name": name, "betweenDate": str(max(days, 0)),
                         "freeFloatDate": free.strftime("%Y/%m/%d"), "currency": "HKD",
                         "investmentAmt": "%.1fM" % amount, "subscribed": "{:,}".format(shares),
                         "percentOfGlobalOffering": "%.2f%%" % (shares / (offer * 1e6) * 100),
                         "percentOfCompleteGlobalOffering": "%.2f%%" % (shares / (after * 1e6) * 100),
                         "mktShare": "%.1fM" % (shares * (first or price) / 1e6), "mktShareCurrency": "HKD"})
        out.append({"code": ipo[0], "name": ipo[3], "nature": _industry_name(ipo[7], req.get("lang")),
                    "industrycode": ipo[7], "cornerstones": rows})
    return JSON, json.dumps({"content": out}, ensure_ascii=False)


def _firm_ipos(fid, kind):
    """The listed IPOs a firm sponsored (S) or underwrote (U), with their first-day change."""
    out = []
    for ipo in data.IPOS:
        deal = data.IPO_DEALS[ipo[0]]
        if deal[2] is not None and fid in (deal[3] if kind == "S" else deal[4]):
            out.append((ipo, (deal[2] / float(ipo[4]) - 1) * 100))
    return out


def _firm_row(fid, kind, lang):
    ipos = _firm_ipos(fid, kind)
    best, worst = max(ipos, key=lambda r: r[1]), min(ipos, key=lambda r: r[1])
    en, tc, sc = data.FIRMS[fid]
    return {"id": fid, "name": {"SC": sc, "ENG": en}.get(lang, tc), "totalIpoCnt": str(len(ipos)),
            "totalIpoInitRaiseCnt": str(sum(1 for r in ipos if r[1] > 0)),
            "totalIpoInitDropCnt": str(sum(1 for r in ipos if r[1] < 0)),
            "totalIpoInitAvgChg": "%.2f%%" % (sum(r[1] for r in ipos) / len(ipos)),
            "bestStockCode": best[0][0], "bestStockName": _ipo_name(best[0], lang),
            "bestPercentChgOnListDay": "%.2f%%" % best[1], "worstStockCode": worst[0][0],
            "worstStockName": _ipo_name(worst[0], lang), "worstPercentChgOnListDay": "%.2f%%" % worst[1]}


def sponsor_top10(req):
    """Top ten sponsors (type S) or underwriters (U) by listed IPOs (IpoParser.parseTop10)."""
    kind = req.get("type", "S")
    rows = [_firm_row(f, kind, req.get("lang")) for f in data.FIRMS if _firm_ipos(f, kind)]
    rows.sort(key=lambda r: -int(r["totalIpoCnt"]))
    return JSON, json.dumps({"content": {"top10": rows[:10]}}, ensure_ascii=False)


def sponsor_head(req):
    """One firm's summary row (the top-10 row of typeID)."""
    fid, kind = req.get("typeID"), req.get("type", "S")
    if fid not in data.FIRMS or not _firm_ipos(fid, kind):
        return JSON, json.dumps({"content": []})
    return JSON, json.dumps({"content": [_firm_row(fid, kind, req.get("lang"))]}, ensure_ascii=False)


def sponsor_details(req):
    """The IPOs of one firm, newest first, with their sponsors and underwriters by name."""
    fid, kind, lang = req.get("typeID"), req.get("type", "S"), req.get("lang")
    names = lambda ids: {f: {"SC": data.FIRMS[f][2], "ENG": data.FIRMS[f][0]}.get(lang, data.FIRMS[f][1]) for f in ids}
    today = market.current_day("HK")
    rows = []
    for ipo, chg in sorted(_firm_ipos(fid, kind), key=lambda r: -r[0][6]):
        deal = data.IPO_DEALS[ipo[0]]
        rows.append({"code": ipo[0], "name": _ipo_name(ipo, lang), "percentChgOnListDay": "%.2f%%" % chg,
                     "listDate": (today + market.dt.timedelta(days=ipo[6])).strftime("%Y/%m/%d"),
                     "sponsors": names(deal[3]), "underwriters": names(deal[4])})
    return JSON, json.dumps({"content": rows}, ensure_ascii=False)


def corp_actions(kind):
    def handler(req):
        """Consolidations and splits, or rights issues, as a web page (CalendarCompinfoFrag): the
        latest, or with iscomingevent=y those ahead / iscumrights=y those still cum-rights; a
        tapped row posts "kind|ex-date|code" to the app's mq3.postMessage."""
        lang = req.tail.split("/")[0]
        today = market.current_day("HK")
        ahead = req.get("iscomingevent") == "y" or req.get("iscumrights") == "y"
        rows = []
        for code, k, ratio, days in sorted(data.CORP_ACTIONS, key=lambda a: -a[3]):
            if (k == "rights") != (kind == "rights") or (ahead and days < 0):
                continue
            inst = INSTRUMENTS[code]
            ex = (today + market.dt.timedelta(days=days)).strftime("%Y/%m/%d")
            value = "%s|%s|%s" % (k, ex, code)
            rows.append("<tr onclick='mq3.postMessage(JSON.stringify({value:\"%s\"}))'><td>%s</td><td>%s</td>"
                        "<td>%s</td><td>%s</td><td>%s</td></tr>"
                        % (value, code, {"sc": inst["sc"], "en": inst["en"]}.get(lang, inst["tc"]), k, ratio, ex))
        return HTML, "<html><body><table>%s</table></body></html>" % "".join(rows)
    return handler


def listed_ipos(req):
    """Listed IPOs, newest first, 20 a page (QuoteHelper.parseIpoMap, IpoListedFragment): offer
    and first-day prices from the deals, today's price drifting from the first-day close."""
    today = market.current_day("HK")
    rows = []
    for ipo in sorted((i for i in data.IPOS if i[8] == "listed"), key=lambda i: -i[6]):
        code, price, first = ipo[0], float(ipo[4]), data.IPO_DEALS[ipo[0]][2]
        rng = market._rng(code, today.toordinal())
        prev = first * (1 + market._rng(code, today.toordinal() - 1).uniform(-0.05, 0.05))
        last = first * (1 + rng.uniform(-0.05, 0.05))
        hi, lo = max(last, prev) * 1.01, min(last, prev) * 0.99
        rows.append({"code": code.zfill(5), "namechi": ipo[2] if req.get("lang") == "sc" else ipo[1],
                     "nameeng": ipo[3], "listdate": (today + market.dt.timedelta(days=ipo[6])).strftime("%Y/%m/%d"),
                     "listprice": ipo[4], "openlistdate": "%.2f" % first,
                     "oversubscribtionrate": "%.2f" % rng.uniform(1, 300), "onelotsuccessrate": "%.0f%%" % rng.uniform(5, 100),
                     "liststatus": "listed", "nominal": "%.3f" % last, "accchg": "%.2f%%" % ((last / price - 1) * 100),
                     "change": "%.3f" % (last - prev), "changepct": "%.2f%%" % ((last / prev - 1) * 100),
                     "high": "%.3f" % hi, "low": "%.3f" % lo, "52wkhigh": "%.3f" % max(hi, first, price),
                     "52wklow": "%.3f" % min(lo, first, price), "1mhigh": "%.3f" % hi, "1mlow": "%.3f" % lo,
                     "suspend": "N", "eventremindar": "", "guaranteeonelotsize": ipo[5], "listingCurrency": "HKD",
                     "lockUpPeriod": "Y" if data.IPO_DEALS[code][5] and ipo[6] > -182 else "N"})
    page = max(int(req.get("page") or 1), 1)
    return JSON, json.dumps({"listed": rows[(page - 1) * 20:page * 20], "remark": "",
                             "timestamp": market.now("HK").strftime("%Y-%m-%d %H:%M:%S")}, ensure_ascii=False)


def preipo_codes(req):
    """Multi-block lines key,x,a|b: per grey-market vendor (IpoGreyMarketFragment's brightsmart and
    phillip), the codes of the IPOs on the grey market (the day before listing)."""
    l0, l1 = market.update_time("HK")
    codes = "|".join(c[0] for c in data.IPOS if c[8] == "upcoming" and c[6] <= 1)
    return lines("content", l0, l1, "1,2,3", *["%s,1,%s" % (v, codes) for v in ("brightsmart", "phillip")], "*****")


def prelisting(req):
    """Listing applications (UpcomingIpoFragment's PreListingResponse): the IPOs ahead, posted 30
    and 10 days before listing (yyyy/MM/dd)."""
    today = market.current_day("HK")
    day = lambda ipo, n: (today + market.dt.timedelta(days=ipo[6] - n)).strftime("%Y/%m/%d")
    rows = [{"hkexid": ipo[0], "firstpostingdate": day(ipo, 30), "latestpostingdate": day(ipo, 10),
             "liststatus": ipo[8], "namechi": ipo[2] if req.get("lang") == "sc" else ipo[1], "nameeng": ipo[3],
             "board": {"sc": "主板", "eng": "Main Board"}.get(req.get("lang"), "主板"), "nature": ipo[7]}
            for ipo in data.IPOS if ipo[8] == "upcoming"]
    return JSON, json.dumps({"prelisting": rows, "remark": ""}, ensure_ascii=False)


def bank_files(req):
    name = req.tail.rsplit("/", 1)[-1]
    stamp = market.now("HK").strftime("%Y%m%d")
    files = ["Banks.json", "EligibleCurrency.json", "QuoteHK.json", "QuoteAS.json", "QuoteUS.json",
             "QuoteHKOddLot.json", "Forex.json", "ForexComparisonByCurrency.json", "Trade.json",
             "IpoSubscription.json", "IpoGreyMarket.json"]
    if name == "main2.json":
        return JSON, json.dumps({"filelist": [{"name": f, "timestamp": stamp} for f in files],
                                 "resetForexCounterTime": "0"})
    if name == "Banks.json":
        return JSON, json.dumps({"bankList": [{"bappID": b, "nameEng": e, "nameTc": t, "nameSc": s, "shortNameEng": e,
                                               "shortNameTc": t, "shortNameSc": s, "method": "associationFile",
                                               "oapiDomain": b.lower() + ".example", "oapiLogServer": "/oapi/oapi_mq.php",
                                               "oapiEncryptServer": "", "oapiDecryptServer": "",
                                               "associationFile": {"isNeedEncrypt": False,
                                                                   "targetURL": "https://%s.example/app?" % b.lower()},
                                               "forexDomain": {"HKD": "/bank_forex/%s/HKD" % b, "USD": "/bank_forex/%s/USD" % b},
                                               "urlScheme": {"androidScheme": ""},
                                               **{k + lang: text.replace("{bank}", name)
                                                  for k, texts in (("app2appDisclaimer", data.BANK_DISCLAIMER),
                                                                   ("forexRemarks", data.BANK_FOREX_REMARKS))
                                                  for lang, text, name in zip(("Eng", "Tc", "Sc"), texts, (e, t, s))}}
                                              for b, e, t, s in data.BANKS + data.BROKERS]},
                                ensure_ascii=False)
    if name == "EligibleCurrency.json":   # a JSON array of ForexBean: each currency quoted against HKD
        names = {}
        for c, i in INSTRUMENTS.items():   # names from the forex pairs ("FX_USDHKD", "美元/港元"...)
            if i["kind"] == "forex":
                for k, part in ((c[3:6], 0), (c[6:9], 1)):
                    names.setdefault(k, [i[n].split("/")[part] for n in ("tc", "sc", "en")])
        return JSON, json.dumps([{"code": k, "nameTc": tc, "nameSc": sc, "nameEng": en, "img": "",
                                  "banklist": [b[0] for b in data.BANKS]} for k, (tc, sc, en) in names.items()
                                 if k not in ("HKD", "XAU")], ensure_ascii=False)
    if name in files:   # Trade.json: a link per market of the data set, and forex
        links = [{"type": t, "landing": "SEC" if t != "forex" else "FX", "textTc": tc, "textEng": en, "textSc": sc,
                  "status": ""} for t, m, tc, sc, en in (("hkstocks", "HK", "港股", "港股", "HK stocks"),
                                                         ("ashares", "SH", "A股", "A股", "A shares"),
                                                         ("usstocks", "US", "美股", "美股", "US stocks"),
                                                         ("forex", "FX", "外匯", "外汇", "Forex"))
                 if name == "Trade.json" and any(i["market"] == m for i in INSTRUMENTS.values())]
        return JSON, json.dumps({"banklist": [{"bappID": b, "linkable": True, "separator": False, "links": links,
                                               "newStartTime": "", "newEndTime": "", "serverShortForm": b}
                                              for b, _, _, _ in data.BANKS]})
    return None


def bank_oapi(req):
    """A bank's OAPI log server (Banks.json oapiLogServer): the query the bank's page takes, which the app
    appends to the bank's associationFile targetURL."""
    if req.get("bappID") not in [b[0] for b in data.BANKS + data.BROKERS]:
        return TEXT, "ERR:bappID"
    return TEXT, urlencode([(k, req.get(k)) for k in ("bappID", "serviceFrom", "landing", "market", "code", "lang")])


def _hkd_per(ccy):
    """HKD for one unit of a currency, from the data set's forex pairs now (USD/HKD and the USD crosses)."""
    px = lambda c: float(market.quote_fields(c)["34"])
    usd = px("FX_USDHKD")
    for c in INSTRUMENTS:
        if INSTRUMENTS[c]["kind"] == "forex" and c != "FX_USDHKD":
            if c[3:6] == ccy and c[6:] == "USD":
                return px(c) * usd
            if c[3:6] == "USD" and c[6:] == ccy:
                return usd / px(c)
    return {"USD": usd, "HKD": 1.0}.get(ccy)


def _bank_rates(ccy, base="HKD"):
    """Each bank's T/T and notes bid/offer for a currency in `base`, spread around the mid rate."""
    mid = _hkd_per(ccy) / _hkd_per(base)
    t = market.now("HK")
    out = []
    for n, (b, e, tc, sc) in enumerate(data.BANKS):
        tt, notes = 0.0015 + 0.001 * n, 0.004 + 0.002 * n
        out.append((b, {"bid": mid * (1 - tt), "offer": mid * (1 + tt), "nbid": mid * (1 - notes),
                        "noffer": mid * (1 + notes), "time": t.strftime("%Y/%m/%d %H:%M:%S")}))
    return out


def _ccy_names(ccy):
    for c, i in INSTRUMENTS.items():
        if i["kind"] == "forex":
            for k, part in ((c[3:6], 0), (c[6:9], 1)):
                if k == ccy:
                    return [i[n].split("/")[part] for n in ("tc", "sc", "en")]
    return [ccy, ccy, ccy]


def _pair(ccy, base):
    f, t = _ccy_names(ccy), _ccy_names(base)
    return {"exchangecode": ccy + base, "from_currency_code": ccy, "to_currency_code": base,
            "from_currency_display_name": f[0], "to_currency_display_name": t[0],
            "from_currency_sc_display_name": f[1], "to_currency_sc_display_name": t[1]}


def _sorted(rows, field, order):
    key = {"data.T/T.bidRate": "bid", "data.T/T.offerRate": "offer", "data.Notes.bidRate": "nbid",
           "data.Notes.offerRate": "noffer", "data.bidRate": "bid", "data.offerRate": "offer"}.get(field, "offer")
    return sorted(rows, key=lambda r: r[1][key], reverse=order == "D")


def forex_comparison(req):
    """Bank rates of a currency against HKD (ForexRankBean): T/T and notes per bank, sorted as asked;
    directQuote=false asks the indirect quote, the currency per HKD (each bid the inverse of the offer)."""
    ccy = req.get("oapicurrency") or "USD"
    if _hkd_per(ccy) is None:
        return JSON, "[]"
    direct = req.get("directQuote") != "false"
    unit = 100 if ccy == "JPY" and direct else 1
    rates = _bank_rates(ccy) if direct else [(b, dict(r, bid=1 / r["offer"], offer=1 / r["bid"], nbid=1 / r["noffer"],
                                                       noffer=1 / r["nbid"])) for b, r in _bank_rates(ccy)]
    leg = lambda bid, offer, t: {"bidRate": round(bid * unit, 4), "offerRate": round(offer * unit, 4), "unit": unit,
                                 "lastupdatetime": t}
    local = market.now("HK").astimezone().strftime("%Y/%m/%d %H:%M:%S")   # ForexComparisonFragment reads it in the device's zone
    return JSON, json.dumps([{"_id": b + ccy, "src": b, "display_time": local,
                              "data": dict(_pair(ccy, "HKD"), **{"T/T": leg(r["bid"], r["offer"], r["time"]),
                                                                 "Notes": leg(r["nbid"], r["noffer"], r["time"])})}
                             for b, r in _sorted(rates, req.get("sortField"), req.get("order"))],
                            ensure_ascii=False)


def forex_alert_rates(req):
    """The best bank T/T rate of a currency against HKD for the alert hint (ForexDataBean), sorted as asked."""
    ccy = req.get("oapicurrency") or "USD"
    if _hkd_per(ccy) is None:
        return JSON, "[]"
    return JSON, json.dumps([{"_id": b + ccy, "src": b, "data": dict(
        _pair(ccy, "HKD"), _id=b + ccy, bidRate=round(r["bid"], 4), offerRate=round(r["offer"], 4), unit=1,
        rate_type="T/T", lastupdatetime=r["time"])}
        for b, r in _sorted(_bank_rates(ccy), req.get("sortField"), req.get("order"))], ensure_ascii=False)


def bank_forex(req):
    """A bank's forex board (Banks.json forexDomain, ForexBankViewModel): every currency against HKD or USD."""
    bank, base = (req.tail.split("/") + ["", ""])[:2]
    names = sorted({k for c, i in INSTRUMENTS.items() if i["kind"] == "forex" for k in (c[3:6], c[6:9])
                    if k not in (base, "XAU") and _hkd_per(k)})
    rows = []
    for ccy in names:
        for b, r in _bank_rates(ccy, base):
            if b == bank:
                rows.append(dict(_pair(ccy, base), bankbuy="%.4f" % r["bid"], banksell="%.4f" % r["offer"]))
    t = market.now("HK")
    return JSON, json.dumps({"data": rows, "mc_time": int(t.timestamp() * 1000),
                             "display_time": t.strftime("%Y/%m/%d %H:%M:%S")}, ensure_ascii=False)


def forex_deposits(req):
    """Time-deposit rates per bank (ForexDepositBean) of the currency the path names (_hkd, _usd, _gbp; RMB bare)."""
    ccy = {"_hkd": "HKD", "_usd": "USD", "_gbp": "GBP"}.get(req.name[len("com_talrotia_forex_deposit_bank_sort"):],
                                                         "RMB")
    terms = (("sevenday", 0.6), ("onemonth", 0.85), ("threemonth", 1.0), ("sixmonth", 1.05), ("oneyear", 1.0))
    rows = []
    for b, e, tc, sc in data.BANKS:
        kind, least, most, new, extra = data.DEPOSITS[b]
        rate = data.DEPOSIT_BASE[ccy] + extra
        rows.append(dict({k: "%.2f" % (rate * f) for k, f in terms}, banktype=kind, condition="", currency=ccy,
                         min=str(least), max=str(most), namechi=tc, nameeng=e, newmoney=new))
    return JSON, json.dumps(rows, ensure_ascii=False)


def web_page(req):
    """Company, financial and other web pages the app shows in a WebView."""
    codes = codes_of(req)
    title = req.name.replace("com_talrotia_", "").replace("_", " ")
    body = "".join("<p>%s %s %s %s</p>" % (c, INSTRUMENTS[c]["tc"], INSTRUMENTS[c]["en"],
                                           market.quote_fields(c)["34"]) for c in codes)
    return HTML, "<html><body><h3>%s</h3>%s</body></html>" % (title, body)


# ---------------------------------------------------------------- brokers and holdings

def _holding(pid, code, days_ago=0):
    """Shares a participant holds of a stock: a fixed share of the issue, drifting by day."""
    inst = INSTRUMENTS[code]
    base = market._rng(pid, code).uniform(0.005, 0.08)
    drift = 1 + 0.01 * market._rng(pid, code, market.current_day("HK").toordinal() - days_ago).uniform(-1, 1)
    return int(inst["shares"] * 1e6 * base * drift)


def _period_days(req):
    """The days of the asked period: a monthly interval counts 30 days a month."""
    for k in ("period", "interval", "intervalType"):
        if req.get(k).isdigit():
            return max(1, int(req.get(k))) * (30 if req.get("intervalType") == "monthly" else 1)
    return 1


def holding_rows(req):
    """Rows "1",pid,clearing id,holding,% of issue,date,n-day change,n-day % change,n-day holding,
    n-day %,English name,Chinese name; before them the "0" row of the Southbound holders (clearing ids A...) in
    the columns of a "1" row; after them seven "3" rows (group,% of issue) and seven "4" rows (group,n-day %
    change of the holding), in the order the summary reads by index: the intermediaries (the others),
    Southbound, all participants (2), the top 1, 3, 5 and 10 holders (6)."""
    date = market.current_day("HK").strftime("%Y-%m-%d")
    n = _period_days(req)
    code = resolve(req.get("stockcode") or req.get("code") or "")
    pairs = [(p, code) for p in data.PARTICIPANTS] if code else \
        [(p, c) for p in data.PARTICIPANTS if p[0] == req.get("pid") for c in universe(["HK"], ("stock",))]
    rows = []
    for (pid, cid, en, tc), c in pairs:
        now, before = _holding(pid, c), _holding(pid, c, n)
        shares = INSTRUMENTS[c]["shares"] * 1e6
        pct, chg_pct = now / shares * 100, (now - before) / before * 100
        rows.append([("1", pid if code else c, cid, now, "%.2f" % pct, date, now - before, "%.2f" % chg_pct, before,
                      "%.2f" % (before / shares * 100), en, tc), now - before, (now, before, shares)])
    desc = req.get("sortAsc", "N") != "Y"
    rows.sort(key=lambda r: r[1], reverse=desc)
    top = req.get("topN")
    body = [",".join(csv_cell(x) for x in r[0]) for r in (rows[:int(top)] if top.isdigit() else rows)]

    def group(rs):   # holding now and before, % of issue now and before, % change of the holding
        now, before = sum(r[2][0] for r in rs), sum(r[2][1] for r in rs)
        return (now, before, sum(r[2][0] / r[2][2] for r in rs) * 100, sum(r[2][1] / r[2][2] for r in rs) * 100,
                (now - before) / before * 100 if before else 0.0)

    sb, by_size = [r for r in rows if r[0][2].startswith("A")], sorted(rows, key=lambda r: -r[2][0])
    groups = [("intermediaries", group([r for r in rows if r not in sb])), ("southbound", group(sb)),
              ("all", group(rows))] + [("top%d" % k, group(by_size[:k])) for k in (1, 3, 5, 10)]
    s = groups[1][1]   # the Southbound group
    summary = ["0,,,%d,%.2f,%s,%d,%.2f,%d,%.2f,," % (s[0], s[2], date, s[0] - s[1], s[4], s[1], s[3])] if sb else []
    return lines(*(summary + body + ["3,%s,%.2f," % (k, g[2]) for k, g in groups]
                   + ["4,%s,%.2f," % (k, g[4]) for k, g in groups]))


def broker_velbenix(req):
    """Top holders of a stock: part(0 buy / 1 sell),date,pid,clearing id,n-day change,n-day %,
    % of issue,% of issue n days before,English name,Chinese name. Details: a holder's (pid) changes
    in each HK stock, the stock's code and names in place of the holder's, without the clearing id."""
    details = req.name.endswith("_details")
    code = resolve(req.get("stockcode") or req.get("code") or "")
    pairs = [(p, c) for p in data.PARTICIPANTS if p[0] == req.get("pid") for c in universe(["HK"], ("stock",))] \
        if details else [(p, code) for p in data.PARTICIPANTS] if code else []
    date = market.current_day("HK").strftime("%Y-%m-%d")
    n = _period_days(req)
    out = []
    for (pid, cid, en, tc), code in pairs:
        now, before = _holding(pid, code), _holding(pid, code, n)
        shares = INSTRUMENTS[code]["shares"] * 1e6
        row = ["0" if now >= before else "1", date, pid, cid, now - before, "%.2f" % ((now - before) / before * 100),
               "%.2f" % (now / shares * 100), "%.2f" % (before / shares * 100), en, tc]
        if details:
            del row[3]
            row[2], row[-2:] = code, [INSTRUMENTS[code]["en"], INSTRUMENTS[code]["tc"]]
        out.append(",".join(csv_cell(x) for x in row))
    return lines(*out)


def _top_parts(rows, top):
    """Net buyers (part 0) then net sellers (part 1), each by size of change, topN of each."""
    n = int(top) if top.isdigit() else len(rows)
    buy = sorted((r for r in rows if r[0] == "0"), key=lambda r: -abs(float(r[1])))[:n]
    sell = sorted((r for r in rows if r[0] == "1"), key=lambda r: -abs(float(r[1])))[:n]
    return lines(*(",".join(csv_cell(x) for x in r[2]) for r in buy + sell))


def velbenix_stock_change(req):
    """Participants' changes in a stock: part,date,pid,clearing id,n-day change,n-day %,% of issue,
    % of issue n days before,English name,Chinese name; topN buyers then topN sellers."""
    code = resolve(req.get("stockcode") or "")
    if not code:
        return ""
    date = market.current_day("HK").strftime("%Y-%m-%d")
    n, shares = _period_days(req), INSTRUMENTS[code]["shares"] * 1e6
    rows = []
    for pid, cid, en, tc in data.PARTICIPANTS:
        now, before = _holding(pid, code), _holding(pid, code, n)
        part = "0" if now >= before else "1"
        rows.append((part, now - before, [part, date, pid, cid, now - before, "%.2f" % ((now - before) / before * 100),
                                          "%.2f" % (now / shares * 100), "%.2f" % (before / shares * 100), en, tc]))
    return _top_parts(rows, req.get("topN"))


def _participant(req):
    """The participant asked for (pid); the first of the data set when none is named."""
    return next((p for p in data.PARTICIPANTS if p[0] == req.get("pid")), data.PARTICIPANTS[0])


def velbenix_participant_change(req):
    """A participant's changes by stock: part,date,code,n-day change,n-day %,% of issue,% of issue n days before,
    English name,Chinese name; topN buyers then topN sellers."""
    pid = _participant(req)[0]
    date = market.current_day("HK").strftime("%Y-%m-%d")
    n, rows = _period_days(req), []
    for c in universe(["HK"], ("stock",)):
        now, before = _holding(pid, c), _holding(pid, c, n)
        shares, part = INSTRUMENTS[c]["shares"] * 1e6, "0" if now >= before else "1"
        rows.append((part, now - before, [part, date, c, now - before, "%.2f" % ((now - before) / before * 100),
                                          "%.2f" % (now / shares * 100), "%.2f" % (before / shares * 100),
                                          INSTRUMENTS[c]["en"], INSTRUMENTS[c]["tc"]]))
    return _top_parts(rows, req.get("topN"))


def velbenix_participant_holding(req):
    """A participant's holdings: "1",date,top N,market value,% rows (all holdings, top 5, top 10); "2",date,industry,
    market value,% rows; "0",date,code,market value,% of portfolio,heavy-weighted,% of issue,n-day % change,
    English name,Chinese name rows (sortBy 3: market value), a page of pageSize."""
    pid = _participant(req)[0]
    date = market.current_day("HK").strftime("%Y-%m-%d")
    n, rows = _period_days(req), []
    for c in universe(["HK"], ("stock",)):
        if req.get("ind", None) is not None and data.INDUSTRY.get(c, "") != req.get("ind"):   # ind=: no industry
            continue
        now, before = _holding(pid, c), _holding(pid, c, n)
        value = now * market.today_summary(c)[3]
        rows.append([c, value, now / (INSTRUMENTS[c]["shares"] * 1e6) * 100, (now - before) / before * 100])
    total = sum(r[1] for r in rows) or 1
    rows.sort(key=lambda r: r[1], reverse=req.get("sortAsc", "N") != "Y")
    out = ["1,%s,%d,%d,%.2f" % (date, k, sum(r[1] for r in rows[:k]), sum(r[1] for r in rows[:k]) / total * 100)
           for k in (len(rows), 5, 10)]
    by_ind = {}
    for r in rows:
        by_ind[data.INDUSTRY.get(r[0], "")] = by_ind.get(data.INDUSTRY.get(r[0], ""), 0) + r[1]   # "": no industry
    out += ["2,%s,%s,%d,%.2f" % (date, k, v, v / total * 100) for k, v in sorted(by_ind.items())]
    page, size = req.get("page"), req.get("pageSize")
    first = (int(page) - 1) * int(size) if page.isdigit() and size.isdigit() and int(page) > 0 else 0
    for c, value, isc, chg in rows[first:first + int(size) if size.isdigit() else None]:
        out.append(",".join(csv_cell(x) for x in ("0", date, c, "%d" % value, "%.2f" % (value / total * 100),
                                                   "Y" if value / total > 0.1 else "N", "%.2f" % isc, "%.2f" % chg,
                                                   INSTRUMENTS[c]["en"], INSTRUMENTS[c]["tc"])))
    return lines(*out)


def broker_trans(req):
    """Broker rows in a stock, a broker firm a row. brokerType 2 (turnover): firm,turnover,traded shares,sell shares,buy shares,
    sell turnover,buy turnover,turnover difference,share difference,average,date; the others (net flows):
    firm,flow,turnover,shares,average,share %,turnover %,date,change. Dates as yyyy-MM-dd HH:mm:ss.
    brokerType 9 (a broker's trades, code the broker): a row a stock in the turnover form, the stock first."""
    btype = req.get("brokerType")
    rows = [(c, req.get("code"), c) for c in universe(["HK"], ("stock",))] if btype == "9" else \
        [(p[1], p[0], resolve(req.get("code") or "") or "700") for p in data.PARTICIPANTS]
    day = market.current_day("HK").strftime("%Y%m%d")
    date = market.dt.datetime.strptime(market.update_time("HK")[1], "%d/%m/%Y %H:%M:%S").strftime("%Y-%m-%d %H:%M:%S")
    outflow = btype in ("7", "15")   # net sellers; the others list net buyers
    out = []
    for i, (first, pid, code) in enumerate(rows):
        o, h, l, last, vol, turnover = market.today_summary(code)
        rng = market._rng(pid, code, day)
        share = rng.uniform(0.01, 0.1)
        shares = int(vol * share)
        if btype in ("2", "9"):
            sell = int(shares * rng.uniform(0.2, 0.8))
            buy = shares - sell
            out.append("%s,%d,%d,%d,%d,%d,%d,%d,%d,%.3f,%s" % (first, turnover * share, shares, sell, buy, sell * last,
                                                              buy * last, (buy - sell) * last, buy - sell, last, date))
            continue
        if (i % 2 == 1) != outflow:
            continue
        out.append("%s,%d,%d,%d,%.3f,%.2f,%.2f,%s,%d" % (first, shares, turnover * share, shares, last, share * 100,
                                                         share * 100, date, shares // 10))
    return lines(*out)


# ---------------------------------------------------------------- search, alerts, dividends

def search(req):
    """JSONP list of matches of q on code or name, limited to the markets in `exchange`. An A share's code is its six
    digits, its market in marketcode (the keypad adds the "SH."/"SZ." itself)."""
    q = (req.get("q") or req.get("text") or req.get("keyword")).strip().upper()
    exch = req.get("exchange").upper()
    exch = exch + ",SH,SZ" if "AS" in exch else exch   # "AS2": the A-share markets
    out = []
    for c, i in INSTRUMENTS.items():
        mk = {"SH": "SH", "SZ": "SZ", "US": "US"}.get(i["market"], "HK")
        if q and q not in c.upper() and not any(q in i[k].upper() for k in ("tc", "sc", "en")):
            continue
        if exch and exch not in ("ALL", "NULL") and mk not in exch:
            continue
        out.append({"code": c[3:] if c[:3] in ("SH.", "SZ.") else c, "nametchi": i["tc"], "nameschi": i["sc"], "nameen": i["en"],
                    "namech": i["sc"] if req.get("lang").upper() == "SC" else i["tc"],
                    "marketcode": mk, "market": mk, "exchange": mk, "mscode": "", "ibcode": ""})
    out.sort(key=lambda o: o["code"].lstrip("0") != q.lstrip("0"))   # the code that is the typed text first
    limit = req.get("limit")
    out = out[:int(limit)] if limit.isdigit() else out
    return "%s(%s)" % (req.get("jsonCallback") or "updateResult", json.dumps(out, ensure_ascii=False))


ALERTS = {}      # aid -> alert; kept while the server runs
LOCK = threading.Lock()
DIVIDENDS = {}   # uid -> set of codes


def _alert_state(a):
    """Status SS (sent) once the alert's condition holds on the current quote, else its own (U set, M modified)."""
    code = resolve(a["stock"])
    t = a["alerttype"]
    fid = "".join(ch for ch in t if ch.isdigit()) or "34"
    if code:
        have = market.quote_fields(code).get(fid, "")
        try:
            v, target = float(have), float(a["value"])
            hit = v <= target if "b" in t else v >= target
        except ValueError:
            hit = False
        if hit:
            return dict(a, status="SS", triggerValue=have, triggerTime=str(int(market.now("HK").timestamp() * 1000)))
    return a


def alert_add(req):
    with LOCK:
        aid = str(max(map(int, ALERTS), default=0) + 1)
        ALERTS[aid] = {"aid": aid, "pid": req.get("pid"), "uid": req.get("uid"), "stock": req.get("code"),
                       "alerttype": req.get("alerttype"), "value": req.get("value"),
                       "status": "U", "time": str(int(market.now("HK").timestamp() * 1000))}
    return JSON, json.dumps({"resultCode": "0", "aid": aid})


def alert_modify(req):
    a = ALERTS.get(req.get("aid"))
    if not a:
        return JSON, json.dumps({"resultCode": "-1"})
    a.update({k: req.get(k) for k in ("alerttype", "value", "code") if req.get(k)})
    a.update(stock=req.get("code") or a["stock"], status="M", time=str(int(market.now("HK").timestamp() * 1000)))
    return JSON, json.dumps({"resultCode": "0", "time": a["time"]})


def alert_delete(req):
    return JSON, json.dumps({"resultCode": "0" if ALERTS.pop(req.get("aid"), None) else "-1"})


def alert_search(req):
    rows = [_alert_state(a) for a in ALERTS.values() if a["uid"] == req.get("uid")]
    if not rows:
        return JSON, json.dumps({"resultCode": "-1", "totalCount": "0", "result": []})
    return JSON, json.dumps({"resultCode": "0", "totalCount": str(len(rows)), "result": rows})


def dividend(action):
    def handler(req):
        have = DIVIDENDS.setdefault(req.get("uid"), set())
        stocks = [c for c in req.get("stock").split(",") if c]
        if action == "add":
            have.update(stocks)
        elif action == "delete":
            have.difference_update(stocks)
        elif not have:
            return JSON, json.dumps({"resultCode": "-1", "totalCount": "0", "result": []})
        return JSON, json.dumps({"resultCode": "0", "totalCount": str(len(have)),
                                 "result": [{"stock": c} for c in sorted(have)]})
    return handler


def push_servlet(req):
    """server_url + /MobileInfoServlet, /ChangePriceAlertServlet, /DeleteDeviceServlet."""
    if req.tail not in ("MobileInfoServlet", "ChangePriceAlertServlet", "DeleteDeviceServlet"):
        return None
    return JSON, json.dumps({"resultCode": "0"})


def records(req):
    """Day records: time,open,low,high,close,vwap,volume,prev close,turnover,change,change %,amount."""
    code = resolve(req.get("code"))
    if not code:
        return ""
    bars = market.chart_bars(code, int(req.get("minType") or 100), False, int(req.get("limit") or 0))
    out, prev = [], None
    for ms, o, h, l, c, v in bars:
        p = prev if prev is not None else o
        turnover = v * (o + h + l + c) / 4
        out.append("%d,%s,%s,%s,%s,%.3f,%d,%s,%d,%.3f,%.2f,%d" % (ms, o, l, h, c, (o + h + l + c) / 4, v, p,
                                                                 turnover, c - p, (c - p) / p * 100, turnover))
        prev = c
    return lines(*out) if out else ""


def notice_bar(req):
    items = [{"title": r["headline"], "content": r["headline"], "weblink": ""} for r in _news_rows(req)[:3]]
    return JSON, json.dumps({"reponseResult": {"total": len(items), "content": items}}, ensure_ascii=False)


def seasonal_theme(req):
    """The theme of the version asked (/v<N>), as SeasonalThemeFomatter reads it: shown this week (start and
    end in epoch ms), its images named by the image keys (the app prefixes the theme's image path)."""
    start = market.dt.datetime.combine(market.now("HK").date(), market.dt.time(), market.zone("HK"))
    images = {k: k + ".png" for k in ("launcherIcon", "launcher_logo", "launcher", "app_top_left_corner_logo",
                                      "login_page_logo")}
    return JSON, json.dumps({"themeVersion": req.tail.lstrip("v"), "minVersionAndroid": "",
                             "startTime": str(int(start.timestamp() * 1000)),
                             "endTime": str(int((start + market.dt.timedelta(days=7)).timestamp() * 1000)),
                             "appIcon": "", "images": images})


def signal_csv(req):
    """Buy/sell signal texts per ratio bucket: ratio,tc,sc,en; the first row has no ratio."""
    rows = [",強弱平衡,强弱平衡,Balanced"]
    for v, word in (("0.7", "Strong"), ("0.6", "Mild"), ("0", "Neutral"), ("-0.6", "Mild sell"), ("-0.7", "Strong sell")):
        rows.append("%s,%s,%s,%s" % (v, word, word, word))
    return lines(*rows)


# ---------------------------------------------------------------- other JSON and images

def image(req):
    """An icon or picture the app loads by URL: a small chart of the named code, else a blank."""
    codes = codes_of(req) or [c for c in map(resolve, [req.get("Code"), req.tail.rsplit(".", 1)[0]]) if c]
    w = min(int(req.get("x") or 64), 800)
    h = min(int(req.get("y") or 64), 400)
    closes = [b[4] for b in market.minute_bars(codes[0], market.current_day(INSTRUMENTS[codes[0]]["market"]))] \
        if codes else []
    return PNG, png(w, h, closes)


def dividends_of(req):
    """A stock's dividend history (ListJsonParser): code, names and one row a year. Dates as the readers
    parse them: yyyy/MM/dd for US stocks, dd/MM/yyyy otherwise; each market's rows under the keys its
    adapter branch reads. A-share codes come without their SH./SZ. prefix, US codes as their display name."""
    asked = req.get("code") or ""
    prefixes = {"com_talrotia_dividend_ashare_personal": ("SH.", "SZ."), "com_talrotia_dividend_us_personal": ("US.",)}
    code = next((c for c in [resolve(asked)] + [resolve(p + asked) for p in prefixes.get(req.name, ())] if c), None)
    if not code:
        return JSON, json.dumps({"code": asked, "content": []})
    inst = INSTRUMENTS[code]
    today = market.current_day("HK")
    fmt = "%Y/%m/%d" if req.name == "com_talrotia_dividend_us_personal" else "%d/%m/%Y"
    day = lambda y, m, d: market.dt.date(y, m, d).strftime(fmt)
    rows = []
    for y in range(3):
        year = today.year - 1 - y
        row = {"exdate": day(year, 5, 15), "particulars": "%s %.2f" % (inst["currency"], inst["dps"])}
        if req.name == "com_talrotia_dividend_personal":   # HK rows: release date, book close period, financial year
            row.update(releasedate=day(year, 3, 20), bkclsfrm=day(year, 5, 17), bkclsto=day(year, 5, 18),
                       payabledate=day(year, 6, 1), finyear=str(year - 1))
        else:   # A-share and US rows: announcement, record and pay dates (A shares their financial year)
            row.update(anndate=day(year, 3, 20), recorddate=day(year, 5, 16), paydate=day(year, 6, 1))
            if req.name == "com_talrotia_dividend_ashare_personal":
                row["financialyear"] = str(year - 1)
        rows.append(row)
    return JSON, json.dumps({"code": code, "name": inst["en"], "namechi": inst["tc"], "nameeng": inst["en"],
                             "pageno": "1", "noofpage": "1", "content": rows}, ensure_ascii=False)


def newest_dividends(markets):
    def handler(req):
        """Latest dividend announcements of the markets' stocks, newest first, 20 a page
        (ListJsonParser.parsePagedResult: pageno, noofpage, content rows)."""
        today = market.current_day("HK")
        lang = (req.get("stockLang") or req.get("lang")).lower()
        rows = []
        for i, code in enumerate(universe(markets, ("stock",))):
            inst = INSTRUMENTS[code]
            ann = today - market.dt.timedelta(days=i)
            day = lambda n: (ann + market.dt.timedelta(days=n)).strftime("%Y-%m-%d")
            rows.append({"code": code.split(".", 1)[1] if inst["market"] in ("SH", "SZ", "US") else code,   # A codes bare, US by symbol
                         "name": {"sc": inst["sc"], "eng": inst["en"]}.get(lang, inst["tc"]),
                         "namechi": inst["sc"] if lang == "sc" else inst["tc"], "nameeng": inst["en"],
                         "anndate": day(0), "exdate": day(20), "bclsdatefrom": day(22), "bclsdateto": day(23),
                         "recorddate": day(23), "paydate": day(35), "finyear": str(ann.year - 1),
                         "financialyear": str(ann.year - 1),
                         "particulars": "%s %.2f" % (inst["currency"], inst["dps"])})
        page = max(int(req.get("page") or 1), 1)
        return JSON, json.dumps({"pageno": str(page), "noofpage": str(max((len(rows) + 19) // 20, 1)),
                                 "content": rows[(page - 1) * 20:page * 20]}, ensure_ascii=False)
    return handler


def popularity(req):
    """Most traded stocks, by turnover: {"stock": [...]} for HK, {"ashare": [...]} for A shares."""
    key = "ashare" if req.get("type") == "ashare" else "stock"
    codes = universe(["SH", "SZ"] if key == "ashare" else ["HK"], ("stock",))
    codes.sort(key=lambda c: -float(market.quote_fields(c)["37"]))
    return JSON, json.dumps({key: [{"code": c, "nametc": INSTRUMENTS[c]["tc"], "namesc": INSTRUMENTS[c]["sc"],
                                    "nameeng": INSTRUMENTS[c]["en"]} for c in codes]}, ensure_ascii=False)


def etf_ownership(req):
    code = resolve(req.get("code") or "")
    etfs = [c for c in universe(kinds=("etf",)) if code and code in data.CONSTITUENTS.get(
        "US.SPI500" if c == "US.SPY" else "HSIS.HSI", [])] if code else []
    name = {"sc": "sc", "tc": "tc"}.get(req.get("stockLang"), "en")
    day = market.current_day("US").strftime("%Y-%m-%d")
    content = [{"ownercodeMS": c.split(".")[-1], "ownercodeIB": c, "ownername": INSTRUMENTS[c][name],
                "totalholdpercent": "%.2f" % market._rng(c, code).uniform(1, 9), "helddate": day,
                "timestamp": INSTRUMENTS[c]["market"]} for c in etfs]
    return JSON, json.dumps({"totalResultNum": str(len(content)), "cacheTime": market.now("US").strftime("%Y/%m/%d %H:%M"),
                             "content": content}, ensure_ascii=False)


AI_CATEGORIES = [("HSIS.HSI", "恒生指數", "恒生指数", "Hang Seng Index"), ("hot_stock", "焦點", "焦点", "Focus"),
                 ("hot_sector.SEC.9", "資訊科技", "资讯科技", "Information Technology")]


def _ai_codes(category, req):
    """The HK stocks of an AI category: an index's constituents, the most traded (focus), a sector's stocks; the
    codes asked (customCodes) as a field (AiDrStockHelper) or in the JSON body (PortfolioListFragment)."""
    hk = universe(["HK"], ("stock",))
    if category == "customCodes":
        codes = req.get("customCodes") or json.loads(req.get("noKey") or "{}").get("customCodes", "")
        return [c for c in map(resolve, codes.split(",")) if c in hk]
    if category == "fullCodeList":
        return [c for c in hk if any(c in _ai_codes(k, req) for k, _, _, _ in AI_CATEGORIES)]
    if category == "hot_stock":
        return sorted(hk, key=lambda c: -float(market.quote_fields(c)["37"]))[:3]
    if category.startswith("hot_sector."):
        return [c for c in hk if data.INDUSTRY.get(c) == category[len("hot_sector."):]]
    return [c for c in data.CONSTITUENTS.get(category, []) if c in hk]


def ai_categories(req):
    """AI analysis (AnalysisManager): the category list, or each category's stocks with their figures and a
    headline read off them, under {"publishDateFrom", "codeList": {"<category>": [...]}}."""
    category = req.get("category")
    if category == "categoryList":
        return JSON, json.dumps({"categoryList": [{"category": c, "tc": tc, "sc": sc, "en": en, "order": i}
                                                  for i, (c, tc, sc, en) in enumerate(AI_CATEGORIES)]},
                                ensure_ascii=False)
    day = market.current_day("HK").strftime("%Y-%m-%dT00:00:00.000Z")   # 08:00 in Hong Kong
    rows = []
    codes, key = _ai_codes(category, req), req.get("sortFieldID")
    if key:   # the list page's sort choice: a field (1 code, 36 change %) ascending (A) or descending (D)
        codes.sort(key=lambda c: float(market.quote_fields(c)[key]), reverse=req.get("sort") == "D")
    for c in codes:
        q = market.quote_fields(c)
        trend = "above" if float(q["34"]) >= (float(q["11"]) + float(q["12"])) / 2 else "below"
        rows.append(dict({f: q.get(f, "") for f in ("2", "3", "4", "40", "36", "41", "42", "11", "12", "9", "10",
                                                     "286")}, code=c, category=category,
                         headline="%s %s%% today, %s the middle of its 52-week range %s-%s"
                                  % (q["4"], q["36"], trend, q["12"], q["11"])))
    return JSON, json.dumps({"publishDateFrom": day, "updatedDate": day, "codeList": {category: rows}},
                            ensure_ascii=False)


def _southbound_holding(code, days_ago=0):
    return sum(_holding(p[0], code, days_ago) for p in data.PARTICIPANTS if p[0] == "B004")


def southbound_history(req):
    """A stock's Southbound holding by day: date,% of issue,change %,holding,currency,value,shares."""
    code = resolve(req.get("stockcode") or req.get("code") or "")
    if not code:
        return ""
    shares = INSTRUMENTS[code]["shares"] * 1e6
    out = []
    for day in market.trading_days("HK", 30):
        ago = (market.current_day("HK") - day).days
        h, prev = _southbound_holding(code, ago), _southbound_holding(code, ago + 1)
        out.append("%s,%.2f,%.2f,%d,%s,%.0f,%d" % (day.isoformat(), h / shares * 100, (h - prev) / shares * 100, h,
                                                   INSTRUMENTS[code]["currency"], h * market.day_bar(code, day)[3], h))
    return lines(*out)


def southbound_change(req):
    """One line: a stock's Southbound holding change over 1, 5, 10, 20 and 60 days (shares, %
    of issue, value, % change), then the date and holding."""
    code = resolve(req.get("stockcode") or req.get("code") or "")
    if not code:
        return ""
    shares = INSTRUMENTS[code]["shares"] * 1e6
    h = _southbound_holding(code)
    price = float(market.quote_fields(code)["34"])
    cells = []
    for n in (1, 5, 10, 20, 60):
        d = h - _southbound_holding(code, n)
        cells += ["%d" % d, "%.2f" % (d / shares * 100), "%.0f" % (d * price), "%.2f" % (d / (h - d) * 100)]
    return "%s,%s,%d\n" % (",".join(cells), market.current_day("HK").isoformat(), h)


def southbound_totals(req):
    """Net buying per Connect channel (HBT-ST Shanghai, KBT-ST Shenzhen): key,5 days,1 month,3 months."""
    out = []
    for key in ("HBT-ST", "KBT-ST"):
        out.append("%s,%s" % (key, ",".join("%.0f" % market._rng(key, n, market.current_day("HK")).uniform(-5e9, 2e10)
                                            for n in (5, 21, 63))))
    return lines(*out)


def us_events(req):
    """A US stock's events within the period (1w: a week either side of today) as the event banner
    reads them: {"content": [{date dd/MM/yyyy, time, timezone, eventTypeID, eventTypeName, eventStatus}]}."""
    code = (codes_of(req) or [None])[0]
    lang = {"tc": 0, "sc": 1}.get(req.get("lang"), 2)
    today = market.now("US").date()
    rows = [{"date": (today + market.dt.timedelta(days=d)).strftime("%d/%m/%Y"), "time": t, "timezone": "EST",
             "eventTypeID": tid, "eventTypeName": names[lang], "eventStatus": status}
            for c, d, t, tid, *names, status in data.US_EVENTS if c == code and abs(d) <= 7]
    return JSON, json.dumps({"content": rows}, ensure_ascii=False)


def flow_trend(req):
    """Today's capital flow every minType minutes by order size, as the trend chart reads it:
    code,time (epoch ms),size,net flow so far,turnover of the interval,time of its last minute; split
    over the sizes as market.capital_flow splits the day's."""
    code = resolve(req.get("code"))
    if not code or not market.has_capital_flow(code):
        return ""
    day = market.current_day(INSTRUMENTS[code]["market"])
    span = int(req.get("minType") or 5) * 60000
    wb, ws = market.flow_weights(code, day)
    net, rows = dict.fromkeys(market.SIZES, 0.0), {}
    for b in market.minute_bars(code, day):
        t = market.bar_turnover(code, b)
        for s, w in zip(market.SIZES, wb if b[4] >= b[1] else ws):
            part = t * w / sum(wb if b[4] >= b[1] else ws)
            net[s] += part if b[4] >= b[1] else -part
            key = (b[0] - b[0] % span, s)
            rows[key] = (net[s], rows.get(key, (0, 0))[1] + part, b[0])
    return "".join("%s,%d,%s,%.0f,%.0f,%d\n" % (req.get("code"), k, s, v[0], v[1], v[2])
                   for (k, s), v in sorted(rows.items(), key=lambda kv: (kv[0][0], market.SIZES.index(kv[0][1]))))


def ranking_capital_flow(req):
    """Southbound flows by stock: part (0 in / 1 out),date,code,value,shares,turnover,% of issue,
    English name,Chinese name."""
    date = market.current_day("HK").strftime("%Y-%m-%d")
    n = _period_days(req)
    rows = []
    for c in universe(["HK"], ("stock",)):
        chg = _southbound_holding(c) - _southbound_holding(c, n)
        value = chg * float(market.quote_fields(c)["34"])
        rows.append((abs(value), "%d,%s,%s,%.0f,%d,%.0f,%.2f,%s,%s" % (
            1 if chg < 0 else 0, date, c, abs(value), abs(chg), abs(value),
            abs(chg) / (INSTRUMENTS[c]["shares"] * 1e6) * 100, csv_cell(INSTRUMENTS[c]["en"]), INSTRUMENTS[c]["tc"])))
    rows.sort(reverse=True)
    top = req.get("topN")
    return lines(*[r[1] for r in (rows[:int(top)] if top.isdigit() else rows)])


def ranking_industry_holdings(req):
    """Southbound holdings by industry: date,industry,holding,value,stocks,,,,southbound %,other %,,."""
    date = market.current_day("HK").strftime("%Y-%m-%d")
    per = {}
    for c, ind in data.INDUSTRY.items():
        if INSTRUMENTS[c]["market"] == "HK":
            h, value, n = per.get(ind, (0, 0.0, 0))
            per[ind] = (h + _southbound_holding(c), value + _southbound_holding(c) * float(market.quote_fields(c)["34"]), n + 1)
    total = sum(v for _, v, _ in per.values()) or 1
    return lines(*["%s,%s,%d,%.0f,%d,,,,%.2f,%.2f,," % (date, ind, h, v, n, v / total * 100, 100 - v / total * 100)
                   for ind, (h, v, n) in per.items()])


def ranking_stock_holdings(req):
    """Southbound holdings by stock: date,code,holding,% of issue,English name,Chinese name."""
    date = market.current_day("HK").strftime("%Y-%m-%d")
    rows = sorted(((_southbound_holding(c), c) for c in universe(["HK"], ("stock",))), reverse=True)
    return lines(*["%s,%s,%d,%.2f,%s,%s" % (date, c, h, h / (INSTRUMENTS[c]["shares"] * 1e6) * 100,
                                            csv_cell(INSTRUMENTS[c]["en"]), INSTRUMENTS[c]["tc"]) for h, c in rows])


def market_status(req):
    l0, l1 = market.update_time("HK")
    return lines(l0, l1, "%s,%d" % (req.get("code") or "HSI", 1 if market.market_open("FUT") else 0))


# ---------------------------------------------------------------- routes

HK_INDEX = ["HSIS.HSI", "HSIS.CEI", "HSIS.TEH", "HSIS.AOI"]
ROUTES = {
    # reference data
    "url_108": r108(False), "url_108_us": r108(True), "com_talrotia_108_selector": selector,
    "com_talrotia_index_json": json_list(universe(kinds=("index",))),
    "com_talrotia_index_json2": index_json2,
    "com_talrotia_future_json": json_list(universe(kinds=("future",))),
    "com_talrotia_future_json2": future_json2,
    "com_talrotia_etf_json": etf_json,
    "com_talrotia_forex_commodity_list": forex_commodity_json,
    "com_talrotia_forex_crypto_currency_json": crypto_json,
    "com_talrotia_velbenix_participant_servlet": lambda req: (JSON, json.dumps(
        [{"id": p[0], "code": p[1], "nameEn": p[2], "nameTc": p[3], "nameSc": p[3]} for p in data.PARTICIPANTS],
        ensure_ascii=False)),
    "url_us_ms_ib_code": json_list(universe(["US"], ("stock", "etf", "index"))),
    "com_talrotia_forex_currency_url": quote(universe(["FX"], ("forex",))),
    # quotes and names
    "com_talrotia_stock_name": quote(fields=["2", "3", "4"]),
    "com_talrotia_us_stock_name": quote(),   # US quotes: names and prices (MelteVexView, QuoteContainerFragment read 34/36/40/49)
    "com_talrotia_indexbar_url": quote(HK_INDEX),
    "com_talrotia_dashboard_index_block_url": quote(HK_INDEX),
    "com_talrotia_dashboard_index_local": quote(HK_INDEX), "com_talrotia_dashboard_index_local_15dl": quote(HK_INDEX),
    "com_talrotia_dashboard_index_local_hdl": quote(HK_INDEX),
    "com_talrotia_dashboard_market_analisis_hk_share": quote(),
    # sorted lists
    "com_talrotia_sort_url": sort_handler(["HK", "SH", "SZ"]),
    "com_talrotia_sort_us_url": sort_handler(["US"]),
    "com_talrotia_us_industry_sort_url": sort_handler(["US"], ("153", "901", "902")),
    # chart history, trades, small charts
    "com_talrotia_chart_stock_url": chart, "com_talrotia_chart_index_url": chart,
    "com_talrotia_chart_future_url": chart, "com_talrotia_chart_forex_url": chart,
    "com_talrotia_chart_quote_url": chart, "com_talrotia_chart_quote_us_url": chart,
    "com_talrotia_ashare_quota_tradeday": chart,   # the Connect quota history (col = its keys)
    "com_talrotia_quote_trans_dets_whole_day_trans": transactions, "com_talrotia_dual_trans": price_levels,
    "com_talrotia_static_chart": small_chart,
    # sign-in and session
    "com_talrotia_login_bmp": lambda req: (JSON, json.dumps({"valid": "Y", "token": "guest"})),
    "com_talrotia_login_mobile_login": mobile_login, "com_talrotia_cams_url": cams,
    "com_talrotia_ssip": ssip, "com_talrotia_ssip_url": ssip, "com_talrotia_ssip_us_url": ssip,
    "com_talrotia_session_url": lambda req: (JSON, json.dumps({"status": "0"})),
    "com_talrotia_verify_url": lambda req: (JSON, json.dumps({"status": "F", "mobile": "F"})),
    "com_talrotia_quote_url": lambda req: lines("quotecount=0", "snapshot=D",
                                                "time=" + market.update_time("HK")[1]),
    "com_talrotia_is_test": lambda req: req.host if req.get("type") == "server" else "prod",
    "com_talrotia_ip_taobao": lambda req: (JSON, json.dumps({"data": {"country": "HK", "region": "HK"}})),
    "com_talrotia_ip_pconline": lambda req: (JSON, json.dumps({"pro": "HK"})),
    # news, IPO, banks, push
    "com_talrotia_news_url": news, "com_talrotia_news_multilangV2": news,
    "com_talrotia_notification_news_url": news, "com_talrotia_quote_relatednews": news,
    "com_talrotia_news_related_quote": news, "com_talrotia_us_news_r6_url": news,
    "com_talrotia_news_content_url": news_content, "com_talrotia_global_search_news_headline": news_search,
    "com_talrotia_global_search_news_hot_list": news_search,
    "com_talrotia_news_commentary_author": commentary_authors,
    "com_talrotia_upcomingipo": ipos("upcoming"), "com_talrotia_listipo_rt": listed_ipos,
    "com_talrotia_prelisting": prelisting, "com_talrotia_preipo_codelist": preipo_codes,
    "com_talrotia_bs_ipo": grey_market, "com_talrotia_phillip_ipo": grey_market,
    "com_talrotia_main": bank_files, "oapi": bank_oapi,
    "com_talrotia_cornerstone_upcoming_free": cornerstones, "com_talrotia_sponsor_underwriter": sponsor_top10,
    "com_talrotia_sponsor_underwriter_details": sponsor_details,
    "com_talrotia_sponsor_underwriter_details_head_item": sponsor_head,
    "com_talrotia_ci_div_consplit": corp_actions("consplit"), "com_talrotia_ci_div_rights": corp_actions("rights"),
    "com_talrotia_server_url": push_servlet,
    # search, alerts, dividend reminders
    "com_talrotia_autoCompleteV2": search, "com_talrotia_broker_autocomplete_serach": search,
    "com_talrotia_alert_url_add": alert_add, "com_talrotia_alert_url_modify": alert_modify,
    "com_talrotia_alert_url_del": alert_delete, "com_talrotia_alert_searchMsg": alert_search,
    "add_dividend_servlet": dividend("add"), "delete_dividend_servlet": dividend("delete"),
    "search_dividend_servlet": dividend("search"),
    "com_talrotia_quote_trans_5day_url": records, "com_talrotia_dash_noticebar_api": notice_bar,
    "com_talrotia_survey_list_url": lambda req: (JSON, json.dumps({"message": []})),   # the data set has no surveys
    "com_talrotia_quote_buysell_signal_csv": signal_csv,
    # brokers and participant holdings
    "com_talrotia_broker_velbenix": broker_velbenix, "com_talrotia_broker_velbenix_details": broker_velbenix,
    "com_talrotia_broker_trans": broker_trans, "com_talrotia_broker_trans_bmp": broker_trans,
    "com_talrotia_velbenix_stock_holding": holding_rows,
    "com_talrotia_velbenix_participant_holding": velbenix_participant_holding,
    "com_talrotia_velbenix_stock_change": velbenix_stock_change,
    "com_talrotia_velbenix_participant_change": velbenix_participant_change,
    # other JSON, images
    "stand-in": lambda req: grant(req) if req.tail == "grant" else None,   # a test's own call (see USERS)
    "com_talrotia_check_version": lambda req: (JSON, json.dumps({"errorCode": "", "returnCode": "RTN00000"})),
    "com_talrotia_login_aca_login": aca_login,
    "com_talrotia_get_hashcode": lambda req: (JSON, json.dumps({"code": ""})),
    "com_talrotia_getnotalotlist": lambda req: (JSON, json.dumps({"data": {c: [b[0] for b in data.BANKS]
                                                                           for c in universe(["HK"], ("stock",))}})),
    "com_talrotia_seasonal_theme_info": seasonal_theme,
    "com_talrotia_setting_feedback_url": lambda req: (JSON, json.dumps({"message": "success"})),
    "com_talrotia_dividend_personal": dividends_of, "com_talrotia_dividend_ashare_personal": dividends_of,
    "com_talrotia_dividend_us_personal": dividends_of,
    "com_talrotia_dividend_newest": newest_dividends(["HK"]),
    "com_talrotia_dividend_ashare_newest": newest_dividends(["SH", "SZ"]),
    "com_talrotia_dividend_us_newest": newest_dividends(["US"]), "com_talrotia_popularity_list": popularity,
    "com_talrotia_us_stock_etf_ownership": etf_ownership, "com_talrotia_ai_stock_analysis_code_list": ai_categories,
    "com_talrotia_dash_ranking_industry_holdings": ranking_industry_holdings, "com_talrotia_dash_ranking_news": southbound_news,
    "com_talrotia_dash_ranking_capital_flow": ranking_capital_flow,
    "com_talrotia_dash_ranking_stock_holdings": ranking_stock_holdings,
    "com_talrotia_news_feature_content": news_content, "com_talrotia_market_status": market_status,
    "com_talrotia_quote_capflow_trend_turnover_mins": flow_trend,
    "com_talrotia_forex_icon": image, "com_talrotia_seasonal_theme_images": image,
    "com_talrotia_market_forex_chart_url": image,
}

# Line-format quote lists: the codes asked (or the endpoint's own list), all their fields.
for _name in ("quote_us_url", "future_quote", "market_hkstock_url", "market_hkstock_unexpand_url",
              "quote_underly_url", "quote_ah_url", "quote_dtdc_url", "quote_bidask_url", "us_list_url",
              "ashare_stock_url", "ashare_stock_unexpand_url", "ashare_hkstock_url", "ashare_hkstock_unexpand_url",
              "quote_stock_url", "quote_ashare_url", "quote_etf_url", "quote_cbbc_url", "quote_warr_url",
              "quote_inlinewarr_url", "watchlist_hk_url", "watchlist_hk_stock_unexpand_url", "watchlist_us_url",
              "watchlist_ashare_url", "watchlist_ashare_stock_unexpand_url", "quote_adui_url", "us_adui_url",
              "chart_quote_url", "chart_quote_us_url", "interval_gainer_url", "market_capital_flow_today",
              "quote_capital_flow_today", "market_commodity_url", "market_index_url", "market_index_unexpand_url",
              "market_industry_stock_url", "market_industry_updown_url", "market_sector_ah_url",
              "market_sector_ah_url_a", "market_sector_adr_url", "market_sector_dtdc_url", "market_sector_etf_url",
              "market_sector_exchange_url", "queue_ashare_url", "quote_trans_chart_nominal",
              "quote_trans_turnover_today", "us_lead_stock_url", "us_post_market_content_url",
              "us_pre_market_content_url", "us_trade_status_url", "future_record_url", "future_underly", "quote_title_url",
              "dashboard_fh_adui", "ashare_quota", "forex_mkt_crypto", "market_trans_netflow",
              "market_trans_turnover_summary", "quote_turnover_summary", "portfolio_dl"):
    ROUTES.setdefault("com_talrotia_" + _name, quote())
ROUTES["com_talrotia_market_capflow_filterlist_url"] = capflow_filterlist
# The A-share queue tab without real-time rights (QueueQuoteFragment2) reads its trades, depth, limits and volume ratio from this reply.
ROUTES["com_talrotia_queue_ashare_url"] = quote(extra=("82S1", "318", "325"))
ROUTES["com_talrotia_market_sector_adr_url"] = adr_quote
ROUTES["com_talrotia_market_full_turnover_summary_servlet_url"] = turnover_summary
ROUTES["com_talrotia_market_capital_flow_today"] = capital_flow_today
ROUTES["com_talrotia_market_commodity_url"] = commodity_quote
for _name in ("outstanding_distribution", "index_outstanding_distribution"):
    ROUTES[_name] = outstanding
for _name in ("warr_list_quote", "cbbc_list_quote"):
    ROUTES[_name] = quote(universe(["HK"], ("warrant",) if _name.startswith("warr") else ("cbbc",)))
# JSON data servlets: one row per code asked.
ROUTES.update({"com_talrotia_velbenix_stock_latest_chart_servlet": southbound_history,
               "com_talrotia_velbenix_holding_change_servlet": southbound_change,
               "com_talrotia_dash_hk_quote_search_servlet": southbound_totals})
ROUTES["com_talrotia_quote_underlying_asset_url"] = quote()
ROUTES["com_talrotia_quote_us_stock_event_url"] = us_events
ROUTES["com_talrotia_free_user_id_servlet"] = lambda req: "F%08d" % (market._rng(req.get("pid"), id(req)).randrange(10 ** 8))
# News lists.
ROUTES.setdefault("com_talrotia_news_comment_list", news)
ROUTES.update({"com_talrotia_quote_news_feature_list": features, "com_talrotia_news_feature_list": features,
               "com_talrotia_quote_related_corp": corp_news, "com_talrotia_quote_related_corp_web_url": corp_news,
               "com_talrotia_news_rumor_share": rumor_share})
# Web pages (WebView).
for _name in ("company_profile_url", "business_review_url", "company_structure_url", "basic_data_url",
              "financial_ratio_url", "profit_loss_url", "profit_estimation_url", "ca_sdi_url", "ca_fund_url",
              "ca_buyback_url", "short_sell_url", "ashare_company_profile_url", "ashare_dividend_url",
              "ashare_profit_loss_url", "ashare_financial_position_url", "ashare_cashflow_url",
              "ashare_financial_ratio_url", "dividend_url", "us_company_info_url", "us_profit_estimation_url",
              "us_financial_overview_url", "us_financial_income_statem_url", "us_financial_pos_url",
              "us_financial_cash_flow_url", "us_ownership_overview_url", "us_ownership_institution_url",
              "us_ownership_fund_url", "us_ownership_insider_url", "market_short_sell_url",
              "market_chinaindex_web_url", "market_globalindex_web_url", "ashare_education_connect_url",
              "ashare_education_ashare_url", "us_education_url", "market_inline_warrant_guide_url",
              "setting_privacy_policy_api", "setting_privacy_policy_api_sc", "setting_securitytips_api",
              "velbenix_base_explain_web", "velbenix_detais_participant_web", "stock_screener_url", "survey_url",
              "menu_ad_url", "hsbc_terms_of_use_url", "login_product_info_url", "levy_product_url",
              "global_index_link", "education_video", "ai_stock_analysis_detail",
              "etf_framing", "etf_framing_host", "ipo_details", "login_product_info_link", "news_feature_share",
              "news_normal_share", "quote_us_etf_info", "setting_change_pwd_email", "setting_followus_fb_diva",
              "setting_followus_fb_talrotia", "setting_followus_ig_diva", "setting_followus_ig_talrotia",
              "setting_followus_x_talrotia", "setting_followus_ytb_25degreeslifestyle",
              "setting_followus_ytb_goodhealthylife", "setting_followus_ytb_talrotia", "whatapp", "whatapp_revamp",
              "youtube_tv"):
    ROUTES.setdefault("com_talrotia_" + _name, web_page)
ROUTES.update({lang: web_page for lang in ("en", "zh", "sc")})   # the purchase screen's FAQ list, /<lang>/faq/list


# ---------------------------------------------------------------- real-time stream (TCP)
# As app/connection speaks it: the client writes lines "-1,<type>,<id>,<opt>,..." (RequestWriter),
# the server writes packets: a header line "<body bytes>,<type>,<id>" and the body (ReceiveThread).
# 8 login (payload: the session's token) -> an empty body; refused unless its user holds a
# granted QUOTE module. 1 quotes: opt 1 once, 0 and 2 subscribe (pushed again every PUSH_SECONDS), 3
# drop; body = field ids, then a row a code. 6 sort (3 the same over an index's constituents, category
# HSIS.HSI...; 4, 5 over an underlying's warrants, CBBCs; 2, 15, 17 over an HK, SH, SZ industry, SEC.x), subscribed alike: body = the sorted codes, comma-separated. Other
# requests: an empty body under their type and id, which the app reads as no rows.
STREAM = {"port": 0}
SORT_KINDS = ("2", "3", "4", "5", "6", "14", "15", "16", "17")   # the stream's sort requests (see above)
PUSH_SECONDS = 3


def packet(kind, rid, body_lines):
    body = "".join(x + "\n" for x in body_lines).encode("utf-8")
    return ("%d,%s,%s\n" % (len(body), kind, rid)).encode("ascii") + body


def quote_packet(rid, codes, fields):
    asked = [Code(resolve(c), c) if resolve(c) else c for c in codes if resolve(c) or c == "CNY"
             or c.startswith("GLOBAL.") and "37" in fields]   # a Connect figure has field 37 only (connect_row), no chart ticks
    if codes == ["RMB"]:   # the RMB rate (MarketSectorFragment's A+H premiums), read as CNY's field 106
        return packet("1", rid, ["1,106", "CNY," + cny_row()["106"]])
    if codes and all(c in data.INDUSTRY.values() for c in codes):   # industries (SEC.x): over their stocks, 160 their counts
        rows = [dict(sector_fields(c, [INSTRUMENTS[k]["market"] for k, s in data.INDUSTRY.items() if s == c][:1]), **industry_row(c)) for c in codes]
        fields = ["1"] + [f for f in fields if f and f != "1"]
        return packet("1", rid, [",".join(fields)] + [",".join(csv_cell(r.get(f, "")) for f in fields) for r in rows])
    return packet("1", rid, block(asked, [f for f in fields if f])[2:] if asked else [])


def sort_packet(kind, rid, field, cat, order, start, size, custom, flt):
    req = Req("com_talrotia_sort_url", "", {"reqID": kind, "category": cat, "sortFieldID": field, "sort": order, "from": start,
                                             "size": size, "customCodes": custom.replace("|", ","), "filters": flt}, "")
    markets = ["US"] if cat == "18" else ["HK", "SH", "SZ"]
    return packet(kind, rid, [sort_handler(markets)(req).split("\n")[2]])


class Stream(socketserver.StreamRequestHandler):
    def handle(self):
        subs, lock, alive = {}, threading.Lock(), [True]
        def send(data):
            with lock:
                self.wfile.write(data)
                self.wfile.flush()
        def push():
            while alive[0]:
                threading.Event().wait(PUSH_SECONDS)
                for make in list(subs.values()):
                    try:
                        send(make())
                    except OSError:
                        alive[0] = False
        threading.Thread(target=push, daemon=True).start()
        try:
            for raw in self.rfile:
                sys.stderr.write("stream %s\n" % raw.decode("iso-8859-1").rstrip())
                f = raw.decode("iso-8859-1").rstrip("\r\n").split(",")
                kind, rid, opt = (f + ["", "", ""])[1:4]
                if kind == "8":
                    user = user_by_token(",".join(f[4:]))
                    if not user or "QUOTE" not in user["modules"]:
                        return   # refused: the socket closes
                    send(packet("8", rid, []))
                elif kind == "1" and len(f) > 5:
                    codes, fields = f[4].split("|"), f[5].split("|")
                    key = ("1", f[4])
                    if opt == "3":
                        subs.pop(key, None)
                        continue
                    make = lambda rid=rid, codes=codes, fields=fields: quote_packet(rid, codes, fields)
                    send(make())
                    if opt in ("0", "2"):
                        subs[key] = make
                elif kind in SORT_KINDS and opt == "3":   # a sort cancelled
                    subs.pop((kind, rid), None)
                elif kind in SORT_KINDS and len(f) > 11:   # sort (4, 5: an underlying's warrants, CBBCs; 14, 16: an SH, SZ index's constituents; 2, 15, 17: an HK, SH, SZ industry's stocks): field, category, order, from, size, codes, filter (a watchlist's codes come after it)
                    make = lambda kind=kind, rid=rid, a=f[4:9] + [f[9] or "|".join(f[11:])] + f[10:11]: sort_packet(kind, rid, *a)
                    send(make())
                    subs[(kind, rid)] = make
                else:
                    send(packet(kind, rid, []))
        except OSError:
            pass
        finally:
            alive[0] = False


def serve_stream(port):
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    try:
        srv = socketserver.ThreadingTCPServer(("localhost", port), Stream)
    except OSError:   # taken (or still closing): a free port, which the SSIP answer names all the same
        srv = socketserver.ThreadingTCPServer(("localhost", 0), Stream)
    srv.daemon_threads = True
    STREAM["port"] = srv.server_address[1]
    threading.Thread(target=srv.serve_forever, daemon=True).start()


# URL resources that held label text: the endpoints their callers request.
def connect_top10(req):
    """Top 10 Connect stocks by turnover (RaldeLiaTop10): date (ms),code (bare, HK's in 5 digits),direction,
    type (SSE/SZSE),buy,sell,buy + sell,the stock's turnover,rank; per trading day (intervalType=daily,
    the last `days`) or month."""
    north = req.get("direction") == "N"
    days = market.trading_days("HK", int(req.get("days") or 5))
    if req.get("intervalType") == "monthly":
        days = sorted({d.replace(day=1) for d in market.trading_days("HK", 60)})[-3:]
    out = []
    for d in days:
        ms = int(market.dt.datetime(d.year, d.month, d.day).timestamp() * 1000)
        for typ, m in (("SSE", "SH"), ("SZSE", "SZ")):
            rows = []
            for c in universe([m] if north else ["HK"], ("stock",)):
                bar = market.day_bar(c, d)
                buy, sell = (bar[3] * bar[4] * market._rng(c, typ, side, d.toordinal()).uniform(0.02, 0.2) for side in "BS")
                rows.append((buy + sell, c.split(".")[-1].zfill(5), buy, sell, bar[3] * bar[4]))
            for rank, (tot, c, buy, sell, to) in enumerate(sorted(rows, reverse=True)[:10], 1):
                out.append("%d,%s,%s,%s,%.0f,%.0f,%.0f,%.0f,%d" % (ms, c, "N" if north else "S", typ, buy, sell,
                                                                  tot, to, rank))
    return lines(*out) if out else ""


def education_videos(req):
    """The education centre's videos (VideoJsonParser): groups under "content", each with its titles
    (vgroup) and YouTube videos (vtype, title, video.yue with the video id as content, runtime)."""
    return JSON, json.dumps({"timestamp": market.now("HK").strftime("%Y-%m-%d %H:%M:%S"), "content": [
        {"vgroup": dict(zip(("tc", "sc", "en"), group)), "videos": [
            {"vtype": "youtube", "title": {"tc": tc, "sc": sc, "en": en},
             "video": {"yue": {"content": vid, "runtime": runtime, "thumbnail": "", "thumbnailmd": "",
                               "video_start_sec": "0"}}} for vid, runtime, tc, sc, en in videos]}
        for group, videos in data.EDUCATION_VIDEOS]}, ensure_ascii=False)


ROUTES["com_talrotia_education_video"] = education_videos


def widget_selector(req):
    """The home-screen widget's rows as WidgetListener reads them: one "content_rt" block (time lines,
    keys, rows) closed by "*****"; the index first (the provider drops it from the list), turnover
    (HSIS.AOI), the HSI future (FHSI1, the list's head row), then the watchlist codes (rtcode)."""
    req.params.setdefault("code", ",".join(["HSIS.HSI", "HSIS.AOI", "FHSI1", req.get("rtcode")]).strip(","))
    return "content_rt\n%s*****\n" % quote()(req)


def promo_message(req):
    """The news reader's promotion: a page for its web view (type=app), else the text that a shared story's
    link is followed by (type=share); the data set holds no promotion, so that text is empty (the reader's own)."""
    if req.get("type") == "app":
        return web_page(req)
    return ""


ROUTES.update({"com_talrotia_connect_top10_most_actively_traded_stocks": connect_top10,
               "com_talrotia_news_promo_message": promo_message,
               "com_talrotia_check_video_ad": lambda req: (JSON, json.dumps({"entry_points_status": "OFF"})),
               "com_talrotia_widget_4x2": widget_selector,
               "bank_forex": bank_forex, "com_talrotia_forex_comparison_bank_sort": forex_comparison,
               "com_talrotia_forex_alertpop": forex_alert_rates})
ROUTES.update({"com_talrotia_forex_deposit_bank_sort" + s: forex_deposits for s in ("", "_hkd", "_usd", "_gbp")})


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    server_version = "StandIn/1"

    def answer(self):
        parts = urlsplit(self.path)
        segs = [s for s in parts.path.split("/") if s]
        params = dict(parse_qsl(parts.query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            body = self.rfile.read(length).decode("utf-8", "replace")
            params.update(parse_qsl(body, keep_blank_values=True) if "=" in body else {"noKey": body})
        route = ROUTES.get(segs[0]) if segs else None
        try:
            result = route(Req(segs[0], "/".join(segs[1:]), params, self.headers.get("Host", ""))) if route else None
        except (ValueError, KeyError, IndexError) as e:   # a parameter the handler can't read
            self.send_error(400, str(e))
            return
        if result is None:
            self.send_error(404)
            return
        ctype, body = result if isinstance(result, tuple) else (TEXT, result)
        body = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = answer

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's servers (localhost only).")
    ap.add_argument("--port", type=int, default=8080, help="0 picks a free port (printed on start)")
    httpd = ThreadingHTTPServer(("localhost", ap.parse_args().port), Handler)
    port = httpd.server_address[1]
    serve_stream(port + 1000 if ap.parse_args().port and port + 1000 < 65536 else 0)   # the stream: port + 1000
    print("stand-in server on http://localhost:%d, stream on port %d" % (port, STREAM["port"]), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
