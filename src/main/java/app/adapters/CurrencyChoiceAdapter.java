/*
 * Shows a list of ForexBean entries as rows, each with a title, a Glide-loaded icon and a tick on
 * the row whose position equals selectedIndex. The caller supplies the context and the list at
 * construction and sets the selection through setSelectedIndex. The adapter itself never changes
 * the selection or refreshes, so the caller must refresh the list for the tick to move. Titles
 * follow the SettingHelper language: the currency code for English, otherwise the traditional or
 * simplified name.
 */
package app.adapters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.android.dynamic.bank.ForexBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class CurrencyChoiceAdapter extends BaseAdapter {

	private Context context;
	private List items;
	/**
	 * Defaults to 0, so the first row is ticked until setSelectedIndex is called.
	 */
	private int selectedIndex;
	public CurrencyChoiceAdapter(Context context,List items) {
		this.context = context;
		this.items=items;
	}

	/**
	 * Holds the three row views and is read and written only through its static accessors, which
	 * take the holder as an argument.
	 */
	static class CurrencyHolder{
		private TransTextView titleView;
		private ImageView iconView;
		private ImageView tickView;


		static ImageView getTickView(CurrencyHolder currencyHolder) {
			return currencyHolder.tickView;
		}

		static ImageView getIconView(CurrencyHolder currencyHolder) {
			return currencyHolder.iconView;
		}

		static TransTextView getTitleView(CurrencyHolder currencyHolder) {
			return currencyHolder.titleView;
		}

		static void setTickView(CurrencyHolder currencyHolder, ImageView tickView) {
			currencyHolder.tickView = tickView;
		}

		static void setIconView(CurrencyHolder currencyHolder, ImageView iconView) {
			currencyHolder.iconView = iconView;
		}

		static void setTitleView(CurrencyHolder currencyHolder, TransTextView titleView) {
			currencyHolder.titleView = titleView;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return items == null ?0: items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items!=null&&items.size()>position){
			return items.get(position);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CurrencyHolder holder;
		// Only a null convertView is inflated, and a non-null one is cast to the CurrencyHolder
		// set in this branch.
		if(convertView==null){
			convertView = LayoutInflater.from(context).
					inflate(LayoutRes.com_talrotia_forex_comparison_currency_choice_item_pop,
							parent, false);
			holder=new CurrencyHolder();
			CurrencyHolder.setTitleView(holder,convertView.findViewById(ViewIds.tv_currencyName));
			CurrencyHolder.setIconView(holder, (ImageView) convertView.findViewById(ViewIds.icon));
			CurrencyHolder.setTickView(holder,convertView.findViewById(ViewIds.iv_tick));
			convertView.setTag(holder);
		}else {
			holder= (CurrencyHolder) convertView.getTag();
		}

		try{
			ForexBean eligibleCurrencyBean = null;
			// A position past the list end binds a new empty ForexBean rather than skipping the
			// row, so the text and icon are still reset.
			if(items!=null&&items.size()>position){
				eligibleCurrencyBean= (ForexBean) items.get(position);
			}else{
				eligibleCurrencyBean=new ForexBean();
			}
			// A null element in the list skips text and icon binding, and the recycled row keeps
			// its old content.
			if(null!=eligibleCurrencyBean){
				// English shows the code, and any other language shows getNameTc when
				// SettingHelper reports TC, otherwise getNameSc.
				if(SettingHelper.checkLan(SettingHelper.ENG)){
					CurrencyHolder.getTitleView(holder).setText(eligibleCurrencyBean.getCode());
				}else{
					CurrencyHolder.getTitleView(holder).setText(SettingHelper.checkLan(SettingHelper.TC) ? eligibleCurrencyBean.getNameTc() : eligibleCurrencyBean.getNameSc());
				}
				if(!StringUtil.isBlank(eligibleCurrencyBean.getImg())){
					// The icon URL is the com_talrotia_forex_icon string resource followed by the
					// bean's img value.
					String url = AppJumpUtil.getResString(StringRes2.com_talrotia_forex_icon)+eligibleCurrencyBean.getImg();
					// Glide is bound to the application context, so the request follows the
					// application lifecycle rather than an activity's. The loading drawable serves
					// as placeholder, error and fallback image.
					com.bumptech.glide.Glide.with(AppJumpUtil.appContext).load(url).centerCrop().fallback(DrawableRes.com_talrotia_loading).error(DrawableRes.com_talrotia_loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(DrawableRes.com_talrotia_loading).into(CurrencyHolder.getIconView(holder));
				}else{
					// Clearing first cancels any load still pending for this recycled ImageView,
					// so that load cannot later overwrite the loading drawable set next.
					com.bumptech.glide.Glide.with(AppJumpUtil.appContext).clear(CurrencyHolder.getIconView(holder));
					CurrencyHolder.getIconView(holder).setImageResource(DrawableRes.com_talrotia_loading);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs outside the try so the tick is updated even when binding throws. Both branches are
		// needed because rows are recycled.
		if(position==getSelectedIndex())
			CurrencyHolder.getTickView(holder).setVisibility(View.VISIBLE);
		else
			CurrencyHolder.getTickView(holder).setVisibility(View.GONE);

		return convertView;
	}
}
