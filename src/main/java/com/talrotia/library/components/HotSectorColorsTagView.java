/*
 * Shows a list of TextLengthItem tags as two horizontal rows of rounded, colored chips inside a
 * horizontal scroller. setSectorColorsInfoList first sorts the items by length. It then splits
 * them between the two row lists so their counts stay close, shuffles each row, and rebuilds both
 * rows of TextViews. Text and background colors come from matched 15-entry palettes, chosen once
 * at construction from AppGlobals.isConnected. A chip's palette index continues across rows, so
 * row two picks up where row one ended. Tapping a chip that carries a tag writes that tag into
 * StockDataFiller.selectedIndex and switches the main menu.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.mq.dashboard.TextLengthItem;

import app.market.StockDataFiller;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotSectorColorsTagView extends HorizontalScrollView {

    private LinearLayout row1Layout;
    private LinearLayout row2Layout;

    /**
     * Item lists for each row, filled by distributeSectors and read by populateRow; the size of
     * row1Sectors also offsets the color indexes of row two.
     */
    List row1Sectors;
    List row2Sectors;

    // 浅色组：isConnected 时用作文字颜色
    private final int[] lightBgColors = {
            Color.rgb(241, 244, 255), Color.rgb(218, 249, 255), Color.rgb(248, 241, 255),Color.rgb(251, 240, 207), Color.rgb(246, 225, 225),
            Color.rgb(255, 220, 248), Color.rgb(192, 255, 247), Color.rgb(213, 248, 236), Color.rgb(255, 243, 208), Color.rgb(233, 246, 255),
            Color.rgb(233, 255, 250), Color.rgb(233, 240, 255), Color.rgb(208, 255, 253), Color.rgb(234, 255, 211), Color.rgb(235, 233, 255)
    };

    // 深色组：isConnected 时用作背景颜色
    private final int[] darkBgColors = {
            Color.rgb(0, 79, 148), Color.rgb(44, 83, 90), Color.rgb(69, 42, 175),Color.rgb(131, 107, 0), Color.rgb(163, 0, 20),
            Color.rgb(167, 68, 147), Color.rgb(14, 130, 117), Color.rgb(0, 90, 43), Color.rgb(131, 60, 0), Color.rgb(42, 102, 205),
            Color.rgb(32, 107, 124), Color.rgb(51, 92, 146), Color.rgb(16, 107, 104), Color.rgb(77, 121, 28), Color.rgb(52, 61, 121)
    };

    // 深色组：默认用作文字颜色
    private final int[] darkTextColors = {
            Color.rgb(0, 79, 148), Color.rgb(44, 83, 90), Color.rgb(69, 42, 175),Color.rgb(131, 107, 0), Color.rgb(163, 0, 20),
            Color.rgb(167, 68, 147), Color.rgb(14, 130, 117), Color.rgb(0, 90, 43), Color.rgb(131, 60, 0), Color.rgb(42, 102, 205),
            Color.rgb(32, 107, 124), Color.rgb(51, 92, 146), Color.rgb(16, 107, 104), Color.rgb(77, 121, 28), Color.rgb(52, 61, 121)
    };

    // 浅色组：默认用作背景颜色
    private final int[] lightBgColorsAlt = {
            Color.rgb(241, 244, 255), Color.rgb(218, 249, 255), Color.rgb(248, 241, 255),Color.rgb(251, 240, 207), Color.rgb(246, 225, 225),
            Color.rgb(255, 220, 248), Color.rgb(193, 255, 248), Color.rgb(213, 248, 236), Color.rgb(255, 243, 208), Color.rgb(233, 246, 255),
            Color.rgb(233, 255, 250), Color.rgb(233, 240, 255), Color.rgb(208, 255, 253), Color.rgb(234, 255, 211), Color.rgb(235, 233, 255)
    };

    /**
     * Active palettes, set in initViews; both are indexed by the same slot, so a chip's text and
     * background always come from matching entries.
     */
    private int[] bgColors;
    private int[] textColors;

    /**
     * Rebuilds one row from scratch, one TextView per item. Each view gets its colors from the
     * same palette index, scaled margins and padding, a scaled text size of 16, a single line and
     * the shared click listener.
     */
    private void populateRow(LinearLayout layout, List list, int rowIdx) {
        layout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {

            // A null item still produces a chip, but with no text and no tag, so clicking it does
            // nothing.
            TextLengthItem info = (TextLengthItem) list.get(i);
            TextView view = new TextView(AppGlobals.appContext, null);

            // 调用带行索引的取色方法
            int textColor = pickColor(i, rowIdx, textColors);
            view.setTextColor(textColor);


            if (info != null) {
                view.setText(info.getText());
                view.setTag(info.getCount());
            }

            LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 设置基础外边距
            int margin = (int) (5 * AppGlobals.getScaleFactor() * AppGlobals.density);
            // Outer edges get no margin and inner sides get one, so neighboring chips sit two
            // margins apart. With a single item, the i == 0 branch wins and only a right margin is
            // set.
            if (i == 0) {
                params.setMargins(0, 0, margin, 0);
            } else if (i == list.size() - 1) {
                params.setMargins(margin, 0, 0, 0);
            } else {
                params.setMargins(margin, 0, margin, 0);
            }

            view.setLayoutParams(params);

            // Padding is scaled like the margin: 8 units horizontally and 5 vertically, each
            // multiplied by the scale factor and density.
            int horizontalPadding = (int) (8 * AppGlobals.getScaleFactor() * AppGlobals.density);
            int verticalPadding = (int) (5 * AppGlobals.getScaleFactor() * AppGlobals.density);
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            // 设置背景形状与监听器
            view.setBackground(createTagBackground(pickColor(i, rowIdx, bgColors)));
            AppGlobals.setScaledTextSize(view, 16);
            view.setSingleLine(true);
            view.setOnClickListener(mTagClick);

            layout.addView(view);

        }
    }

    /**
     * 渲染两行板块文字展示
     */
    private void populateRows() {
        populateRow(row1Layout, row1Sectors, 0);
        // Row index 1 makes pickColor add row one's size, which distributeSectors has already
        // fixed.
        populateRow(row2Layout, row2Sectors, 1);
    }

    /**
     * 创建圆角矩形形状状态的纯色背景
     */
    private GradientDrawable createTagBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius of 20 units is scaled the same way as the padding.
        drawable.setCornerRadius(20 * AppGlobals.getScaleFactor() * AppGlobals.density);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * 从配色数组中根据当前序列模以配色组的长度轮换映射出颜色
     */
    private int pickColor(int i, int sign, int[] array) {
        // Example: if row one holds 4 items, row two's item 2 uses index 6; with 15 colors, an
        // index of 17 wraps to 2.
        if (sign == 1) { // 第二行的序号接在第一行之后
            i += row1Sectors.size();
        }
        return array[i % array.length];
    }

    public HotSectorColorsTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row1Sectors = new ArrayList();
        row2Sectors = new ArrayList();
        initViews(context);
    }

    /**
     * 封装初始化视图组件布局功能
     */
    private void initViews(Context ctx) {

        textColors = darkTextColors;
        bgColors = lightBgColorsAlt;

        // When connected, the palettes swap roles: the light colors become text and the dark
        // colors become backgrounds. The flag is read only here, so a later change does not
        // recolor existing chips.
        if (AppGlobals.isConnected){
            textColors = lightBgColors;
            bgColors = darkBgColors;
        }

        // Inflated with attachToRoot set, so the row layouts become children of this scroller and
        // findViewById can reach them.
        LayoutInflater.from(ctx).inflate(LayoutRes.com_talrotia_hotsector_colors_tag_ly, this, true);

        row1Layout =  findViewById(ViewIds.row1_ly);
        row2Layout =  findViewById(ViewIds.row2_ly);

    }

    /**
     * TextView 标签公共点击赋值联动事件回调接口
     */
    private final OnClickListener mTagClick = v -> {
        // The tag is the item's count, set in populateRow only for non-null items.
        Object tag = v.getTag();
        if (tag != null) {
            AppGlobals.logEvent("Click", "Dashboard_HKStock_Tab_ClickHotSector");
            StockDataFiller.selectedIndex = (Integer) tag;
            AppGlobals.ipoType = 5;
            ModuleManager.changeMainMenuByChild(80, 4);
        }
    };

    // 按 length 降序比较，空项视为相等
    private static int compareChange(TextLengthItem t1, TextLengthItem t2) {
        // A null item compares equal to every item, so the length order does not place it.
        if (t1 == null || t2 == null) return 0;
        float len1 = t1.getLength();
        float len2 = t2.getLength();
        // len2 - len1 sorts in descending order. For example, with t1 = 3 and t2 = 7, f = 4 > 0
        // returns 1, so the longer t2 goes first.
        float f = len2 - len1;// 降序
        if (f > 0) {
            return 1;
        } else if (f < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * 核心排序与分发逻辑：平衡两组数量
     */
    private void distributeSectors(List<TextLengthItem> list) {
        // Clearing first means a null list leaves both rows empty, and populateRows then removes
        // every chip.
        row1Sectors.clear();
        row2Sectors.clear();

        if (list == null) return;
        // 全局降序排序 (根据 length 从大到小)
        Collections.sort(list, (t1, t2) -> compareChange(t1, t2));

        int size = list.size();
        // Pairs the longest remaining item (i) with the shortest (j) and adds both to the smaller
        // row, or to row one on a tie. With 5 sorted items A..E: row1 gets A,E, then row2 gets
        // B,D, then with sizes 2/2 row1 gets the middle C alone. The result is 3 and 2.
        for (int i =0;i< size;i++){

            int j = size - i-1;
            if (i<=j){
                TextLengthItem item_i = list.get(i);
                TextLengthItem item_j = list.get(j);
                // When the last pair is adjacent and the rows are even, the pair is split between
                // them. With 6 items: row1 gets A,F, row2 gets B,E, and then C goes to row1 and D
                // to row2, for 3 and 3.
                if (i+1==j && row1Sectors.size() == row2Sectors.size()){
                    row1Sectors.add(item_i);
                    row2Sectors.add(item_j);
                }else{
                    if (row1Sectors.size() > row2Sectors.size()){
                        row2Sectors.add(item_i);
                        if (i != j) row2Sectors.add(item_j);
                    }else{
                        row1Sectors.add(item_i);
                        if (i != j) row1Sectors.add(item_j);
                    }
                }
            }else {
                break;
            }
        }

        // Each call shuffles the rows again, so chips are not shown in length order and the order
        // changes on every refresh.
        Collections.shuffle(row1Sectors);
        Collections.shuffle(row2Sectors);

    }

    // 对外接口：外部调用这个方法就能动态刷新展示
    public void setSectorColorsInfoList(List<TextLengthItem> sourceList) {
        // Distribution must come before population, because pickColor reads the newly filled size
        // of row1Sectors.
        distributeSectors(sourceList);
        populateRows();
    }

}
