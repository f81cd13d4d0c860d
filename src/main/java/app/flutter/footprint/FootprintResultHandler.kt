/*
 * Sends created footprints onward and records successful responses in the floating window. A
 * failed creation result is dropped without logging. A successful one goes through
 * sendFootprintData, and that response is passed to handleFootprintResult.
 */
package app.flutter.footprint

import android.util.Log
import app.floating.GaFloatingWindow
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.flutter.helper.FootprintFlutterNativeApi
import com.talrotia.library.flutter.helper.FootprintRequestResult
import com.talrotia.library.flutter.helper.FootprintUserData

fun FootprintFlutterNativeApi.sendCreatedFootprintData(result: Result<FootprintUserData>) {
    result.onSuccess { data ->
        sendFootprintData(data) { requestResult ->
            handleFootprintResult(requestResult)
        }
    }
}

/**
 * Successful responses are always logged. They are added to the shared item list and pushed to the
 * adapter only when the adapter exists and the floating window is enabled. Failures are only
 * logged.
 */
private fun handleFootprintResult(requestResult: Result<FootprintRequestResult>) {
    requestResult.onSuccess { result ->
        Log.e("bv", "footprint requestResult :$result")
        // Newest entry goes first in the floating window's list
        if (GaFloatingWindow.footprintAdapter != null && AppJumpUtil.floatingWindowEnabled) {
            GaFloatingWindow.footprintItems.add(0, result.content)
            // The whole list is handed to the adapter again after each insert.
            GaFloatingWindow.footprintAdapter.setItems(GaFloatingWindow.footprintItems)
        }
    }.onFailure { error ->
        Log.e("bv", "footprint requestResult error :" + error.toString())
    }
}
