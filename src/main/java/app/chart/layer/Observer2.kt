package app.chart.layer

/** Anything that can register with an [ObserverRegistry]. */
interface Observer2
