/*
 * Callback contract with one method, onAttachedToActivity, which receives an ActivityBinding.
 */
package plugin;

public interface ActivityAttachListener {

    void onAttachedToActivity(ActivityBinding binding);
}
