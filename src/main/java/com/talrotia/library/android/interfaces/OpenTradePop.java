/*
 * Callback that opens a trade popup from an Intent and refreshes it with a DataStruct list.
 */
package com.talrotia.library.android.interfaces;

import android.content.Intent;

import com.talrotia.library.external.struct.DataStruct;

import java.util.List;

public interface OpenTradePop {
    void opendTradePop(Intent intent);
    void refreshPop(List<DataStruct> list);
}
