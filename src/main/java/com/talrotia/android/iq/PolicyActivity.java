package com.talrotia.android.iq;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.mq.setting.PrivacyPolicyFragment;
import com.talrotia.mq.setting.DisclaimerFragment;

/**
 * Shows the privacy policy or the disclaimer, depending on the "type" extra.
 */
public class PolicyActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuxiliaryUtil.setTheme(this, false);

        setContentView(R.layout.policy_act);

        findViewById(R.id.back_title).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears the pending policy type on Welcome before leaving, so returning to
                // Welcome does not reopen this screen; onBackPressed does the same.
                Welcome.policyType = "";
                finish();
            }
        });
        // The key must match the caller's spelling exactly; any other value, or a missing extra,
        // shows the disclaimer.
        // replace, so a fragment restored after a configuration change gives way to a fresh one
        // that has its activity before onCreate picks the policy URL.
        if ("PRIVSCY_OPLICY".equals(getIntent().getStringExtra("type"))) {
            PrivacyPolicyFragment fragment = PrivacyPolicyFragment.newInstance(1);
            fragment.setActivity(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        } else {
            DisclaimerFragment fragment = new DisclaimerFragment();
            fragment.setActivity(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity for the shared helpers.
        MainHelper.setCurActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Welcome.policyType = "";
    }
}
