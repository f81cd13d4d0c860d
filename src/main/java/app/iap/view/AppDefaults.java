/*
 * Publishes the INSTANCE singletons of nine app.iap.ui types as public static final fields, so
 * other code can reach them through this one class. The first three fields are assigned inline.
 * The other six are assigned in the static block, in declaration order. All of them are set when
 * AppDefaults is first initialized.
 */
package app.iap.view;

import app.iap.ui.AccessButtonLabel;
import app.iap.ui.AlreadyPurchasedLabel;
import app.iap.ui.ExpiredSubscriptionMessage;
import app.iap.ui.FaqLabel;
import app.iap.ui.FaqListUrlProvider;
import app.iap.ui.MqUrlProvider;
import app.iap.ui.PrivacyPolicyLabel;
import app.iap.ui.PurchasedItemRestoredMessage;
import app.iap.ui.RestoreFailedLabel;
import app.iap.ui.RestorePurchaseLabel;
import app.iap.ui.StreamingServiceLabel;
import app.iap.ui.SubscriptionRestoredMessage;
import app.iap.ui.TermsLabelProvider;
import app.iap.ui.UpgradeButtonLabelProvider;
import app.iap.ui.UpgradeTrialLabelProvider;

/**
 * Declared abstract and given only static members, so it is used through the class name and never
 * instantiated.
 */
public abstract class AppDefaults {


    public static final AccessButtonLabel dividerDefaults = AccessButtonLabel.INSTANCE;


    public static final AlreadyPurchasedLabel cardDefaults = AlreadyPurchasedLabel.INSTANCE;

    public static final UpgradeButtonLabelProvider buttonDefaults = UpgradeButtonLabelProvider.INSTANCE;

    public static final StreamingServiceLabel dialogDefaults;

    public static final TermsLabelProvider chipDefaults;

    public static final PrivacyPolicyLabel switchDefaults;

    public static final FaqLabel sliderDefaults;

    public static final MqUrlProvider textFieldDefaults;

    public static final FaqListUrlProvider tabDefaults;

    static {
        int annotatedStringDefaults = UpgradeTrialLabelProvider.defaultIndex;
        // Until this block finishes, code that reads dialogDefaults, chipDefaults, switchDefaults,
        // sliderDefaults, textFieldDefaults or tabDefaults during AppDefaults initialization sees
        // null.
        dialogDefaults = StreamingServiceLabel.INSTANCE;
        chipDefaults = TermsLabelProvider.INSTANCE;
        switchDefaults = PrivacyPolicyLabel.INSTANCE;
        sliderDefaults = FaqLabel.INSTANCE;
        int canvasDefaults = RestorePurchaseLabel.DEFAULT;
        int boxDefaults = PurchasedItemRestoredMessage.DEFAULT;
        int columnDefaults = SubscriptionRestoredMessage.DEFAULT;
        int BigDecimalDefaults = RestoreFailedLabel.ZERO;
        int commonDefaults = ExpiredSubscriptionMessage.DEFAULT;
        textFieldDefaults = MqUrlProvider.INSTANCE;
        tabDefaults = FaqListUrlProvider.INSTANCE;
    }

}
