/*
 * Adds fixed gaps between RecyclerView items laid out by a FlexboxLayoutManager: every item gets
 * right and bottom spacing, except that the last item of each flex line gets no right spacing so
 * rows end flush.
 */
package app.res;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class FlexboxSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int horizontalSpacing;
  private final int verticalSpacing;

  public FlexboxSpacingDecoration(int horizontalSpacingDp, int verticalSpacingDp, Context context) {
    // Converts dp to pixels and truncates, so 8 dp at density 2.625 gives 21 pixels.
    this.horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalSpacingDp, context.getResources().getDisplayMetrics());
    this.verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalSpacingDp, context.getResources().getDisplayMetrics());
  }

  /**
   * Sums item counts line by line; with lines of 3 and 2 items, position 2 ends the first line and
   * is last, while position 3 is not.
   */
  private boolean isLastItemInLine(int position, RecyclerView parent) {
    FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) parent.getLayoutManager();
    if (layoutManager == null) return false;
    List<FlexLine> flexLines = layoutManager.getFlexLines();
    // Before the first layout there are no lines, so every item keeps its right gap.
    if (flexLines.isEmpty()) return false;
    int adapterPosition = 0;
    for (FlexLine flexLine : flexLines) {
      adapterPosition += flexLine.getItemCount();
      if (position < adapterPosition) {
        return position == adapterPosition - 1;
      }
    }
    return false;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    outRect.right = horizontalSpacing;
    outRect.bottom = verticalSpacing;
    if (isLastItemInLine(position, parent)) {
      outRect.right = 0;
    }
  }
}
