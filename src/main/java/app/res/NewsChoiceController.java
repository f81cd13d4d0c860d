/*
 * Fetches editor-choice news and shows it in a horizontal list. loadNews builds the query, stamps
 * a request tag and sends it; the listener skips stale replies, converts the response with
 * KeyboardUtil.formatterNewsSearchResponse into items and posts updateView to the handler.
 * bindView must run first, since updateView uses layout without a null check.
 */
package app.res;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.KeyboardUtil;
import com.talrotia.library.android.mq.NewsSearchAdapter;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.news2.BaseResponseListener;

public class NewsChoiceController {

  public LinearLayout layout;
  private RecyclerView recyclerView;
  private NewsSearchAdapter adapter;
  private Context context;
  private Handler handler = new Handler();
  private String requestTag;
  ArrayList items = new ArrayList();

  public NewsChoiceController(Context context) {
    this.context = context;
  }

  public void loadNews() {
    String headline = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_global_search_news_headline);
    // With the language check true the full query becomes
    // isEditorChoice=true&provider=talrotia&limit=10&lang=sc&highlighted=true; otherwise it ends
    // in lang=tc&highlighted=true.
    String param = "isEditorChoice=true&provider=talrotia&limit=10";
    param += "&lang=" + (SettingHelper.checkNewsLan(SettingHelper.SC) ? "sc" : "tc");
    param += "&highlighted=true";
    requestTag = System.currentTimeMillis() +"";

    BaseResponseListener listener = new BaseResponseListener(requestTag) {
      public void handleResult(String s) {
        // The Thread's run() is invoked directly at the end instead of start(), so this body
        // executes synchronously on the calling thread.
        new Thread() {
          @Override
          public void run() {
            try {
              // Ignore responses that belong to an older request
              if (!getRequestTag(NewsChoiceController.this).equals(requestTag)) {
                return;
              }
              // If this call throws, the catch below leaves items as they were and no view update
              // is posted.
              ArrayList<HashMap<String, Object>> data = KeyboardUtil.formatterNewsSearchResponse(s, true);

              if (items == null) items = new ArrayList<>();
              items.clear();
              // A null result leaves items empty, so updateView hides the layout.
              if (data != null) items.addAll(data);

              // Posting to handler moves the view update onto the thread whose Looper the handler
              // was created on.
              getHandler(NewsChoiceController.this).post(() -> updateView());

            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          private void updateView() {
            layout.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
            if (getAdapter(NewsChoiceController.this) != null) {
              getAdapter(NewsChoiceController.this).setNewsList(items);
            }
          }
        }.run();
      }

      @Override
      public void onResponse(Object o) {
        handleResult((String) o);
      }
    };
    RequestCommand.send4StringData(listener, null, headline + "?" + param, "");
  }

  public void bindView(View v) {

    layout = v.findViewById(ViewIds.news_choice_layout);
    recyclerView = v.findViewById(ViewIds.news_choice_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

    adapter = new NewsSearchAdapter();
    adapter.setNewsList(items);
    recyclerView.setAdapter(adapter);

  }

  /**
   * Static accessors let the anonymous listener and thread reach private fields of this
   * controller.
   */
  static NewsSearchAdapter getAdapter(NewsChoiceController newsChoiceController) {
    return newsChoiceController.adapter;
  }

  static String getRequestTag(NewsChoiceController newsChoiceController) {
    return newsChoiceController.requestTag;
  }

  static Handler getHandler(NewsChoiceController newsChoiceController) {
    return newsChoiceController.handler;
  }
}
