/*
 * Loads a list of hot search keywords and shows them as wrapping chips. loadHotList stamps a new
 * request tag and sends the request; the listener drops replies whose tag no longer matches, and
 * parseHotList rebuilds items from the JSON message array. Parsing ends by sending message 0 to
 * the handler, which pushes items into the adapter and hides the container when the list is empty.
 * bindView creates the adapter and container; until it runs the handler skips both.
 */
package app.res;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.HotKeywordAdapter;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news2.BaseResponseListener;

public class HotListController {
  private final int limit = 0;

  public LinearLayout container;
  private RecyclerView recyclerView;

  public HotKeywordAdapter adapter;
  List items = new ArrayList();
  private Context context;
  private String requestTag;

  /**
   * Created with no Looper argument, so messages are handled on the thread that constructed this
   * controller.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        if (adapter != null) {
          adapter.setKeywords(items);
        }
        if (container != null)
          container.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
      }
    }
  };

  public HotListController(Context context) {
    this.context = context;
  }

  public void loadHotList() {
    String headline = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_global_search_news_hot_list);
    // Current time in milliseconds as text; each later call replaces it, so only the newest
    // request's reply is parsed.
    requestTag = System.currentTimeMillis() +"";

    BaseResponseListener listener = new BaseResponseListener(requestTag) {
      public void handleResult(String s) {
        // Ignore responses that belong to an older request
        if (!getRequestTag(HotListController.this).equals(requestTag)) {
          return;
        }
        handleResponse(HotListController.this, s);
      }

      @Override
      public void onResponse(Object o) {
        handleResult((String) o);
      }
    };

    RequestCommand.send4StringData(listener, null, headline, "");

  }

  static String getRequestTag(HotListController hotListController) {
    return hotListController.requestTag;
  }

  static void handleResponse(HotListController hotListController, String s) {
    hotListController.parseHotList(s);
  }

  private void parseHotList(String s) {
    // A blank reply returns before the try, so the finally never runs and the display is left as
    // it was.
    if (StringUtil.isBlank(s)) return;
    try {
      JSONObject json = new JSONObject(s);
      // Without a message key items stay unchanged, but the handler still refreshes the view.
      if (json.has("message")) {
        List dataList = new ArrayList();
        JSONArray jArray = json.getJSONArray("message");
        for (int i = 0; i < jArray.length(); i++) {
          JSONObject item = jArray.getJSONObject(i);
          dataList.add(item);
        }
        if (items == null) items = new ArrayList();
        // Clearing waits until the whole array has been read, so a JSON error while reading it
        // keeps the previous keywords.
        items.clear();

        for (Object each : dataList) {
          JSONObject item = (JSONObject) each;
          // Takes topic_sc when checkNewsLan(SettingHelper.SC) is true and topic_tc otherwise;
          // blank topics are skipped in both cases.
          if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
            if (item.has("topic_sc")) {
              String value = item.getString("topic_sc");
              if (!StringUtil.isBlank(value)) {
                items.add(value);
              }
            }
          } else {
            if (item.has("topic_tc")) {
              String value = item.getString("topic_tc");
              if (!StringUtil.isBlank(value)) {
                items.add(value);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs after both success and exceptions, so the view is refreshed whenever parsing got past
      // the blank check.
      handler.sendEmptyMessage(0);
    }
  }

  public void bindView(View v) {

    container = v.findViewById(ViewIds.news_hot_layout);
    recyclerView = v.findViewById(ViewIds.news_hot_flowLayout);
    recyclerView.setVisibility(View.VISIBLE);

    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
    // Row direction with wrapping lays keywords out left to right, starting a new line when one is
    // full.
    layoutManager.setFlexDirection(FlexDirection.ROW);
    layoutManager.setFlexWrap(FlexWrap.WRAP);
    layoutManager.setAlignItems(AlignItems.FLEX_START);

    recyclerView.setLayoutManager(layoutManager);
    adapter = new HotKeywordAdapter();
    adapter.setKeywords(items);

    recyclerView.setAdapter(adapter);
    // Fixed horizontal and vertical spacing between items, in dp
    int horizontalSpacing = 8;
    int verticalSpacing = 8;
    recyclerView.addItemDecoration(new FlexboxSpacingDecoration(horizontalSpacing, verticalSpacing, context));
  }

}
