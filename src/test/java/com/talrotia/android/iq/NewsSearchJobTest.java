package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.mq.MenuNavigation;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** News search (51): the keypad's news tab shows the editor's choice, and lists the stories matching a word, under
 * their day; headlines without their stock's code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSearchJobTest {

    @Test
    public void aSearchedWordListsTheMatchingStories() throws Exception {
        AppRun.start();
        MenuNavigation.setSearchPopupVisible(true);   // the menu's search
        AppRun.loop(1000);
        View pad = MenuNavigation.menuDialog.getWindow().getDecorView();
        ((ViewPager) pad.findViewById(R.id.viewpage)).setCurrentItem(1);   // the news tab
        View choice = pad.findViewById(R.id.news_choice_list);   // the editor's choice cards: headlines alone, no code before them
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(choice, R.id.news_title).contains("騰訊季度收入增長"), 15_000));
        EditText field = pad.findViewById(R.id.popup_edit);
        field.setText("HSBC");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = pad.findViewById(R.id.news_result_list);
        assertTrue(AppRun.until(() -> !NewsJobsTest.texts(results, R.id.news_title).isEmpty(), 15_000));
        assertEquals(Arrays.asList("滙豐宣佈回購"), NewsJobsTest.texts(results, R.id.news_title));
    }
}
