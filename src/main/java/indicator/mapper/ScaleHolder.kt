package indicator.mapper

/** A layer drawn on the chart's y scale, so it is redrawn whenever the y axis changes. */
interface ScaleHolder
