# Price model of the stand-in server (stubs/server/server.py): trading calendars, day and minute
# bars and quote fields, all computed from the base prices in data.py. The same code and day
# always give the same bars; today's bars stop at the current minute while the market is open.
import datetime as dt
import functools
import hashlib
import math
import random

from data import CONNECT, FUTURES_INDEX, INDUSTRY, INSTRUMENTS, UNCHANGED, UNDERLYING, US_EXCHANGE, WARRANT_TERMS

try:
    from zoneinfo import ZoneInfo
    _NY = ZoneInfo("America/New_York")
except Exception:  # no time zone data on this machine: New York without daylight saving
    _NY = dt.timezone(dt.timedelta(hours=-5))
_HK = dt.timezone(dt.timedelta(hours=8))

# Trading sessions per market, as (open, close) minutes after midnight local time.
SESSIONS = {
    "HK": [(570, 720), (780, 960)], "FUT": [(555, 720), (780, 990)],
    "SH": [(570, 690), (780, 900)], "SZ": [(570, 690), (780, 900)],
    "US": [(570, 960)], "FX": [(0, 1439)],
}


def zone(market):
    return _NY if market == "US" else _HK


def now(market):
    return dt.datetime.now(zone(market))


def is_trading_day(day):
    return day.weekday() < 5


def shift_days(day, n):
    """The trading day n trading days after day (before it when n < 0)."""
    step = 1 if n > 0 else -1
    while n:
        day += dt.timedelta(days=step)
        if is_trading_day(day):
            n -= step
    return day


def current_day(market):
    """The latest trading day whose session has started (today once the market opens)."""
    t = now(market)
    day = t.date()
    if is_trading_day(day) and t.hour * 60 + t.minute >= SESSIONS[market][0][0]:
        return day
    return shift_days(day, -1)


def trading_days(market, before, after=0):
    """`before` trading days up to and including the current one, then `after` days to come."""
    cur = current_day(market)
    days, day = [cur], cur
    while len(days) < before:
        day -= dt.timedelta(days=1)
        if is_trading_day(day):
            days.insert(0, day)
    day = cur
    while len(days) < before + after:
        day += dt.timedelta(days=1)
        if is_trading_day(day):
            days.append(day)
    return days


def market_open(market):
    t = now(market)
    m = t.hour * 60 + t.minute
    return is_trading_day(t.date()) and any(a <= m < b for a, b in SESSIONS[market])


def _rng(*key):
    return random.Random(int(hashlib.md5(":".join(map(str, key)).encode()).hexdigest()[:12], 16))


def decimals(code):
    inst = INSTRUMENTS[code]
    if inst["kind"] == "forex":
        return 2 if inst["base"] > 100 else 4
    if inst["kind"] in ("index", "future"):
        return 2
    return 2 if inst["base"] >= 10 else 3


@functools.lru_cache(maxsize=None)
def _close(code, day):
    """Close of a day: a slow wave around the base price with a little day-to-day noise."""
    inst = INSTRUMENTS[code]
    if code in UNCHANGED:
        return inst["base"]
    n = day.toordinal()
    phase = _rng(code).uniform(0, 6.28)
    wave = 0.01 if inst["kind"] == "forex" else 0.08
    return inst["base"] * (1 + wave * math.sin(n / 23.0 + phase) + 0.015 * _rng(code, n).uniform(-1, 1))


@functools.lru_cache(maxsize=None)
def day_bar(code, day):
    """(open, high, low, close, volume) of one trading day."""
    inst = INSTRUMENTS[code]
    r = _rng(code, day.toordinal(), "bar")
    close = _close(code, day)
    prev = _close(code, shift_days(day, -1))
    open_ = prev * (1 + r.uniform(-0.01, 0.01))
    high = max(open_, close) * (1 + r.uniform(0.001, 0.012))
    low = min(open_, close) * (1 - r.uniform(0.001, 0.012))
    vol = int(inst["vol"] * r.uniform(0.6, 1.4))
    if code in UNCHANGED:
        open_ = high = low = close
    d = decimals(code)
    return round(open_, d), round(high, d), round(low, d), round(close, d), vol


def _session_minutes(market):
    return [m for a, b in SESSIONS[market] for m in range(a, b)]


def minute_bars(code, day, upto_now=True):
    """One-minute bars of a day: [(epoch ms, open, high, low, close, volume)], from the day's open
    to its close through its high and low; today's stop at the current minute."""
    inst = INSTRUMENTS[code]
    market = inst["market"]
    o, h, l, c, vol = day_bar(code, day)
    mins = _session_minutes(market)
    n = len(mins)
    r = _rng(code, day.toordinal(), "min")
    hi_at, lo_at = r.randrange(1, n - 1), r.randrange(1, n - 1)
    d = decimals(code)
    prices = []
    for i in range(n):
        p = o + (c - o) * i / (n - 1) + (h - l) * 0.3 * math.sin(math.pi * i / (n - 1)) * r.uniform(-1, 1)
        prices.append(h if i == hi_at else l if i == lo_at else min(h, max(l, p)))
    prices[0], prices[-1] = o, c
    limit = None
    t = now(market)
    if upto_now and day == t.date():
        limit = t.hour * 60 + t.minute
    midnight = dt.datetime(day.year, day.month, day.day, tzinfo=zone(market))
    bars, last = [], o
    for i, m in enumerate(mins):
        if limit is not None and m > limit:
            break
        p = round(prices[i], d)
        v = int(vol / n * r.uniform(0.5, 1.5))
        ms = int((midnight + dt.timedelta(minutes=m)).timestamp() * 1000)
        bars.append((ms, last, max(last, p), min(last, p), p, v))
        last = p
    return bars


US_EXTENDED = {"pre": (240, 570), "post": (960, 1200)}   # New York minutes of the pre- and post-market sessions


def extended_day(session):
    """The latest US day whose pre- or post-market `session` has begun."""
    t = now("US")
    return t.date() if is_trading_day(t.date()) and t.hour * 60 + t.minute >= US_EXTENDED[session][0] else shift_days(t.date(), -1)


def extended_bars(code, day, session):
    """A US day's pre-market (from the previous close to the open) or post-market (from the close on) one-minute
    bars, as minute_bars gives them, on a fifth of the core session's volume a minute; today's stop at the current minute."""
    a, b = US_EXTENDED[session]
    o, h, l, c, vol = day_bar(code, day)
    r = _rng(code, day.toordinal(), session)
    start = day_bar(code, shift_days(day, -1))[3] if session == "pre" else c
    end = o if session == "pre" else c * (1 + r.uniform(-0.005, 0.005))
    t, d = now("US"), decimals(code)
    midnight = dt.datetime(day.year, day.month, day.day, tzinfo=zone("US"))
    bars, last = [], start
    for i, m in enumerate(range(a, b)):
        if day == t.date() and m > t.hour * 60 + t.minute:
            break
        p = round(start + (end - start) * (i + 1) / (b - a) + start * 0.001 * r.uniform(-1, 1), d)
        v = int(vol / len(_session_minutes("US")) / 5 * r.uniform(0.5, 1.5))
        bars.append((int((midnight + dt.timedelta(minutes=m)).timestamp() * 1000), last, max(last, p), min(last, p), p, v))
        last = p
    return bars


def bar_turnover(code, b):
    """A minute bar's turnover; an index counts it at an average share price of 10, not at its points."""
    return b[5] * (10 if INSTRUMENTS[code]["kind"] == "index" else b[4])


def today_summary(code, bars=None):
    """Open, high, low, last, volume and turnover of the current trading day so far (from its minute bars, when given)."""
    day = current_day(INSTRUMENTS[code]["market"])
    bars = minute_bars(code, day) if bars is None else bars
    if not bars:
        o, h, l, c, v = day_bar(code, day)
        return o, h, l, c, v, v * c
    vol = sum(b[5] for b in bars)
    return (bars[0][1], max(b[2] for b in bars), min(b[3] for b in bars), bars[-1][4], vol,
            sum(bar_turnover(code, b) for b in bars))


SIZES = ("G", "X", "L", "M", "S")   # order sizes of the capital flow, largest first


def capital_flow(code, day):
    """A day's turnover by side and order size: {"A" or a size: (buy, sell, volume, turnover)}.
    A minute's turnover was bought when its price rose and sold when it fell; the day's draw
    shares each side over the sizes. An industry's is the sum of its stocks'."""
    if code not in INSTRUMENTS:   # an industry (SEC.x): the sum of its HK stocks'
        flows = [capital_flow(c, day) for c, s in INDUSTRY.items() if s == code and INSTRUMENTS[c]["market"] == "HK"]
        return {k: tuple(map(sum, zip(*(f[k] for f in flows)))) for k in flows[0]}
    bars = minute_bars(code, day)
    buy = sum(bar_turnover(code, b) for b in bars if b[4] >= b[1])
    sell = sum(bar_turnover(code, b) for b in bars if b[4] < b[1])
    vol = sum(b[5] for b in bars)
    wb, ws = flow_weights(code, day)
    out = {"A": (buy, sell, vol, buy + sell)}
    for s, b, x in zip(SIZES, wb, ws):
        b, x = buy * b / sum(wb), sell * x / sum(ws)
        out[s] = (b, x, vol * (b + x) / (buy + sell) if buy + sell else 0, b + x)
    return out


def has_capital_flow(code):
    """Whether a code has a capital flow (fields 538/540): HK stocks, ETFs, L&I products and indices."""
    inst = INSTRUMENTS[code]
    return inst["market"] == "HK" and inst["kind"] in ("stock", "etf", "lip", "index")


def flow_weights(code, day):
    """The day's shares of its bought and of its sold turnover by order size (SIZES order), unscaled."""
    r = _rng(code, day.toordinal(), "flow")
    return [r.uniform(0.5, 1.5) for _ in SIZES], [r.uniform(0.5, 1.5) for _ in SIZES]


def flow_text(flows):
    """Fields 538/540 of a capital flow: size:buy|sell|volume|inflow|average price, joined by '$' (the readers
    take the fourth value less the sell amount as the net flow, so it carries the amount bought)."""
    return "$".join("%s:%.0f|%.0f|%d|%.0f|%.3f" % (k, b, s, v, b, t / v if v else 0) for k, (b, s, v, t) in flows.items())


def queue_text(code):
    """Field 241, the queue at the ten best bid (53 and down) and ask (52 and up) prices, as EntryListParser.parseDirect
    reads it: shares|orders|B or A|level, '#'-joined. A level holds whole board lots, a share of the instrument's
    volume a minute, drawn afresh each minute; none for what trades in no lots (indices)."""
    inst = INSTRUMENTS[code]
    if not inst["lot"]:
        return ""
    r = _rng(code, now(inst["market"]).strftime("%Y%m%d%H%M"), "queue")
    lots = inst["vol"] / len(_session_minutes(inst["market"])) / inst["lot"]
    out = []
    for level in range(10):
        for side in "BA":
            n = max(1, int(lots * r.uniform(0.02, 0.3)))
            out.append("%d|%d|%s|%d" % (n * inst["lot"], r.randint(1, min(n, 30)), side, level))
    return "#".join(out)


def broker_queue_text(code, brokers):
    """Field 83, the brokers queued at queue_text's levels (0 the best price, n n spreads away), as IndexedEntryParser
    reads it: B or A|level|broker ids ','-joined, '#'-joined; one to as many of the brokers as the level has orders."""
    out = []
    for q in filter(None, queue_text(code).split("#")):
        orders, side, level = q.split("|")[1:]
        r = _rng(code, now(INSTRUMENTS[code]["market"]).strftime("%Y%m%d%H%M"), "brokers", side, level)
        out.append("%s|%s|%s" % (side, level, ",".join(r.sample(brokers, r.randint(1, min(int(orders), len(brokers)))))))
    return "#".join(out)


def level_price(f, d, side, level, hk=False):
    """A queue level's price: a tick a level from the bid (53) down or the ask (52) up; the tick the HK spread table's
    at each price for a HK quote (hk), else a unit of d decimals."""
    p, sign = float(f["53" if side == "B" else "52"]), 1 if side == "A" else -1
    for _ in range(level):
        p = round(p + sign * (hk_tick(p, sign > 0) if hk else 10 ** -d), d)
    return p


def depth_text(code):
    """Field 318, the five best levels with their prices (bid from 53 down, ask from 52 up; ten for a Shanghai
    code, whose order book reads ten), as StringEntryParser reads them: shares|orders|B or A|level|price, '#'-joined;
    the shares and orders are queue_text's."""
    f, d, out = quote_fields(code), decimals(code), []
    for q in filter(None, queue_text(code).split("#")):
        side, level = q.split("|")[2], int(q.split("|")[3])
        if level < (10 if INSTRUMENTS[code]["market"] == "SH" else 5):
            out.append("%s|%.*f" % (q, d, level_price(f, d, side, level, INSTRUMENTS[code]["market"] == "HK")))
    return "#".join(out)

def future_depth_text(code):
    """Field 120, a future's ten best levels a side, as KeyedEntryParser reads them: price|contracts|A or B|level,
    '#'-joined; the contracts are queue_text's, the prices a tick apart from the bid (53) down and the ask (52) up."""
    f, d = quote_fields(code), decimals(code)
    return "#".join("%.*f|%s|%s|%s" % (d, level_price(f, d, s, int(lv)), n, s, lv)
                    for n, _, s, lv in (q.split("|") for q in filter(None, queue_text(code).split("#"))))

# The HK spread table: (price up to, tick) from the lowest price up
HK_TICKS = ((0.25, 0.001), (0.5, 0.005), (10, 0.01), (20, 0.02), (100, 0.05), (200, 0.1), (500, 0.2), (1000, 0.5),
            (2000, 1), (5000, 2), (float("inf"), 5))


def hk_tick(price, up):
    """The HK spread table's tick above (up) or below a price."""
    return next(t for top, t in HK_TICKS if (price < top if up else price <= top))


def quote_fields(code):
    """Field id -> value text for one instrument (ids as the app's parsers read them)."""
    inst = INSTRUMENTS[code]
    market = inst["market"]
    d = decimals(code)
    fmt = "%%.%df" % d
    cur = current_day(market)
    prev = day_bar(code, shift_days(cur, -1))[3]
    bars = minute_bars(code, cur)
    o, h, l, last, vol, turnover = today_summary(code, bars)
    chg = last - prev
    pct = chg / prev * 100 if prev else 0.0
    days = [day_bar(code, day) for day in reversed(trading_days(market, 250)[:-1])]
    month, year = days[:21], days
    sma = lambda k: sum(b[3] for b in ([(0, 0, 0, last, 0)] + days)[:k]) / k
    c = [last] + [b[3] for b in days]   # closes, the latest first; rsi: the k days' rises as % of their moves
    rsi = lambda k: "%.2f" % (100 * sum(max(a - b, 0) for a, b in zip(c, c[1:k + 1])) / (sum(abs(a - b) for a, b in zip(c, c[1:k + 1])) or 1))
    step = 10 ** -d
    f = {
        "1": getattr(code, "asked", code), "2": inst["tc"], "3": inst["sc"], "4": inst["en"],
        "34": fmt % last, "49": fmt % prev, "40": fmt % chg, "36": "%.2f" % pct, "153": "%.2f" % pct,
        "54": fmt % o, "41": fmt % h, "42": fmt % l, "38": str(vol), "37": "%d" % turnover,
        "52": fmt % (last + step), "53": fmt % last, "85": inst["currency"], "84": str(inst["lot"]),
        "9": fmt % max([h] + [b[1] for b in month]), "10": fmt % min([l] + [b[2] for b in month]),
        "11": fmt % max([h] + [b[1] for b in year]), "12": fmt % min([l] + [b[2] for b in year]),
        "5": fmt % sma(10), "6": fmt % sma(20), "7": fmt % sma(50), "286": "0", "235": "%d" % turnover,
    }
    # 95/96 (the top-20's 52-week rankings, sorted down): last as % of the 52-week high, the 52-week low as % of last
    f["95"], f["96"] = "%.2f" % (last / float(f["11"]) * 100), "%.2f" % (float(f["12"]) / last * 100 if last else 0)
    # 461-464 (the interval rankings of HK and A shares): change % over the last 5, 15, 30 and 60 trading minutes
    # of the day's bars; a US quote reads 461 and 463 as its financials (below)
    for fid, n in (("461", 5), ("462", 15), ("463", 30), ("464", 60)) if market != "US" else ():
        base = bars[-1 - n][4] if len(bars) > n else bars[0][1] if bars else last
        f[fid] = "%.2f" % ((last - base) / base * 100 if base else 0)
    if market == "HK" and inst["lot"]:   # 86 the spread: the tick above|below the price (the quote shows below/above);
        # 53 the bid, the price down to the tick grid, 52 the ask a tick above it; 39 the day's trades, a minute bar each
        # (as trade_rows numbers them)
        down = hk_tick(last, 0)
        f["86"] = "%.3f|%.3f" % (hk_tick(last, 1), down)
        bid = round(math.floor(round(last / down, 6)) * down, d)
        f["53"], f["52"] = fmt % bid, fmt % (bid + hk_tick(bid, 1))
        f["39"] = str(len(bars))
    elif market in ("SH", "SZ") and inst["lot"]:   # an A share's spread: the step its price moves in (as 52/53), above|below
        f["86"] = "%.3f|%.3f" % (step, step)
    if inst["kind"] in ("stock", "etf", "lip"):
        f["43"] = "%.2f" % (last / inst["eps"]) if inst["eps"] else ""
        f["55"] = "%.2f" % (inst["dps"] / last * 100)
        f["18"] = "%d" % (inst["shares"] * 1e6 * last)
        f["324"] = "%d" % (inst["shares"] * 1e6)   # the shares issued, over which the turnover rate (324S1) takes the volume (38)
        f["8"], f["44"] = fmt % sma(250), "%.3f" % inst["dps"]   # 250-day SMA, dividend per share
        if market == "HK":   # 78 the day's short-selling turnover, a share of the day's turnover
            f["78"] = "%d" % (turnover * _rng("short", code, cur.toordinal()).uniform(0.02, 0.3))
            # 227 the time of the short-selling figures: the day's last bar
            t = (bars or minute_bars(code, shift_days(cur, -1)))[-1][0] / 1000
            f["227"] = dt.datetime.fromtimestamp(t, zone(market)).strftime("%Y-%m-%d %H:%M:%S")
            # 419 the short selling's % of the turnover, 420 its 20 days' average
            past = [(day, day_bar(code, day)) for day in trading_days(market, 21)[:-1]]
            f.update({"418": rsi(14), "142": "%.2f" % ((h - l) / prev * 100 if prev else 0),   # 14-day RSI, the day's amplitude %
                      "419": "%.2f" % (float(f["78"]) / turnover * 100 if turnover else 0),
                      "420": "%d" % (sum(b[4] * b[3] * _rng("short", code, day.toordinal()).uniform(0.02, 0.3) for day, b in past) / 20)})
            if inst["kind"] in ("etf", "lip"):   # 289 NAV a unit (the previous close, within 0.5%, drawn a day), 421 the premium over
                # it (%), 436 the year's dividend a unit
                nav = prev * _rng("nav", code, cur.toordinal()).uniform(0.995, 1.005)
                f.update({"289": "%.3f" % nav, "421": "%.2f" % ((last / nav - 1) * 100), "436": "%.2f" % inst["dps"]})
    if has_capital_flow(code):
        # 538 (market) and 540 (stock) capital flow today (flow_text)
        f["538"] = f["540"] = flow_text(capital_flow(code, cur))
        if inst["kind"] != "index":
            f["284"] = "%.3f" % (turnover / vol) if vol else ""   # VWAP
    if code in INDUSTRY:     # the industry (sector code of the industry lists)
        f["320"] = INDUSTRY[code]
    if code in UNDERLYING:   # warrants and CBBCs: the underlying's names
        u = INSTRUMENTS[UNDERLYING[code]]
        f.update({"245": u["tc"], "246": u["sc"], "247": u["en"]})
        # 16 the type the warrant filter asks (16=CALL|16=PUT, 16=BULL...), read off the name
        f["16"] = "WAR_INL" if inline(code) else ("CALL" if "購" in inst["tc"] else "PUT") if inst["kind"] == "warrant" else \
            ("BULL" if "牛" in inst["tc"] else "BEAR")
        f["231"] = inst["en"].split("@")[0].split()[-1]   # 231 the issuer the filter asks (231=JP): as the issuer list (108/29) reads it
        if inst["kind"] == "cbbc":   # 28 the call level, 5% from the underlying's previous close (a bull's below, a bear's above)
            f["28"] = "%.0f" % (day_bar(UNDERLYING[code], shift_days(cur, -1))[3] * (0.95 if f["16"] == "BULL" else 1.05))
        f.update(warrant_fields(code, f, cur, last))
        f["417"] = rsi(9)   # the 9-day RSI
    if code in FUTURES_INDEX:   # 409 a future's premium over its index
        f["409"] = fmt % (last - today_summary(FUTURES_INDEX[code])[3])
    if code in CONNECT:
        f["319"] = CONNECT[code]
        if market == "HK":
            f["437"] = CONNECT[code]
    if market == "US":
        f["302"] = "O" if market_open("US") else "C"
        f["16"] = "ETF" if inst["kind"] == "etf" else "CS"
        # pre- (474-479, 485, 467) and post-market (491-496, 502, 468) as 41, 42, 34, 40, 36, 37, 38: of the session's
        # bars on the latest day it has begun, the change from the close before it
        for s, ids in (("pre", "474 475 477 478 479 485 467"), ("post", "491 492 494 495 496 502 468")) if inst["kind"] != "index" else ():
            day = extended_day(s)
            _, eh, el, ep, ev, et = today_summary(code, extended_bars(code, day, s))
            base = day_bar(code, shift_days(day, -1) if s == "pre" else day)[3]
            f.update(zip(ids.split(), (fmt % eh, fmt % el, fmt % ep, fmt % (ep - base), "%.2f" % ((ep - base) / base * 100), "%d" % et, str(ev))))
        if inst["kind"] == "stock" and inst["eps"]:
            f["45"] = "%.2f" % inst["eps"]   # EPS, as the US quote reads it
            # 465 EPS estimate, per share 461 cash flow, 459 operating revenue, 460 book value; 463 total revenue,
            # at a net margin of the company's own: drawn once a code, from its EPS
            r, eps = _rng(code, "financials"), inst["eps"]
            rev = eps / r.uniform(0.1, 0.3)
            f.update({"465": "%.2f" % (eps * r.uniform(0.95, 1.2)), "461": "%.2f" % (eps * r.uniform(1.1, 1.6)),
                      "459": "%.2f" % (rev * r.uniform(0.85, 1)), "460": "%.2f" % (eps * r.uniform(3, 8)),
                      "463": "%.0f" % (rev * inst["shares"] * 1e6)})
        if code in US_EXCHANGE:
            f["451"] = US_EXCHANGE[code]
    return f


def outstanding(code):
    """A warrant's or CBBC's units outstanding: a share of those issued (20-60%), drawn a day."""
    return INSTRUMENTS[code]["shares"] * 1e6 * _rng(code, current_day("HK").toordinal(), "out").uniform(0.2, 0.6)


def _black_scholes(spot, strike, t, vol, call):
    """(price, delta) of an option on one unit of the underlying, no interest or dividends."""
    n = lambda x: (1 + math.erf(x / math.sqrt(2))) / 2
    d1 = (math.log(spot / strike) + vol * vol * t / 2) / (vol * math.sqrt(t))
    c = spot * n(d1) - strike * n(d1 - vol * math.sqrt(t))
    return (c, n(d1)) if call else (c - spot + strike, n(d1) - 1)


def inline(code):
    """Whether the code is an inline warrant (its terms give a lower and an upper strike)."""
    return isinstance(WARRANT_TERMS.get(code, (None,))[0], tuple)


def warrant_fields(code, f, cur, last):
    """A warrant's or CBBC's terms (WARRANT_TERMS) and the figures read off them and its price: 20 strike, 22
    entitlement ratio, 80 trading days left, 70 last trading day (dd/MM/yy), 75/76 units outstanding and their % of
    those issued, 79 premium and 67 gearing over the underlying's last price; a warrant's 64 volatility implied by its
    price, 66 delta, 68 effective gearing, 200 moneyness (%, in the money above 0); a CBBC's 203/202 the underlying's
    way to the call level (28), in points and %; an inline warrant's (inline_fields) in place of 20, 79, 67 and a
    warrant's."""
    strike, ratio, left = WARRANT_TERMS[code]
    spot, call = today_summary(UNDERLYING[code])[3], f["16"] in ("CALL", "BULL")
    end, units, px = shift_days(cur, left), outstanding(code), last * ratio   # px: the price of one underlying unit
    out = {"22": str(ratio), "80": str(left), "70": end.strftime("%d/%m/%y"),
           "75": "%.0f" % units, "76": "%.2f" % (units / INSTRUMENTS[code]["shares"] / 1e4)}
    # 21 the expiry (MM/dd/yyyy): a warrant's 4th trading day after its last trading day, a CBBC's next one
    out["21"] = shift_days(end, 4 if INSTRUMENTS[code]["kind"] == "warrant" else 1).strftime("%m/%d/%Y")
    if inline(code):
        out.update(inline_fields(strike, spot, last))
        return out
    strike = strike or float(f["28"])
    out.update({"20": "%.3f" % strike, "79": "%.2f" % (((strike + px) / spot - 1 if call else (spot - strike + px) / spot) * 100),
                "67": "%.3f" % (spot / px if px else 0)})
    if INSTRUMENTS[code]["kind"] == "cbbc":
        out.update({"203": "%.3f" % (strike - spot), "202": "%.2f" % ((strike - spot) / spot * 100)})
        return out
    t, lo, hi = (end - cur).days / 365, 0.01, 3.0
    for _ in range(40):   # the volatility at which Black-Scholes gives the price: bisection
        mid = (lo + hi) / 2
        lo, hi = (mid, hi) if _black_scholes(spot, strike, t, mid, call)[0] < px else (lo, mid)
    delta = _black_scholes(spot, strike, t, lo, call)[1]
    out.update({"64": "%.2f" % (lo * 100), "66": "%.3f" % delta, "68": "%.3f" % (spot / px * abs(delta) if px else 0),
                "200": "%.2f" % ((spot / strike - 1 if call else strike / spot - 1) * 100)})
    return out


def inline_fields(shares, spot, last):
    """An inline warrant's figures: 494/495 its lower and upper strike (the shares of the underlying's price spot, whole
    numbers), 499/500 the underlying's way to the lower strike and 501/502 to the upper, in points and % of spot; 503 its
    way to the range ((spot - the strike passed) / spot %, 0 inside it), 504 Y inside or N out, 505 the range's width,
    498 the return on its price last if it pays HK$1 (the payment inside the range at expiry)."""
    lo, hi = (round(spot * s) for s in shares)
    to = 0 if lo <= spot <= hi else (spot - (lo if spot < lo else hi)) / spot * 100
    return {"494": "%.3f" % lo, "495": "%.3f" % hi, "499": "%.3f" % abs(spot - lo), "500": "%.2f" % (abs(spot - lo) / spot * 100),
            "501": "%.3f" % abs(hi - spot), "502": "%.2f" % (abs(hi - spot) / spot * 100), "503": "%.2f" % to,
            "504": "N" if to else "Y", "505": "%.3f" % (hi - lo), "498": "%.2f" % ((1 - last) / last * 100)}


def pre_day_fields(code):
    """The fields of the trading day before the current one (a future's "_Pre" code): 34 its close,
    49 the close before, 40/36 change, 54/41/42 open, high, low, 38 volume, 409 premium."""
    d = "%%.%df" % decimals(code)
    day = shift_days(current_day(INSTRUMENTS[code]["market"]), -1)
    o, h, l, c, v = day_bar(code, day)
    prev = day_bar(code, shift_days(day, -1))[3]
    f = {"1": getattr(code, "asked", code), "34": d % c, "49": d % prev, "40": d % (c - prev),
         "36": "%.2f" % ((c - prev) / prev * 100), "54": d % o, "41": d % h, "42": d % l, "38": str(v)}
    if code in FUTURES_INDEX:
        f["409"] = d % (c - day_bar(FUTURES_INDEX[code], day)[3])
    return f


def update_time(market):
    """(L0, L1) time lines of a line-format reply, in the market's local time."""
    t = now(market)
    if not market_open(market):
        day, end = current_day(market), SESSIONS[market][-1][1]
        t = min(t, dt.datetime(day.year, day.month, day.day, end // 60, end % 60, tzinfo=zone(market)))
    tail = " EST" if market == "US" else ""
    return t.strftime("%d/%m/%Y %H:%M"), t.strftime("%d/%m/%Y %H:%M:%S") + tail


def aggregate(bars, key):
    """Merges bars that share key(epoch ms) into one bar."""
    out = []
    for b in bars:
        k = key(b[0])
        if out and out[-1][0] == k:
            p = out[-1]
            out[-1] = (k, p[1], max(p[2], b[2]), min(p[3], b[3]), b[4], p[5] + b[5])
        else:
            out.append((k,) + tuple(b[1:]))
    return out


def chart_bars(code, min_type, today_only, limit, session=""):
    """Bars for the chart families: minType 1-60 = minutes, 100/103 day, 101/104 week,
    102/105 month; `today_only` keeps the current trading day of minute bars; a US stock's minute
    bars of `session` pre, post or all (pre-market, core and post-market), else of the core session (today's
    pre or post alone: of the latest day whose session has begun)."""
    market = INSTRUMENTS[code]["market"]
    tz = zone(market)
    if min_type < 100:
        days = trading_days(market, 1 if today_only else 5)
        parts = {"pre": ["pre"], "post": ["post"], "all": ["pre", "", "post"]}.get(session, [""]) if market == "US" else [""]
        if today_only and parts[0] in US_EXTENDED and len(parts) == 1:
            days = [extended_day(parts[0])]
        bars = [b for day in days for s in parts for b in (extended_bars(code, day, s) if s else minute_bars(code, day))]
        if min_type > 1:
            span = min_type * 60000
            bars = aggregate(bars, lambda ms: ms - ms % span)
    else:
        kind = (min_type - 100) % 3
        days = trading_days(market, 500 if kind == 2 else 250 if kind == 1 else 120)
        bars = []
        for day in days:
            o, h, l, c, v = day_bar(code, day)
            ms = int(dt.datetime(day.year, day.month, day.day, tzinfo=tz).timestamp() * 1000)
            bars.append((ms, o, h, l, c, v))
        if days and days[-1] == current_day(market):
            o, h, l, c, v, _ = today_summary(code)
            bars[-1] = (bars[-1][0], o, h, l, c, v)
        if kind:
            def period(ms):
                day = dt.datetime.fromtimestamp(ms / 1000, tz).date()
                first = day - dt.timedelta(days=day.weekday()) if kind == 1 else day.replace(day=1)
                return int(dt.datetime(first.year, first.month, first.day, tzinfo=tz).timestamp() * 1000)
            bars = aggregate(bars, period)
    return bars[-limit:] if limit and limit > 0 else bars

