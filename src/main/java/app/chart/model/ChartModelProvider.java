/*
 * Gives chart code one place to get the shared chart mapper and layout manager.
 */
package app.chart.model;

import app.chart.layout.ChartLayoutManager;
import app.chart.range.ChartMapper;

public interface ChartModelProvider {
   
    ChartMapper getChartMapper();
    
    ChartLayoutManager getChartLayoutModel();
    
}
