// Stand-in for the Flexion billing SDK: its entry point, connected to no store.
package com.flexionmobile.sdk;

import android.content.Context;

import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;

public class Flexion {

    /** Only tests set this: while false every purchase flow ends unpaid (onUserCanceled). */
    public static boolean testPaid = false;

    public static FlexionBillingServiceAsync createBillingService(Context context) {
        return new FlexionBillingServiceAsync(context.getPackageName());
    }
}
