package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talrotia.library.android.widget.MyJobIntentService;
import com.talrotia.library.android.widget.MyWidget4x1Service;
import com.talrotia.library.android.widget.MyWidget4x3ServiceDark;
import com.talrotia.library.android.widget.Widget4x1Provider;
import com.talrotia.library.android.widget.Widget4x3ProviderDark;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

/** Home-screen widgets (64): a placed dark 4x3 widget shows the stand-in's figures and news; a 4x1 its index and future. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetJobTest.KeptWork.class)
public class WidgetJobTest {

    /** Robolectric's JobScheduler drops enqueued work; the system hands it to the job service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** The size, parcelled, of the views last pushed to a widget, as the host keeps them. */
    static int pushedSize(AppWidgetManager m, int id) throws Exception {
        Field infos = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        infos.setAccessible(true);
        Object info = ((Map<?, ?>) infos.get(shadowOf(m))).get(id);
        Field last = info.getClass().getDeclaredField("lastRemoteViews");
        last.setAccessible(true);
        Parcel p = Parcel.obtain();
        ((RemoteViews) last.get(info)).writeToParcel(p, 0);
        return p.dataSize();
    }

    @Test
    public void aPlacedWidgetShowsTheStandInsFiguresAndNews() throws Exception {
        AppRun.start();
        Context c = RuntimeEnvironment.getApplication();
        AppWidgetManager m = AppWidgetManager.getInstance(c);
        int id = shadowOf(m).createWidget(Widget4x3ProviderDark.class, R.layout.com_talrotia_widget_4x3_ly_dark);
        assertTrue(AppRun.until(() -> !KeptWork.work.isEmpty(), 5_000));
        // the system runs the job: its work goes to the service, whose result comes back to the provider
        MyJobIntentService job = Robolectric.buildService(MyJobIntentService.class).create().get();
        Method work = MyJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job, KeptWork.work.get(0));
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(shadowOf(m).getViewFor(id), R.id.news_headline)
                .contains("HSBC announces buyback"), 5_000));   // the latest real-time story
        // the same result again pushes views of the same size: nothing piles up from one update to the next
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(Widget4x3ProviderDark.class.getName())).reduce((a, b) -> b).get();
        new Widget4x3ProviderDark().onReceive(c, result);
        int size = pushedSize(m, id);
        new Widget4x3ProviderDark().onReceive(c, result);
        assertEquals(size, pushedSize(m, id));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyWidget4x3ServiceDark.class).create().get()
                .onGetViewFactory(new Intent());
        View head = rows.getViewAt(0).apply(c, new FrameLayout(c));   // the HSI future and the index
        assertTrue(NewsJobsTest.texts(head, R.id.nominal).toString(), NewsJobsTest.texts(head, R.id.nominal).get(0).matches("[0-9,]+\\.[0-9]+"));

        // a small widget (4x1) shows the index and the future, then the market turnover
        KeptWork.work.clear();
        shadowOf(m).createWidget(Widget4x1Provider.class, R.layout.com_talrotia_widget_small_ly);
        assertTrue(AppRun.until(() -> !KeptWork.work.isEmpty(), 5_000));
        work.invoke(job, KeptWork.work.get(0));
        RemoteViewsService.RemoteViewsFactory small = Robolectric.buildService(MyWidget4x1Service.class).create().get()
                .onGetViewFactory(new Intent());
        assertTrue(AppRun.until(() -> JobViews.texts(small.getViewAt(0).apply(c, new FrameLayout(c))).matches("HSI\\|[0-9,]+\\|.*"), 5_000));
        assertTrue(JobViews.texts(small.getViewAt(2).apply(c, new FrameLayout(c))).matches("Market Turnover\\|[0-9.]+[A-Z]?\\|"));
    }
}
