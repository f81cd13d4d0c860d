/*
 * Top-level Gson wrapper whose bankList holds the parsed banks; it is null when absent.
 */
package com.talrotia.library.android.dynamic.bank;

import java.util.List;

public class BanksResultBean {
    List<BankBean> bankList;

    public List<BankBean> getBankList() {
        return bankList;
    }
}
