/*
 * Turns a list of industry rows (maps with "industryCode" and "marketCapPct") into a pie chart, a
 * legend list and a filter popup, all bound to views in an already inflated layout. setData clears
 * old state in resetState, copies the rows into rawItems and calls refresh. refresh builds
 * allItems (every parsed row, sorted by percent, then an All entry at index 0) and fills topItems
 * and linkMap with the first five rows, an Others bucket and any selected row from further down.
 * Taps on the legend or the popup store the chosen code in selectedCode and hand it to the
 * listener. The popup dialog is built on the first filter tap and reused until dismissPopup drops
 * it.
 */
package app.velbenix;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.aoschart.PieChatRoundView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.StyleIds;
import app.res.ViewIds;

/**
 * Binds the industry pie chart, its legend list and the industry filter popup
 * to an already inflated layout.
 */
public class IndustryPieView {

   /**
    * Receives the code of the industry picked in the legend or the popup; "-2" is the All entry.
    */
   public interface OnIndustrySelectedListener {
       void onSelected(String industryCode);
   }

   private View rootView;
   /**
    * Only mode 2 shows the filter row, lets showPopup run and updates the filter label in refresh;
    * any other first constructor argument hides them.
    */
   private int mode = 2;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    // Views
    private LinearLayout industryPieLayout;
    private LinearLayout filterLayout;
    private LinearLayout filterValueLayout;
    private TransTextView filterTxt;
    private TransTextView filterValue;

    /**
     * Pie chart drawn from linkMap with the colors chosen in refresh.
     */
    private PieChatRoundView industryPie;
   /**
    * Legend list; its adapter is given topItems, so row positions match the onItemClick index.
    */
   private ListView pieRecycler;

    /**
     * Popup content view, inflated once in showPopup together with pieRecyclerPop and close.
     */
    private View pop;
   private ListView pieRecyclerPop;
   private ImageView close;

   private IndustryPieAdapter pieAdapter;
   private PopupAdapter popupAdapter;

    // Data
    private ArrayList topItems = new ArrayList<>();   // Top5 + Others
    private ArrayList allItems = new ArrayList<>();   // Full list (including All)
    /**
     * Slices for the pie in insertion order: the first five rows, then "-3" Others if added, then
     * a selected row from beyond the first five. Values are percents rounded to two decimals, and
     * a repeated code overwrites its earlier key while topItems keeps both.
     */
    LinkedHashMap linkMap = new LinkedHashMap<String, Double>();
    /**
     * Raw rows from setData; each entry is cast to a Map whose "industryCode" and "marketCapPct"
     * values are Strings.
     */
    private ArrayList rawItems = new ArrayList<>();
    private String selectedCode = "-2";   // Currently selected industry; initial -2 = All

    private int centerTextColor;
    private int centerTextColor2;
    private int filterTextColor;
    private int filterTextColorDisabled;
    private Drawable filterBg;
    private Drawable filterBgDisabled;

    private int noDataColor;



    private OnIndustrySelectedListener listener;

   /**
    * Only the first vararg element is used; leaving it out keeps mode 2. Theme values are read
    * before initViews because initViews passes noDataColor and both center text colors to the pie.
    */
   public IndustryPieView(View rootView, int... mode ) {
      this.rootView = rootView;
       int[] colorAttrs = {AttrRes.com_talrotia_velbenix_industry_pie_center_text_1,AttrRes.com_talrotia_velbenix_industry_pie_center_text_2,AttrRes.com_talrotia_velbenix_industry_pie_pop_text,
               AttrRes.com_talrotia_velbenix_industry_pie_pop_text_disable,AttrRes.com_talrotia_velbenix_industry_spinner_bg,AttrRes.com_talrotia_velbenix_industry_spinner_disable_bg,
               AttrRes.com_talrotia_velbenix_industry_pie_no_data_color};
       // Indexes passed to getColor and getDrawable below follow the order of colorAttrs, so both
       // must change together.
       TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(colorAttrs);
       centerTextColor = ta.getColor(0, Color.BLACK);
       centerTextColor2 = ta.getColor(1,Color.BLACK);
       filterTextColor = ta.getColor(2, Color.BLACK);
       filterTextColorDisabled = ta.getColor(3, Color.BLACK);
       filterBg = ta.getDrawable(4);
       filterBgDisabled = ta.getDrawable(5);
       // Without a themed value, the pie's empty state falls back to a light grey.
       noDataColor = ta.getColor(6, Color.rgb(242,242,242));
       ta.recycle();
       if(mode != null && mode.length > 0){
           this.mode = mode[0];
       }

       initViews();
   }

    /**
     * Clears all four collections and resets the selection, the pie center text and the filter
     * label; any exception is swallowed so setData always goes on to refresh.
     */
    private void resetState() {
        try {
            if (rawItems != null) {
                rawItems.clear();
            }
            if (allItems != null) {
                allItems.clear();
            }
            if (topItems != null) {
                topItems.clear();
            }
            if (linkMap != null) {
                linkMap.clear();
            }

            // Reset the selection to the preset industry, or All (-2) when none is set
            selectedCode = StringUtil.isBlank(VelbenixUiHelper.searchKeyword) ? "-2" : VelbenixUiHelper.searchKeyword;

            if (pieAdapter != null) {
                pieAdapter.notifyDataSetChanged();
            }

            if (industryPie != null) {
                industryPie.resetCenterText();
                industryPie.setCenterText(AppGlobals.getResString(StringRes2.com_talrotia_velbenix_pie_industry_filter_pop_txt));
            }
            if (filterValue != null) {
                filterValue.setText(VelbenixUiHelper.getIndustryName("-2"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Views are found by id under rootView and cast to the types the layout is expected to use.
     */
    private void initViews() {
      industryPieLayout = (LinearLayout) rootView.findViewById(ViewIds.industry_pie_layout);
      // Fixes the pie row to full width and a height argument of 150.
      AppGlobals.setViewSize(industryPieLayout, LinearLayout.LayoutParams.MATCH_PARENT, 150);
      filterLayout = (LinearLayout) rootView.findViewById(ViewIds.filter_layout);
       filterLayout.setVisibility(mode == 2 ?View.VISIBLE:View.GONE);
      filterValueLayout = (LinearLayout) rootView.findViewById(ViewIds.filter_value_layout);
      filterTxt = (TransTextView) rootView.findViewById(ViewIds.filter_txt);
      filterValue = (TransTextView) rootView.findViewById(ViewIds.filter_value);


      industryPie = (PieChatRoundView) rootView.findViewById(ViewIds.industry_pie);
      pieRecycler = (ListView) rootView.findViewById(ViewIds.pie_recycler);
      pieAdapter = new IndustryPieAdapter();
      pieRecycler.setAdapter(pieAdapter);
      // Legend taps go to onItemClick; the filter tap handler is set later in refresh, and only
      // when slices exist.
      pieRecycler.setOnItemClickListener(this::onItemClick);

      industryPie.setTextSize(13);
      industryPie.setNoDataColor(noDataColor);
      industryPie.setCenterTextColor(centerTextColor);
      industryPie.setCenterTextColor2(centerTextColor2);
      industryPie.setNeedLineLabel(false);
      // The pie's own touch handling is cleared; slice clicks arrive through setOnClickInterface
      // as a position.
      industryPie.setOnTouchListener(null);
      industryPie.setOnClickInterface(IndustryPieView::onPieClick);

   }


   private void onFilterClick(View view) {
         showPopup();
   }

   private void onPopupCloseClick(View view) {
      if (dialog != null) {
         dialog.dismiss();
      }
   }


   /**
    * Stores the tapped code and notifies the listener, but the chart is not redrawn here; refresh
    * only runs from setData or clearData.
    */
   private void onItemClick(AdapterView parent, View view, int position, long id) {
    if(topItems!= null && position < topItems.size()){
        IndustryItem params = (IndustryItem) topItems.get(position);
        // The "Others" slice (-3) is not selectable
        if(!"-3".equals(params.name)){
            AppGlobals.logEvent("Click","VELBENIX_Participant_HoldingList_ClickDropDown");
            // IndustryItem.name holds the industry code; display text always comes from
            // VelbenixUiHelper.getIndustryName.
            selectedCode = params.name;
            listener.onSelected(selectedCode);
        }
    }
   }

   private static void onPieClick(int position) {

   }

   /**
    * Row views are found once per inflated row and kept in the row's tag.
    */
   private class ViewHolder{
      TextView nameView ;
      TextView percentView;
      ImageView imageView;
      View lineView;
   }
    /**
     * Popup list over allItems, where position 0 is always the All entry inserted by refresh.
     */
    private class PopupAdapter extends BaseAdapter {

        private int normalTextColor;
        private int highlightTextColor;
        private int highlightBgId;

        public PopupAdapter(){
            int [] attrs = {AttrRes.com_talrotia_news_favourite_text_normal,AttrRes.com_talrotia_news_favourite_text_highlight
                    ,AttrRes.com_talrotia_news_favourite_background_highlight};
            TypedArray typedArray = AppGlobals.currentActivity.obtainStyledAttributes(attrs);
            normalTextColor =typedArray.getColor(0, Color.BLACK);
            highlightTextColor =typedArray.getColor(1, Color.BLACK);
            highlightBgId =typedArray.getResourceId(2, Color.BLACK);
            typedArray.recycle();
        }

        /**
         * Position 0 maps to "-2"; any other position reads the code from allItems. The listener
         * is told before the dialog closes.
         */
        private void onPopupItemClick(int position,View view) {
            AppGlobals.logEvent("Click","VELBENIX_Participant_HoldingList_ClickDropDown");
            if (position == 0){
                selectedCode = "-2";
            } else {
                selectedCode = ((IndustryItem) allItems.get(position)).name;
            }

            if (listener != null) {
                listener.onSelected(selectedCode);
            }
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

        }

        @Override
        public int getCount() {
            return allItems!= null?allItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return allItems != null && position < allItems.size() ? allItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return allItems != null ? position : 0;
        }

        /**
         * Reused rows take their holder from the tag. The name background is cleared on every
         * bind, and the divider is hidden on the last row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h=null;
            if(convertView == null){
                convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_velbenix_industry_pie_pop_item, parent, false);
                h = new ViewHolder();
                h.nameView = convertView.findViewById(ViewIds.name);
                h.percentView = convertView.findViewById(ViewIds.percent);
                h.imageView = convertView.findViewById(ViewIds.img);
                h.lineView = convertView.findViewById(ViewIds.line);
                AppGlobals.setViewSize(convertView,LinearLayout.LayoutParams.MATCH_PARENT,30);
                convertView.setTag(h);
            }else {
                h = (ViewHolder) convertView.getTag();
            }
            h.nameView.setBackground(null);
            h.lineView.setVisibility(position==allItems.size()-1?View.GONE:View.VISIBLE);
            if (allItems != null && position < allItems.size()) {
                IndustryItem item = (IndustryItem) allItems.get(position);
                h.nameView.setText(VelbenixUiHelper.getIndustryName(item.name));
                // The All row shows no percent; others show two decimals, e.g. 12.3 becomes
                // "12.30%".
                h.percentView.setText(position == 0 ? "" : StringUtil.formatFixed(Double.valueOf(item.percent), 2) + "%");
            }

            // Set on every bind so a reused row reports its current position, not the one it was
            // first built for.
            convertView.setOnClickListener(v -> onPopupItemClick(position,v));
            return convertView;
        }
    }




   /**
    * Descending order by percent: for o1 at 12 and o2 at 30 it returns 1, so 30 sorts first. Equal
    * percents or a null item return 0.
    */
   private static int compareItems(IndustryItem o1, IndustryItem o2) {
      int result = 0;
      if (o1 != null && o2 != null) {
         try {

            if (o2.percent > o1.percent) {
               result = 1;
            } else if (o2.percent < o1.percent) {
               result = -1;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      return result;
   }

   /**
    * The first call inflates the popup, builds and shows the dialog, then attaches the adapter and
    * close button; later calls refresh the adapter and show the same dialog again. After
    * dismissPopup sets dialog to null, the next call rebuilds everything.
    */
   private void showPopup() {
      try {
          if (mode != 2)return;

          if(pop== null || pieRecyclerPop == null || dialog ==null ){
              // 弹窗
              LayoutInflater inflater = LayoutInflater.from(AppGlobals.currentActivity);
              pop = inflater.inflate(LayoutRes.com_talrotia_velbenix_industry_pie_pop, null);
              pieRecyclerPop = (ListView) pop.findViewById(ViewIds.pop_industry_list);
              close = (ImageView)pop.findViewById(ViewIds.pop_close);
              builder = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity(), StyleIds.Theme_AppCompat_Light_Dialog).setView(pop);

              dialog = builder.show();
              popupAdapter = new PopupAdapter();
              // The dialog is sized after it is shown, using allItems and fixed numbers.
              AppGlobals.resizeDialog(allItems,16,0.65,0.8,dialog);
              pieRecyclerPop.setAdapter(popupAdapter);
              close.setOnClickListener(this::onPopupCloseClick);
          }else {
              popupAdapter.notifyDataSetChanged();
              dialog.show();
              AppGlobals.resizeDialog(allItems,16,0.65,0.8,dialog);
              return;
          }


      } catch (Exception e) {
         e.printStackTrace();
      }

   }

    /**
     * Sorts allItems in place, largest percent first; Collections.sort is stable, so equal
     * percents keep row order. It runs before the All entry is added, so that entry stays at index
     * 0.
     */
    private void sortItems() {
        if (allItems != null && allItems.size() > 0) {
            Collections.sort(allItems, (o1, o2) -> {
                return compareItems((IndustryItem) o1,(IndustryItem) o2);
            });
        }

    }



    private void refresh() {

        //Top5 + Other
        IndustryItem selectedItem = null;
        boolean isOthers = false;
        if (rawItems != null && rawItems.size() > 0) {
           // Starts at 100 and subtracts each first-five row's unrounded percent; rows of 30, 20,
           // 10, 10 and 5 leave 25 for Others.
           double otherPercent = 100.0D;
           // Selected industry that falls outside the top 5
           IndustryItem selectedOutsideTop = null;
           String selectedOutsideCode = "";

           try {
           for(int i = 0; i < rawItems.size(); ++i) {
               Map params = (Map) rawItems.get(i);
               String industryCode = (String) params.get("industryCode");
               // A blank code is stored as "-1".
               if(StringUtil.isBlank(industryCode)){
                   industryCode = "-1";
               }
               String valueStr = (String) params.get("marketCapPct");
               // Rows with a blank percent are skipped but still use up an index, so "first five"
               // counts raw rows, not parsed ones.
               if(!StringUtil.isBlank(valueStr)){
                   double percent = StringUtil.parseDoubleWithDefault(valueStr, 0.0D);
                   // The item keeps the percent rounded to two decimals, while otherPercent
                   // subtracts the unrounded value.
                   double roundedPercent = StringUtil.parseDoubleWithDefault(StringUtil.formatFixed(valueStr, 2),0.0D);
                   IndustryItem item = new IndustryItem(industryCode, roundedPercent);
                   // A match is recorded whether the selected row is inside or outside the first
                   // five.
                   if(item.name.equals(selectedCode)){
                       selectedItem = item;
                   }
                   if(allItems!= null){
                       allItems.add(item);
                   }
                   // The first five are taken by position, so rawItems must already be in the
                   // order the chart should show.
                   if (i < 5) {
                       if(topItems != null){
                           topItems.add(item);
                       }

                       if(linkMap != null){
                           linkMap.put(industryCode, item.percent);
                       }

                       otherPercent -= percent;
                   }else {
                       // A selected row beyond the first five is taken out of Others and gets its
                       // own slice.
                       if(item.name.equals(selectedCode)){
                           otherPercent -= percent;
                           selectedOutsideTop = item;
                           selectedOutsideCode = industryCode;
                       }
                   }

               }
           }

         // Others is added when there are more than five rows, unless there are exactly six and
         // the sixth is selected: that row is then shown alone and nothing is left for Others.
         // With seven rows and the seventh selected, Others holds the sixth.
         if (rawItems.size() > 5 && (rawItems.size() > 6 || selectedOutsideTop == null)) {
            isOthers = true;
               double otherPercentValue = Double.parseDouble(StringUtil.formatFixed("" + otherPercent, 2));


                if(topItems!= null)
                topItems.add(new IndustryItem("-3", otherPercentValue));

                if(linkMap != null)
                linkMap.put("-3", otherPercentValue);
         }

         // The selected outside slice comes after Others, so it is last in both topItems and
         // linkMap.
         if (selectedOutsideTop != null) {
             if(topItems!= null)
            topItems.add(selectedOutsideTop);
             if(linkMap != null)
            linkMap.put(selectedOutsideCode, selectedOutsideTop.percent);
         }
           } catch (Exception e) {
               e.printStackTrace();
           }
      }

      sortItems();

      int[] pieColors;
      if(allItems!= null)
      allItems.add(0, new IndustryItem("-2"));
      if (mode == 2) {
         filterValue.setText(VelbenixUiHelper.getIndustryName(selectedCode));
      }


      // With no slices the filter is greyed out and unclickable, and the method returns before
      // touching the pie or legend.
      if (linkMap == null || linkMap.size() <= 0) {
            if (filterValueLayout != null) {
                filterValueLayout.setBackground(filterBgDisabled);
                filterValueLayout.setOnClickListener(null);
            }

            if (filterValue != null)
                filterValue.setTextColor(filterTextColorDisabled);
         return;
      }

      if(filterValueLayout != null)
      {
         filterValueLayout.setBackground(filterBg);
         filterValueLayout.setOnClickListener(this::onFilterClick);
      }
      if(filterValue != null)
      filterValue.setTextColor(filterTextColor);
      // linkMap holds at most seven slices (five, Others, one selected). Fewer than six take the
      // first count colors from getIndustryPieColors(isOthers), exactly six use that array whole,
      // and seven use getAllPieColors.
      if (linkMap.size() < 6 ) {
         pieColors = VelbenixUiHelper.getIndustryPieColors(isOthers);
           int count = linkMap.size();
        int[] colors = new int[count];
        for(int j = 0; j < count; ++j) {
           colors[j] = pieColors[j];
        }
        pieColors = colors;
      }else if (linkMap.size() == 6) {
         pieColors = VelbenixUiHelper.getIndustryPieColors(isOthers);
      }else {
         pieColors = VelbenixUiHelper.getAllPieColors();
      }

      if(industryPie != null)
      industryPie.setDataMap(linkMap);
      if(industryPie != null)
      industryPie.setColors(pieColors);


      // Finds the selected code's index in topItems, or -1 if it is absent; only a found index is
      // passed to the pie.
      if (selectedItem != null) {
            int selectedIndex =0;
            while (true) {
                if (selectedIndex < topItems.size()) {
                    if (selectedItem.name.equals(((IndustryItem) topItems.get(selectedIndex)).name)) {
                        break;
                    }
                    ++selectedIndex;
                }else {
                    selectedIndex = -1;
                    break;
                }
            }
          int popPosition = selectedIndex;

          String centerText;
          if (selectedItem.name == "-2") {
              centerText = AppGlobals.getResString(StringRes2.com_talrotia_velbenix_pie_industry_filter_pop_txt);
          }else {
              centerText = VelbenixUiHelper.getIndustryName(selectedItem.name);
          }

         if (industryPie != null)
         industryPie.setCenterText(centerText);

          // Second center line shows the selected percent, e.g. 7.5 becomes "7.50%".
          industryPie.setCenterText2(StringUtil.formatFixed(selectedItem.percent, 2) + "%");

          if (popPosition >= 0) {
             if (industryPie != null) {
                 industryPie.setIsPopPostion(popPosition);
             }
          }
      } else {
         // With no matching row, the center falls back to the filter prompt text.
         if (industryPie != null) {
             industryPie.setCenterText(AppGlobals.getResString(StringRes2.com_talrotia_velbenix_pie_industry_filter_pop_txt));
         }
      }
        // The legend gets topItems with the same color array as the pie, so legend row j matches
        // slice j while both lists keep the same order.
        pieAdapter.setSelectedKey(selectedCode);
        pieAdapter.setData(topItems, pieColors, selectedCode);

   }



   public void setListener(OnIndustrySelectedListener listener) {
      this.listener = listener;
   }

   /**
    * Replaces the data wholesale; resetState first resets the selection to the preset keyword, or
    * "-2" when none is set.
    */
   public void setData(ArrayList data) {
      resetState();
      if (rawItems != null) {
         rawItems.addAll(data);
      }
      refresh();

   }

   /**
    * rawItems and linkMap are kept, so refresh rebuilds the lists from the same rows and rewrites
    * the same linkMap keys.
    */
   public void clearData() {
      if (allItems != null) {
         allItems.clear();
      }

      if (topItems != null) {
         topItems.clear();
      }

      if(industryPie != null){
          industryPie.resetCenterText();
      }
      refresh();
   }

    /**
     * Clearing dialog makes the next showPopup build a new dialog and adapter.
     */
    public void dismissPopup() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
