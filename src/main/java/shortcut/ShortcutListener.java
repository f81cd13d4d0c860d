package shortcut;

import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;

/**
 * Callbacks of the search keypad's shortcut bar and its "more" page: a shortcut was tapped, or the
 * "more" page asks to go back to the keypad.
 */
public interface ShortcutListener {

    void onBack();

    void onShortcutClick(ShortCutEmu shortCutEmu);
}
