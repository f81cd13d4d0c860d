/*
 * Gives every grid item right and bottom spacing, and top spacing to the first four adapter
 * positions.
 */
package app.res;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopRowSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spacing;

  public TopRowSpacingDecoration(int spacing) {
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // NO_POSITION is -1, which is below 4, so an item without a position also gets top spacing.
    int position = parent.getChildAdapterPosition(view);

    outRect.right = spacing;
    outRect.bottom = spacing;
    // Only the first row of the 4-column grid gets top spacing
    if (position < 4 ) {
      outRect.top = spacing;
    }
  }
}
