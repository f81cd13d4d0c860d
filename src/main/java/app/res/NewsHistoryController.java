/*
 * Shows recent search keywords in a four-column grid with expand and clear buttons. bindView loads
 * stored keywords from KeyboardUtil, builds a limited adapter and wires the buttons; later changes
 * go through history and message 0 on the handler, which refreshes the adapter and hides the
 * container when the list is empty. addHistory and clearHistory also update KeyboardUtil's stored
 * history, while moveToTop changes only the in-memory list. bindView must run before the other
 * methods, because they use container and expandButton without null checks.
 */
package app.res;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.KeyboardUtil;
import com.talrotia.library.android.mq.KeywordHistoryAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsHistoryController {

  private final int limit = 0;

  public RelativeLayout container;
  private RecyclerView recyclerView;
  private ImageView clearButton;
  private ImageView expandButton;

  public KeywordHistoryAdapter adapter;
  List history = new ArrayList();

  private boolean animating;
  public boolean expanded = false;

  private Context context;

  /**
   * Created without a Looper argument, so refreshes run on the thread that built the controller.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        if (adapter != null) {
          adapter.setKeywords(history);
        }
        container.setVisibility(history != null && history.size() > 0 ? View.VISIBLE : View.GONE);
      }
    }
  };

  public NewsHistoryController(Context context) {
    this.context = context;
  }

  public void addHistory(String headline) {
    try {
      if (StringUtil.isBlank(headline)) return;
      KeyboardUtil.addToHistory(headline);
      history.clear();
      // Replaces the local list with KeyboardUtil's stored history instead of inserting the
      // keyword here.
      history.addAll(KeyboardUtil.getHistory());
      handler.sendEmptyMessage(0);
      // More than four keywords spill past one grid row of four, so the expand button is shown
      // only then.
      if (history != null && history.size() > 4) {
        expandButton.setVisibility(View.VISIBLE);
      } else {
        expandButton.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void toggleExpand() {
    // Clicks during the 400 ms rotation are ignored, and expanded flips only when the animation
    // ends.
    if (!animating) {
      animating = true;
      ViewPropertyAnimatorCompat animation = ViewCompat.animate(expandButton).rotationBy(180);
      animation.setDuration(400);
      animation.setListener(new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {

        }

        @Override
        public void onAnimationEnd(View view) {
          animating = false;
          expanded = !expanded;
        }

        @Override
        public void onAnimationCancel(View view) {

        }
      });
      animation.start();
    }
  }

  private void onClearClick(View v) {
    // The dialog is shown on AppJumpUtil.currentActivity, not on the context passed to the
    // constructor.
    showClearDialog(AppJumpUtil.currentActivity);
  }

  private void showClearDialog(Activity activity) {
    new AlertDialog.Builder(activity)
        .setMessage(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_delete_history))
        .setPositiveButton(AppJumpUtil.getResString(StringRes2.com_talrotia_confirm), (dialogInterface, i) -> onConfirmDelete(dialogInterface, i))
        .setNegativeButton(AppJumpUtil.getResString(StringRes2.com_talrotia_cancel), (dialogInterface, i) -> onCancelDelete(dialogInterface, i))
        .setCancelable(true)
        .create()
        .show();
  }

  private void onConfirmDelete(DialogInterface dialogInterface, int i) {
    clearHistory();
  }

  private static void onCancelDelete(DialogInterface dialogInterface, int i) {

  }

  public void clearHistory() {
    history.clear();
    // The view is cleared before the stored history is erased.
    handler.sendEmptyMessage(0);
    KeyboardUtil.clearHistory();
  }

  public void bindView(View v) {

    container = v.findViewById(ViewIds.news_recent_layout);
    recyclerView = v.findViewById(ViewIds.news_recent_flowLayout);
    clearButton = v.findViewById(ViewIds.news_title_recent_clear);
    expandButton = v.findViewById(ViewIds.news_title_history_expand);
    AppJumpUtil.setViewSize(expandButton, 17, 35);
    history.addAll(KeyboardUtil.getHistory());

    GridLayoutManager layoutManager = new GridLayoutManager(context, 4);

    recyclerView.setLayoutManager(layoutManager);
    adapter = new KeywordHistoryAdapter();
    // Starts limited, matching expanded being false.
    adapter.setLimited(true);
    adapter.setKeywords(history);

    container.setVisibility(history != null && history.size() > 0 ? View.VISIBLE : View.GONE);

    recyclerView.setAdapter(adapter);

    // 4 dp in pixels, using the current activity's display metrics.
    int itemSpacing = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4,
        AppJumpUtil.currentActivity.getResources().getDisplayMetrics());
    recyclerView.addItemDecoration(new TopRowSpacingDecoration(itemSpacing));
    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the flag before it toggles: while collapsed, expanded is false, so
        // setLimited(false) shows all keywords and the animation end then sets expanded to true;
        // the next click calls setLimited(true).
        adapter.setLimited(expanded);
        toggleExpand();
      }
    });
    clearButton.setOnClickListener(view -> onClearClick(view));

    if (history != null && history.size() > 4) {
      expandButton.setVisibility(View.VISIBLE);
    } else {
      expandButton.setVisibility(View.GONE);
    }

    container.setVisibility(history != null && history.size() > 0 ? View.VISIBLE : View.GONE);
  }

  public void moveToTop(int i) {
    // An index outside the list throws IndexOutOfBoundsException; with [a, b, c], moveToTop(2)
    // gives [c, a, b].
    String keyword = (String) history.remove(i);
    history.add(0, keyword);
    handler.sendEmptyMessage(0);
  }
}
