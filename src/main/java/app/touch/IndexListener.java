/*
 * Callback that receives a single int index; GestureAdapter.onIndexChanged calls it when one is
 * set.
 */
package app.touch;

public interface IndexListener {
    void onIndex(int index);
}
