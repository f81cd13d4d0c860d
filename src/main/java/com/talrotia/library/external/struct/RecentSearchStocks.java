/*
 * Keeps one RecentSearchStruct per stock code in a LinkedHashMap, with both methods locked on this
 * object. addStock builds a fresh entry from the given fields and stores it so that the code moves
 * to the end of the map's order, and findByCode reads it back.
 */
package com.talrotia.library.external.struct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stocks searched in this run, by code: a later search of a code replaces its entry.
 */
public class RecentSearchStocks {

    private final Map<String, RecentSearchStruct> byCode = new LinkedHashMap<>();

    public synchronized RecentSearchStruct findByCode(String code) {
        // A null code returns null at once, without a lookup.
        return code == null ? null : byCode.get(code);
    }

    public synchronized void addStock(String code, String nameTc, String nameSc, String nameEng, String boardLot,
                                      String currency, String spreadType, String quoteType, String suspend) {
        RecentSearchStruct item = new RecentSearchStruct();
        item.setCode(code);
        item.setName_tc(nameTc);
        item.setName_sc(nameSc);
        item.setName_eng(nameEng);
        item.setBoardLot(boardLot);
        item.setCurrency(currency);
        item.setSpreadType(spreadType);
        item.setQuoteType(quoteType);
        item.setSuspend(suspend);
        // Removing first moves a repeated code to the end: put alone on an existing key keeps its
        // old place. Adding A, B, then A gives the order B, A.
        byCode.remove(code);
        byCode.put(code, item);
    }
}
