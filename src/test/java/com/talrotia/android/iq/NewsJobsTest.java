package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.news2.NewsHelper;
import app.news2.NewsRumorFragment;
import app.remoteconfig.RemoteConfig;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.MenuIconManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** News (24: broker reports beside their targets, the US news each story once, the touched tab told from the others), the article reader from a list and a link, its bookmark tapped and listed (25) and the forex commentary (47), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobsTest {

    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /** Starts the app and opens the news feed (70/0) until the stand-in's stories show; its content view. */
    static View openFeed() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(70, 0);
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> texts(main, R.id.header).contains("Tencent quarterly revenue grows"), 15_000));
        return main;
    }

    @Test
    public void newsMenuItemsOpenTheirPagesAndCommentaryShowsAuthorsAndColumns() throws Exception {
        View main = openFeed();   // headlines without their stock's code glued on
        ModuleManager.changeMainMenuByChild(70, 1);   // broker reports: a report's headline beside its rating, target and price
        assertTrue(AppRun.until(() -> Rows.rowWith(main, R.id.tv_broker_price, "450.00") != null, 15_000));
        View report = Rows.rowWith(main, R.id.tv_broker_price, "450.00");
        Rows.sideBySide((View) report.getParent(), report, R.id.tv_broker_news, R.id.ll_target_price);
        Rows.sideBySide((View) report.getParent(), report, R.id.tv_broker_brokers, R.id.tv_broker_price);
        assertTopicSpinner(main, false);
        ModuleManager.changeMainMenuByChild(80, 1);   // another page, then the menu's commentary item, as its tap does
        AppRun.loop(1000);
        AppGlobals.hasNewsSync = true;
        ModuleManager.changeMainMenuByChild(70, 2);
        assertTrue(AppRun.until(() -> texts(main, R.id.topic).contains("李小明  科技前瞻"), 15_000));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpage)).getCurrentItem());
        // a column's row: the author's picture beside the column and the headline
        AppRun.loop(500);
        View column = Rows.rowWith(main, R.id.topic, "李小明  科技前瞻");
        Rows.sideBySide((View) column.getParent(), column, R.id.author, R.id.topic);
        Rows.sideBySide((View) column.getParent(), column, R.id.author, R.id.header);
        // one page for each of the menu's news items
        assertEquals(MenuIconManager.getTotalMenuMap().get(70).getChildsRes().length,
                ((ViewPager) main.findViewById(R.id.viewpage)).getAdapter().getCount());
        // The bookmarks page (job 25) of a user who saved none says so.
        ModuleManager.changeMainMenuByChild(70, 6);
        assertTrue(AppRun.until(() -> {
            View empty = main.findViewById(R.id.empty_tv);
            return empty != null && empty.isShown() && empty.getHeight() > 0 && JobViews.texts(empty).equals("No bookmarks yet|");
        }, 10_000));
    }

    @Test
    public void thePickedLanguageReloadsTheFeedInIt() throws Exception {
        View main = openFeed();
        int before = com.talrotia.library.android.util.AppGlobals.newsLanguage;
        try {
            for (Object[] pick : new Object[][]{{1, "腾讯季度收入增长"}, {2, "Tencent quarterly revenue grows"}}) {   // 简体, then English again
                ShellMenuJobsTest.touch(main.findViewById(R.id.changing_language));
                ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialogList);
                int i = (Integer) pick[0];
                assertTrue(AppRun.until(() -> languages.getChildCount() > i && languages.getChildAt(i).getHeight() > 0, 5_000));
                ShellMenuJobsTest.touch(languages.getChildAt(i));
                assertTrue(AppRun.until(() -> texts(main, R.id.header).contains((String) pick[1]), 15_000));
            }
            ShellMenuJobsTest.touch(main.findViewById(R.id.add_tab));   // the Categories dialog: its words read on its ground
            View categories = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(AppRun.until(() -> SignIn.find(categories, v -> v.getId() == R.id.tv_tabName && v.isShown() && v.getHeight() > 0) != null, 5_000));
            TextColourTest.assertReads(categories.findViewById(R.id.title));
            ListView rows = categories.findViewById(R.id.lv_dialogList);
            for (int i = 0; i < rows.getChildCount(); i++) TextColourTest.assertReads(rows.getChildAt(i).findViewById(R.id.tv_tabName));   // each row, picked or not
        } finally {
            com.talrotia.library.android.util.AppGlobals.newsLanguage = before;   // a static: the next tests read the feed in it
        }
    }

    @Test
    public void aTappedRowOpensTheArticle() throws Exception {
        View main = openFeed();
        ListView list = main.findViewById(R.id.news_talrotia_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row, R.id.header).contains("Tencent quarterly revenue grows")) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        assertTrue(AppRun.until(() -> texts(main, R.id.headline).stream()
                .anyMatch(t -> t.contains("Tencent quarterly revenue grows")), 15_000));
        sharesTencentStory(main);
        // its font-size button opens the size bar
        main.findViewById(R.id.zoomin).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SeekBar bar = pop.findViewById(R.id.font_size);
        assertTrue(AppRun.until(() -> bar.isShown() && bar.getWidth() > 200, 5_000));
        assertEquals(4, bar.getMax());   // a step for each of the five sizes, under its title
        TransTextView title = pop.findViewById(R.id.pop_title);
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0 && "Font size".equals(title.getText()));
        // its bookmark, tapped where it shows, saves it: the bookmarks page (25) lists it, its headline over its time;
        // its back control, tapped, leaves the article for the list
        ShellMenuJobsTest.touch(SignIn.find(main.getRootView(), v -> v.getId() == R.id.bookmark && v.isShown()));
        ShellMenuJobsTest.touch(SignIn.find(main.getRootView(), v -> v.getId() == R.id.back_title && v.isShown()));
        assertTrue(AppRun.until(() -> list.isShown(), 5_000));
        ModuleManager.changeMainMenuByChild(70, 6);
        assertTrue(AppRun.until(() -> Rows.rowWith(main, R.id.collection_item_headline, "Tencent quarterly revenue grows") != null, 15_000));
        View saved = Rows.rowWith(main, R.id.collection_item_headline, "Tencent quarterly revenue grows");
        for (int id : new int[]{R.id.collection_item_headline, R.id.collection_item_time}) Rows.sideBySide((View) saved.getParent(), saved, id);
    }

    @Test
    public void aNewsLinkWithAnIdOpensTheStory() throws Exception {
        MainActivity a = AppRun.start();
        AppGlobals.openNewsLink("finance|news|news|90002");   // as an ad's or a notification item's link
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> body(main).contains("<p>滙豐宣佈回購"), 15_000));   // the story's content
        assertTrue(AppRun.until(() -> JobViews.texts(main).contains("|00005|"), 10_000));   // and its related stock (HSBC)
        AppRun.loop(500);
        View stock = Rows.rowWith(main, R.id.code, "00005");
        Rows.sideBySide((View) stock.getParent(), stock, R.id.code, R.id.nominal, R.id.change);
    }

    @Test
    public void featuresShowEachStoryBesideItsPicture() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(70, AppGlobals.isFlagO() ? 4 : 3);
        View main = a.findViewById(R.id.main_content), row[] = new View[1];
        assertTrue(AppRun.until(() -> (row[0] = Rows.rowWith(main, R.id.feature_news_time, ".+")) != null, 15_000));
        AppRun.loop(500);
        Rows.sideBySide((View) row[0].getParent(), row[0], R.id.feature_news_img, R.id.feature_news_title);
        Rows.sideBySide((View) row[0].getParent(), row[0], R.id.feature_news_img, R.id.feature_news_time);
        assertTopicSpinner(main, true);
    }

    @Test
    public void usNewsListsEachStoryOnce() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(70, 5);   // US news
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> Rows.rowWith(main, R.id.tv_name, "HSBC announces buyback") != null, 15_000));
        AppRun.loop(3000);   // any further page in
        ListView list = (ListView) SignIn.find(main, v -> v.getId() == R.id.notification_news && v.isShown());
        List<String> stories = texts(list, R.id.tv_name);
        assertTrue(stories.toString(), stories.size() > 1 && new java.util.HashSet<>(stories).size() == stories.size());
        // Each story shows its name beside its time on the timeline; a tap opens it.
        View row = Rows.rowWith(main, R.id.tv_name, "HSBC announces buyback");
        Rows.sideBySide((View) row.getParent(), row, R.id.tv_time, R.id.iv_node, R.id.tv_name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        assertTrue(AppRun.until(() -> texts(main, R.id.headline).stream().anyMatch(t -> t.contains("HSBC announces buyback")), 15_000));
    }

    /** A link to a news section (an ad's or a notification item's) followed from another page turns the news page to that
     *  section's tab, not the tab shown last. */
    @Test
    public void aNewsSectionLinkFromAnotherPageShowsItsTab() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(70, 0);   // the feed is the tab shown last
        AppRun.loop(2000);
        ModuleManager.changeMainMenuByChild(80, 1);   // another page
        AppRun.loop(1000);
        AppGlobals.openNewsLink("finance|news|rumours");
        assertTrue(AppRun.until(() -> {
            ViewPager pager = a.findViewById(R.id.main_content).findViewById(R.id.viewpage);
            NewsRumorFragment page = DashboardJobsTest.find(a.getSupportFragmentManager(), NewsRumorFragment.class);
            View rumours = page == null ? null : page.getView();
            return pager != null && pager.getCurrentItem() == NewsHelper.tabHot && rumours != null && rumours.isShown() && rumours.getHeight() > 0
                    && JobViews.texts(rumours).contains("恒指收市上升");
        }, 15_000));
        // a story's row: its picture beside the headline and the time
        AppRun.loop(500);
        View story = Rows.rowWith(DashboardJobsTest.find(a.getSupportFragmentManager(), NewsRumorFragment.class).getView(), R.id.header, ".*恒指收市上升.*");
        Rows.sideBySide((View) story.getParent(), story, R.id.newsImg, R.id.header);
        Rows.sideBySide((View) story.getParent(), story, R.id.newsImg, R.id.time);
    }

    /** The reader's share, tapped where it shows once the Tencent story has loaded, offers its headline, its link and the
     *  share message (the app's own: the stand-in holds no promotion). */
    static void sharesTencentStory(View main) throws Exception {
        assertTrue(AppRun.until(() -> body(main).contains("<p>Tencent quarterly revenue grows") && !NewsHelper.shareSuffix.isEmpty(), 15_000));
        assertEquals("Tencent quarterly revenue grows\n" + main.getContext().getString(R.string.com_talrotia_news_normal_share) + "90001\nShared from IQ", shared(main));
    }

    /** The text that the reader's share, tapped where it shows, offers on the share sheet. */
    static String shared(View main) throws Exception {
        ShellMenuJobsTest.touch(SignIn.find(main.getRootView(), v -> v.getId() == R.id.zoomout && v.isShown()));
        Intent chooser;   // the share sheet, among the activities started
        while ((chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) { }
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A story tapped on the Market talk tab, shared: its headline and the link to its column's page, which the stand-in answers with the story. */
    @Test
    public void sharesMarketTalkStoryWithItsLink() throws Exception {
        View main = openFeed();
        ((View) SignIn.text(main.findViewById(R.id.id_tab), "Market talk").getParent()).performClick();   // its tab
        ViewPager pager = main.findViewById(R.id.viewpage);   // its page, once the slide to it ends, lists the story under its column
        assertTrue(AppRun.untilDrawn(main, () -> Rows.rowWith(main, R.id.header, "《傳聞》恒指收市上升") != null
                && pager.getScrollX() == NewsHelper.tabHot * pager.getWidth(), 15_000));
        assertTopicSpinner(main, false);
        // the story touched where it shows; a touch the list drops (one that lands as the list redraws) is made again, as a user does
        for (int tries = 0; tries < 3 && !body(main).contains("<p>恒指收市上升"); tries++) {
            View row = Rows.rowWith(main, R.id.header, "《傳聞》恒指收市上升");
            if (row != null) ShellMenuJobsTest.touch(row);
            AppRun.until(() -> body(main).contains("<p>恒指收市上升"), 5000);
        }
        assertTrue(AppRun.until(() -> body(main).contains("<p>恒指收市上升") && !NewsHelper.shareSuffix.isEmpty(), 15_000));
        String link = main.getContext().getString(R.string.com_talrotia_news_rumor_share) + "rumours_detail.php?newsid=90003&page=1";
        assertEquals("恒指收市上升\n" + link + "\nShared from IQ", shared(main));
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>《傳聞》恒指收市上升</h3>"));
    }

    /** A news tab, touched where it shows on the strip, turns the page to it and stands out from the other tabs
     *  by its ground; each tab's title reads on its ground, in the light theme and once the user picks the dark one. */
    @Test
    public void theTouchedTabStandsOutFromTheOthersInBothThemes() throws Exception {
        MainActivity a = AppRun.start();
        for (Object[] round : new Object[][]{{false, "Broker reports"}, {true, "Latest news"}}) {   // the page reopens on the tab shown last
            if ((Boolean) round[0]) TextColourTest.dark(a);
            ModuleManager.changeMainMenuByChild(70, 0);
            View main = a.findViewById(R.id.main_content);
            java.util.function.Supplier<View> tab = () -> main.findViewById(R.id.id_tab) == null ? null : SignIn.text(main.findViewById(R.id.id_tab), (String) round[1]);
            assertTrue(AppRun.untilDrawn(main, () -> tab.get() != null && tab.get().isShown() && tab.get().getWidth() > 0, 15_000));
            AppRun.untilDrawn(main, () -> false, 1500);   // touched once the page has drawn a while, as a finger finds it
            View touched = tab.get();
            ViewGroup tabs = (ViewGroup) touched.getParent().getParent();
            ShellMenuJobsTest.touch(touched);
            ViewPager pager = main.findViewById(R.id.viewpage);
            int chosen = tabs.indexOfChild((View) touched.getParent());
            assertTrue(AppRun.untilDrawn(main, () -> pager.getCurrentItem() == chosen, 10_000));
            AppRun.untilDrawn(main, () -> false, 500);
            int others = 0, chosenGround = TextColourTest.ground(touched);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View title = ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
                if (!title.isShown() || !title.getGlobalVisibleRect(new android.graphics.Rect())) continue;   // the tabs the strip shows
                TextColourTest.assertReads(title);
                if (i == chosen) continue;
                others++;
                assertTrue(round[0] + ": " + JobViews.texts(title) + " drawn as the chosen " + round[1],
                        TextColourTest.ground(title) != chosenGround);
            }
            assertTrue("another tab shows beside it", others > 0);
        }
    }

    /** The list the pager shows has the topic spinner above it, with its word and its drop-down mark drawn,
     *  or (not shown) none: the list starts at the page's top. */
    static void assertTopicSpinner(View main, boolean shown) throws Exception {
        Rect seen = new Rect();
        View[] list = new View[1];   // the list the screen shows whole, once the pager's slide ends
        assertTrue(AppRun.untilDrawn(main, () -> (list[0] = SignIn.find(main, v -> v.getId() == R.id.a_share_list
                && v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth())) != null, 10_000));
        View spinner = ((View) list[0].getParent()).findViewById(R.id.news_talrotia_spinner), mark = spinner.findViewById(R.id.icon);
        assertEquals(shown, spinner.isShown());
        assertEquals(shown, list[0].getTop() > 0);
        if (shown) assertTrue(JobViews.texts(spinner).length() > 1 && mark.getWidth() > 0 && mark.getHeight() > 0
                && TextColourTest.ground(mark) != TextColourTest.ground(spinner));
    }

    /** What the article pages' body views were given to show. */
    static String body(View v) {
        if (v instanceof WebView && v.getId() == R.id.content && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null)
            return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(body(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** In the dark theme a column's time reads on the list, here and on the news' commentary (70/2, job 24). */
    @Test
    public void forexCommentaryListsTheForexColumnsOnly() throws Exception {
        MainActivity a = AppRun.start();
        TextColourTest.dark(a);
        ModuleManager.changeMainMenuByChild(97, RemoteConfig.isBankForexOn() ? 6 : 5);
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> texts(main, R.id.topic).contains("黃美玲  匯市觀察"), 15_000));
        assertTrue(texts(main, R.id.topic).stream().allMatch(t -> t.equals("黃美玲  匯市觀察")));
        AppRun.loop(500);
        TextColourTest.assertReads(Rows.rowWith(main, R.id.topic, "黃美玲  匯市觀察").findViewById(R.id.time));
        AppGlobals.hasNewsSync = true;
        ModuleManager.changeMainMenuByChild(70, 2);
        assertTrue(AppRun.until(() -> texts(main, R.id.topic).contains("李小明  科技前瞻"), 15_000));
        AppRun.loop(500);
        TextColourTest.assertReads(Rows.rowWith(main, R.id.topic, "李小明  科技前瞻").findViewById(R.id.time));
    }
}
