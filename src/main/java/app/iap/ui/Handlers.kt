package app.iap.ui

import app.iap.view.BasePlan

/** Called with the plan the user chose to buy. */
typealias PlanSelectHandler = (BasePlan) -> Unit

/** Called when the user leaves the purchase screen. */
typealias CancelHandler = () -> Unit
