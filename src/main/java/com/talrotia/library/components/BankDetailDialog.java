package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Shown instead of the trading disclaimer for a BOCHK bank while neither of its apps is installed:
 * names the bank and offers its Android landing page, where the app is got. Opening it also closes
 * the bank popup that led here.
 */
public class BankDetailDialog extends Dialog {

    private final BankBean bank;
    private LoginPopup owner;

    public BankDetailDialog(BankBean bank) {
        super(AuxiliaryUtil.getCurActivity());
        this.bank = bank;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.com_talrotia_bank_detail, null);
        ((TransTextView) view.findViewById(ViewIds.pop_title)).setText(bank.getShortName());
        view.findViewById(ViewIds.close).setOnClickListener(v -> dismiss());
        view.findViewById(ViewIds.confirm).setOnClickListener(v -> openLanding());
        setContentView(view);
    }

    public void setOwner(LoginPopup owner) {
        this.owner = owner;
    }

    private void openLanding() {
        String landing = bank.getUrlScheme() == null ? null : bank.getUrlScheme().getLandingAndroid();
        if (!TextUtils.isEmpty(landing)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
            }
        }
        if (owner != null && owner.isShowing()) {
            owner.dismiss();
        }
        dismiss();
    }
}
