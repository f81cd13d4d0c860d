/*
 * Computes one Extent per highlighted row by running a grouped-by-close calculation for each row
 * as its own async job and collecting the finished jobs into a map keyed by row id.
 * calculateHighlights fills the shared results list through LoadChartRangesScope, which starts the
 * jobs in the caller's coroutineScope, then waits for the jobs and reads them.
 */
package app.chart.range

import android.util.Log
import chart.data.ChartData
import chart.rows.ChartRowId
import chart.time.TimeZoneType
import com.talrotia.chart.library.data.config.Interval
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.LinkedList

/**
 * Results are kept in one shared list on this object; calls are serialized by a mutex so two
 * overlapping calls never clear or read each other's jobs.
 */
object HighlightCalculator {

    suspend fun calculateHighlights(
        highlightRowIds: Collection<ChartRowId>,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneType,
    ): Map<ChartRowId, Extent> = resultsMutex.withLock { coroutineScope {
        // Drops the previous call's jobs so only this call's rows end up in the map.
        results.clear()
        LoadChartRangesScope(highlightRowIds, chartData, interval, timeZoneType).invoke(this)
        val incompleteJobs = results.filter { !it.isCompleted }
        if (incompleteJobs.isNotEmpty()) {
            incompleteJobs.forEach {
                it.join()
            }
        }
        // If two jobs return the same row id, the later one in the list wins; await rethrows the
        // failure of a job that threw.
        results.associate {
            it.await()
        }
    } }

    private suspend fun calculateGrouped(
        rowId: ChartRowId,
        chartData: ChartData,
        currentInterval: Interval,
        timeZoneType: TimeZoneType
    ): Pair<ChartRowId, Extent> {
        // Groups only this row, and logs anything passed to the callback at error level with the
        // row id.
        return chartData.groupedByClose(rowId, currentInterval, listOf(rowId), {
            Log.e("rowId", "$rowId, $it")
        }, timeZoneType = timeZoneType)
    }

    private val results = LinkedList<Deferred<Pair<ChartRowId, Extent>>>()

    private val resultsMutex = Mutex()

    private class LoadChartRangesScope(
        private val highlightRowIds: Collection<ChartRowId?>,
        private val chartData: ChartData,
        private val currentInterval: Interval,
        private val timeZoneType: TimeZoneType
    ) {
        suspend operator fun invoke(scope: CoroutineScope) = highlightRowIds.map {
            val rowId = it!!
            // Each job gets chartData.copy() rather than the shared instance.
            results.add(scope.async {
                calculateGrouped(
                    rowId,
                    chartData.copy(),
                    currentInterval,
                    timeZoneType,
                )
            })
        }
    }
}
