package com.talrotia.library.mq.pricealert;

/**
 * Base for the alert setting panels that work on a selected alert record.
 */
abstract class AlertController {

    /**
     * Alert record bound to this panel.
     */
    protected alert.AlertRecord alertItem;
    /**
     * Callback for communicating with the fragment.
     */
    AlertListView callback;

    /**
     * Starts at 0.
     */
    int index=0;

    /**
     * Set external callback for user/UI events.
     * @param callback external listener for user actions
     */
    public void setCallback(AlertListView callback) {
        this.callback = callback;
    }

    /**
     * Bind one item for detail/edit UI.
     */
    public abstract void bindItem(alert.AlertRecord item);
}
