/*
 * A horizontal scroll view that holds one LinearLayout of Tab rows, each a TextView plus an
 * optional ImageView, and draws dividers, an underline and an indicator bar over them. setTabs
 * builds the rows, and updateTabStyles restyles them from currentItem (colors, padding,
 * background, typeface, icon visibility). A click goes through tabClickListener to setCurrentItem,
 * which notifies the listener and then posts a step that moves currentTab, centers the tab and
 * redraws. onDraw places the indicator from currentTab and positionOffset, and onMeasure gives
 * tabs equal widths when few enough, otherwise their content width. currentItem drives styling
 * while currentTab drives the indicator, so the two can differ until the posted step runs.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.external.utils.Target33Util;

import app.res.AttrRes;
import app.res.DrawableRes;

/***
 * Horizontally scrollable strip of text tabs with optional divider, underline and indicator.
 */
public class TabAutoStrip extends HorizontalScrollView {
	
	/**
	 * Receives onTabSelected from every setCurrentItem call, even for the already selected index,
	 * and onTabReselected only from a click on the current tab whose iconFlags entry is true.
	 */
	private TabSelectedListener tabSelectedListener;
	public interface TabSelectedListener {
		void onTabSelected(int position);

		void onTabReselected(int position);
	}

	/**
	 * The setters below store dimensions after dpToPx, so these values are pixels; positionOffset
	 * is the 0..1 fraction by which the indicator slides toward the next tab.
	 */
	private float dividerPadding, underlineHeight, dividerWidth, indicatorCornerRadius, indicatorHeight, positionOffset, indicatorMarginLeft, indicatorMarginTop, indicatorMarginRight, indicatorMarginBottom;
	private int dividerColor, underlineColor, indicatorColor, tabCount, textSelectColor, textUnselectColor;
    /**
     * iconFlags has one entry per tab from setTabs; updateTabStyles and the click listener index
     * it by tab position, so it must stay the same length as the tab row.
     */
    private boolean[] redPoints,iconFlags;
    private Drawable unselectedBackground, selectedBackground;
	/**
	 * -1 means nothing is selected: every tab gets the unselected style and scrollToCurrentItem
	 * finds no child and returns.
	 */
	private int currentItem = -1;
	private int currentTab; //tab the indicator is drawn under
	private Rect tabRect = new Rect(), indicatorRect = new Rect();
	private LinearLayout tabContainer;
	private GradientDrawable indicatorDrawable = new GradientDrawable();
	private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// default property
	private boolean wrapWidth;
    /**
     * Raw pixels, cast to int when applied as left and right tab padding; fitTabsToWidth nudges it
     * by 1 while it stays strictly between 10 and 30.
     */
    private float tabPadding = 18;
	private Context context;
	private int underlineGravity;
	private int indicatorGravity = Gravity.BOTTOM;
    private float textsize = 16;
    private boolean textBold = false;
	
	/**
	 * Colors and backgrounds come from the theme of AppGlobals.currentActivity rather than the
	 * passed context, so that activity must be set before the view is inflated.
	 */
	public TabAutoStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false); //so that onDraw is called for this ViewGroup
        setClipChildren(false);
        setClipToPadding(false);
        this.context = context;
        tabContainer = new LinearLayout(context);
        addView(tabContainer);
        
        // Indices 0 to 3 in the reads below follow the order of this attribute array.
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
        		AttrRes.com_talrotia_txt03, 
        		AttrRes.com_talrotia_txt02, 
        		AttrRes.com_talrotia_hotsector_menu_unselected_bg, 
        		AttrRes.com_talrotia_hotsector_menu_selected_bg
        });
        textUnselectColor = a.getColor(0, Color.WHITE);
        textSelectColor = a.getColor(1, Color.WHITE);
        unselectedBackground = a.getDrawable(2);
        selectedBackground = a.getDrawable(3);
		a.recycle();
		
		// An indicator height of 0 turns the indicator off until setIndicatorHeight is called with
		// a positive value.
		setIndicatorColor(textSelectColor);
        setIndicatorHeight(0);
		// The bottom padding reserves space for the indicator, but it is set only here, so a later
		// setIndicatorHeight does not change it.
		tabContainer.setPadding(0, 0, 0, (int) indicatorHeight);
	}


	/**
	 * Only the horizontal edges are computed here; onDraw derives the vertical edges from gravity
	 * and margins. Example: current tab spans 0..100, next spans 100..220, offset 0.5, giving left
	 * 50 and right 160. The last tab has no next tab and is used as is.
	 */
	private void updateIndicatorRect() {
		View currentTabView = tabContainer.getChildAt(currentTab);
        if(currentTabView==null) return;
		float left = currentTabView.getLeft();
		float right = currentTabView.getRight();
		if (currentTab < tabCount - 1) {
            View nextTabView = tabContainer.getChildAt(currentTab + 1);
			float nextTabLeft = nextTabView.getLeft();
			float nextTabRight = nextTabView.getRight();
			left = left + positionOffset * (nextTabLeft - left);
			right = right + positionOffset * (nextTabRight - right);
		}
		tabRect.left = (int) left;
		tabRect.right = (int) right;
		indicatorRect.left = tabRect.left;
		indicatorRect.right = tabRect.right;
	}

	/**
	 * Centers the selected tab in the viewport: a tab at left 300 and 100 wide in a 400 wide view
	 * gives 300 + 50 - 200 = 150; smoothScrollTo keeps the position inside the scroll range.
	 */
	private void scrollToCurrentItem() {
		if (tabCount <= 0) {
			return;
		}
        if(tabContainer.getChildAt(currentItem)==null){
            return;
        }
        View currentTabVew = tabContainer.getChildAt(currentItem);
        int currentTabViewWidth = currentTabVew.getWidth();
		int scrollPos = currentTabVew.getLeft() + currentTabViewWidth / 2 - getWidth() / 2;
		smoothScrollTo(scrollPos, 0);
	}

	/**
	 * Assumes each child is a Tab whose first child is the TextView. Padding is 10 by 3
	 * density-scaled units on the text, plus tabPadding on the tab; the background pair is picked
	 * by AppGlobals.isConnected. The icon branches only hide images and never make them visible.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
            final Tab tabView = (Tab)tabContainer.getChildAt(i);
			if(tabView==null) continue;
            TextView txtView = (TextView) tabView.getChildAt(0);
            txtView.setTextColor(i == currentItem ? textSelectColor : textUnselectColor);
            int hOffset = (int) (10 * AppGlobals.density * AppGlobals.getScaleFactor());
            int vOffset = (int) (3 * AppGlobals.getScaleFactor() * AppGlobals.density);
            txtView.setPadding(hOffset, vOffset, hOffset, vOffset);
            tabView.setPadding((int)tabPadding, 0, (int)tabPadding, 0);
			int lightColor =   AppGlobals.isConnected?
					DrawableRes.com_talrotia_hotsector_thridmenu_selcted_bg_dark:
						DrawableRes.com_talrotia_hotsector_thridmenu_selcted_bg_classic;
			int darkColor = AppGlobals.isConnected?
					DrawableRes.com_talrotia_hotsector_thridmenu_unselcted_bg_dark :
						DrawableRes.com_talrotia_hotsector_thridmenu_unselcted_bg_classic;
            txtView.setBackground(AppGlobals.getDrawableSafe(i == currentItem ? lightColor : darkColor));
            if(textBold) {
                txtView.setTypeface(i == currentItem ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            if(iconFlags[i]){
                ImageView imgView = (ImageView) tabView.getChildAt(1);
                // For a tab created with an icon, the icon at child 1 is hidden whenever that tab
                // is not selected.
                if(imgView!=null&&i!=currentItem){
                    imgView.setVisibility(GONE);
                }
            }
          // For a tab with showIconWhenSelected, the last child is hidden when that tab is the
          // selected one.
          if(tabView.showIconWhenSelected&&tabView.getChildCount()>1){
				ImageView imgView =(ImageView)tabView.getChildAt( tabView.getChildCount()-1);
			 	if(imgView!=null&& i==currentItem){
					   imgView.setVisibility(GONE);
				}
		  }
		}
	}
	/** Reapplies the tab styles (after a theme or language change). */
	public void updateTabs() {
		updateTabStyles();
		invalidate();
	}

	/**
	 * Changes styling only: currentTab, the listener and the indicator are left as they are, and a
	 * smooth request scrolls to the start of the strip, not to the item.
	 */
	public void selectItem(int item, boolean useSmooth) {
		currentItem = item;
		updateTabStyles();
		if (useSmooth)
            smoothScrollTo(0,0);
	}
	
	public int getCurrentTab() {
		return currentTab;
	}

	public int getDividerColor() {
		return dividerColor;
	}

	public float getDividerPadding() {
		return dividerPadding;
	}

	public float getDividerWidth() {
		return dividerWidth;
	}

	public int getIndicatorColor() {
		return indicatorColor;
	}

	public float getIndicatorCornerRadius() {
		return indicatorCornerRadius;
	}

	public float getIndicatorHeight(){
		return indicatorHeight;
	}
	
	public float getIndicatorMarginBottom() {
		return indicatorMarginBottom;
	}

	public float getIndicatorMarginLeft() {
		return indicatorMarginLeft;
	}

	public float getIndicatorMarginRight() {
		return indicatorMarginRight;
	}

	public float getIndicatorMarginTop() {
		return indicatorMarginTop;
	}

	public int getTabCount() {
		return tabCount;
	}

	public float getTabPadding() {
		return this.tabPadding;
	}

	public int getTextSelectColor() {
		return textSelectColor;
	}

	public int getTextUnselectColor() {
		return textUnselectColor;
	}

	public float getTextsize() {
		return textsize;
	}

	public int getUnderlineColor() {
		return underlineColor;
	}
	
	public float getUnderlineHeight(){
		return underlineHeight;
	}
	/**
	 * Adjusts tabPadding one pixel at a time until the first tab that crosses
	 * AppGlobals.screenValue shows 40 to 60 percent of its width. Example: next tab 100 wide with
	 * 30 left over shrinks padding; 70 left over grows it; 50 stops and centers the selection.
	 * Each change is reposted so it runs after relayout, and stops once padding leaves the 10..30
	 * range. If no tab straddles the edge, the loop ends without scrolling.
	 */
	public void fitTabsToWidth() {
		if(tabPadding <= 10 || tabPadding >= 30) {
			scrollToCurrentItem();
			return;
		}
		try{
			int fitWidth = 0;
			int measureCount = tabContainer.getChildCount();
			int remaining = 0;
			boolean shouldCheck = true;
			for(int i = 0; i < measureCount; i++) {
				final Tab tabView = (Tab)tabContainer.getChildAt(i);
				
				if(i < measureCount - 1) {
					fitWidth += tabView.getWidth();
					remaining = AppGlobals.screenValue - fitWidth;
				} else {
					break;
				}
				final Tab nextTabView =(Tab) tabContainer.getChildAt(i+1);
				int fitValue = nextTabView.getWidth();
				shouldCheck = remaining > 0 && remaining <= fitValue;
				if(shouldCheck) { 
					if(remaining >= fitValue * 0.4 && remaining <= fitValue * 0.6) {
						scrollToCurrentItem();
					} else {
						if(remaining < fitValue * 0.4) {
							tabPadding -= 1;
						} else {
							tabPadding += 1;
						}
						updateTabStyles();
						post(new Runnable() {
							@Override
							public void run() {
								invalidate();
								fitTabsToWidth();
							}
						});
						break;
					}
				}
			}
		} catch (Exception e) {
			// Failures such as a child that is not a Tab are only printed, leaving padding as it
			// was.
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to the nearest pixel: 4 dp at density 2.625 gives 10.5 + 0.5, truncated to 11.
	 */
	protected int dpToPx(float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

    /**
     * Replaces all tabs; null titles give zero tabs. flags is matched by position, and missing
     * entries count as no icon, so flags {true} with three titles gives only the first tab an
     * icon.
     */
    public void setTabs(String[] titles, boolean... flags) {
        tabContainer.removeAllViews();
		tabCount = titles == null ? 0 : titles.length;
		Tab[] tabs = new Tab[tabCount];
		iconFlags=new boolean[tabCount];
        int padding =(int) (2 * AppGlobals.getScaleFactor() * AppGlobals.density);
		for (int i = 0; i < tabCount; i++) {
            // Rows are built with the application context, not the view's own context.
            Tab tabView = new Tab(AppGlobals.appContext, null);
            tabView.setGravity(Gravity.CENTER);
            tabView.index = i;
            TextView textView=new TextView(AppGlobals.appContext,null);
            textView.setText(titles[i]);
            AppGlobals.setScaledTextSize(textView, textsize);
            textView.setSingleLine(true);
            tabView.setOnClickListener(tabClickListener);
            tabView.addView(textView);
            //optional icon, hidden by default
            boolean iconFlag=flags!=null&&(flags.length > i  && flags[i]);
            this.iconFlags[i]=iconFlag;
            if(iconFlag){
                ImageView iv = new ImageView(AppGlobals.appContext, null);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setColorFilter(textSelectColor);
                // Icons start hidden, and updateTabStyles never shows them.
                iv.setVisibility(View.GONE);
                tabView.addView(iv);
                AppGlobals.setViewSize(iv, 20,  20);
                ((LinearLayout.LayoutParams)iv.getLayoutParams()).setMargins(padding, 0, padding, 0);
            }
			tabs[i] = tabView;
			tabContainer.addView(tabView);
		}
		updateTabStyles();
		// A new layout pass lets onMeasure assign widths and height to the new tabs.
		requestLayout();
	}

	/**
	 * Same rounding as dpToPx but with the font scale, so user text size settings change the
	 * result.
	 */
	protected int spToPx(float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No tabs means no dividers, underline or indicator.
		if (this.isInEditMode() || tabCount <= 0) {
			return;
		}
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
		// draw divider
		if (dividerWidth > 0) {
			dividerPaint.setStrokeWidth(dividerWidth);
			dividerPaint.setColor(dividerColor);
			for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabContainer.getChildAt(i);
				// Each divider sits on the right edge of every tab except the last, inset
				// vertically by dividerPadding.
				canvas.drawLine(paddingLeft + tab.getRight(), dividerPadding, paddingLeft + tab.getRight(),
                        height - dividerPadding, dividerPaint);
			}
		}

		// draw underline
		if (underlineHeight > 0) {
			underlinePaint.setColor(underlineColor);
			if (underlineGravity == Gravity.BOTTOM) {
				canvas.drawRect(paddingLeft, height - underlineHeight, tabContainer.getWidth() + paddingLeft, height,
						underlinePaint);
			} else {
				canvas.drawRect(paddingLeft, 0, tabContainer.getWidth() + paddingLeft, underlineHeight, underlinePaint);
			}
		}

		// draw indicator line
		updateIndicatorRect();
		if (indicatorHeight > 0) {
			indicatorDrawable.setColor(indicatorColor);
			if (indicatorGravity == Gravity.BOTTOM) {
				// Example: height 48, indicator 4, bottom margin 2 gives top 42 and bottom 46;
				// horizontal margins shrink the bar inside the tab bounds.
				indicatorDrawable.setBounds((int) indicatorMarginLeft + paddingLeft + indicatorRect.left, height
						- (int) indicatorHeight - (int) indicatorMarginBottom,
						indicatorRect.right + paddingLeft - (int) indicatorMarginRight, height
								- (int) indicatorMarginBottom);
			} else {
				indicatorDrawable.setBounds(
						(int) indicatorMarginLeft + paddingLeft + indicatorRect.left,
						(int) indicatorMarginTop,
						indicatorRect.right + paddingLeft - (int) indicatorMarginRight,
						(int) indicatorHeight + (int) indicatorMarginTop);
			}
			indicatorDrawable.setCornerRadius(indicatorCornerRadius);
			indicatorDrawable.draw(canvas);
		}
	}

    /**
     * Up to fixCount tabs share the width; tabHeight is a fixed pixel height for every tab and for
     * this view.
     */
    private int fixCount = 4;
    private int tabHeight =(int) (AppGlobals.baseSize/17.5f);
    private double displayCount = 3.5;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// tabs share the width equally when they fit, otherwise they wrap their content
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only an exact width can be split, so other modes keep the default measurement.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			return;
		}
		int myWidth = getMeasuredWidth();
        int tabCount =  tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			Tab tab = (Tab) tabContainer.getChildAt(i);
			ViewGroup.LayoutParams lp = tab.getLayoutParams();

			lp.height = tabHeight;
			// Example: width 1080 with 3 tabs gives 360 each, or 270 each with wrapWidth, leaving
			// a gap of one slot; 5 tabs use content width plus tabPadding.
			if(tabCount<=fixCount) {
				lp.width = myWidth / (wrapWidth?fixCount:tabCount);
			}else{
				lp.width = LayoutParams.WRAP_CONTENT;
                tab.setPadding((int)tabPadding, 0, (int)tabPadding, 0);
			}
		}
        // Params are changed after super.onMeasure, so they apply from the next layout pass.
        getLayoutParams().height = tabCount>0?tabHeight:LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Unwraps the state saved by onSaveInstanceState under the same "instanceState" key; other
		// states go to the superclass unchanged.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			state = Target33Util.getParcelableCompat(bundle, "instanceState", Parcelable.class);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		return bundle;
	}

	/**
	 * The listener is called before restyling. The indicator and the scroll are posted so they run
	 * after layout has given the tabs their positions.
	 */
	public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        if(tabSelectedListener!=null){
            tabSelectedListener.onTabSelected(currentItem);
        }
        updateTabStyles();
		post(new Runnable() {
            @Override
            public void run() {
            	// The indicator moves under the selected item with no offset toward the next tab.
            	currentTab = TabAutoStrip.this.currentItem;
            	positionOffset = 0;
                scrollToCurrentItem();
                invalidate();
            }
        });
	}

	/**
	 * Moves selection and indicator together without notifying the listener, scrolling or
	 * invalidating; the indicator moves on the next draw.
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
		this.currentItem = currentTab;
		updateTabStyles();
	}

	public void setDisplayCount(double displayCount) {
		this.displayCount = displayCount;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setDividerPadding(float dividerPadding) {
		// Padding, width, radius and heights below are given in dp and stored as pixels.
		this.dividerPadding = dpToPx(dividerPadding);
		invalidate();
	}

	public void setDividerWidth(float dividerWidth) {
		this.dividerWidth = dpToPx(dividerWidth);
		invalidate();
	}

	public void setFixCount(int fixCount) {
		this.fixCount = fixCount;
	}

	public int getFixCount() {
		return fixCount;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorCornerRadius(float indicatorCornerRadius) {
		this.indicatorCornerRadius = dpToPx(indicatorCornerRadius);
		invalidate();
	}

	public void setIndicatorGravity(int indicatorGravity) {
		this.indicatorGravity = indicatorGravity;
		invalidate();
	}
	
	public void setIndicatorHeight(float indicatorHeight){
		this.indicatorHeight = dpToPx(indicatorHeight);
		invalidate();
	}

	public void setRedPoints(boolean[] redPoints) {
		this.redPoints = redPoints;
	}

	/**
	 * Takes raw pixels, unlike the dp setters, and applies at once through updateTabStyles.
	 */
	public void setTabPadding(float tabPadding) {

        this.tabPadding = tabPadding;

        updateTabStyles();
	}

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

	public void setTextBold(boolean bold) {
        textBold = bold;
		updateTabStyles();
	}
	public void setTextSelectColor(int textSelectColor) {
		this.textSelectColor = textSelectColor;
		updateTabStyles();
	}
	public void setTextUnselectColor(int textUnselectColor) {
		this.textUnselectColor = textUnselectColor;
		updateTabStyles();
	}
	/**
	 * Stored as pixels, but updateTabStyles does not set text size, so only tabs built by a later
	 * setTabs use it.
	 */
	public void setTextsize(float textsizeSp) {
        this.textsize = spToPx(textsizeSp);
        updateTabStyles();
	}
	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}
	public void setUnderlineGravity(int underlineGravity) {
		this.underlineGravity = underlineGravity;
		invalidate();
	}
	public void setUnderlineHeight(float underlineHeight) {
		this.underlineHeight = dpToPx(underlineHeight);
		invalidate();
	}

	public void setWrapWidth(boolean wrap) {
		wrapWidth = wrap;
	}
	/**
	 * Scaled like the other sizes; no layout is requested, so it applies at the next measure.
	 */
	public void setmHeight(int mHeight) {
		 this.tabHeight =(int) (mHeight*AppGlobals.getScaleFactor()*AppGlobals.density);
	}

    private OnClickListener tabClickListener = new OnClickListener(){
        @Override
        public void onClick(final View v) {
        	// Relies on the index assigned in setTabs, so only Tab views may use this listener.
        	final int index = ((Tab)v).getIndex();
            if (currentItem != index) {
                setCurrentItem(index);
            } else {
                if(tabSelectedListener != null && iconFlags[index]) {
                    tabSelectedListener.onTabReselected(index);
                }
            }
        }
    };


    /**
     * One tab row: index is its position from setTabs, and showIconWhenSelected is false unless
     * set by other code.
     */
    private class Tab extends LinearLayout{
        private int index;
        public boolean  showIconWhenSelected ;

        public Tab(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private int getIndex(){
            return this.index;
        }
    }
}
