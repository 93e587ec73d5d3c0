/*
 * Shows a dialog that the user cannot dismiss with the back key or by tapping outside it. Its
 * message and two button labels are string resources looked up by name when the dialog is built.
 * Each button press goes to a listener the caller may set after construction. Either listener may
 * stay null, and then the press only closes the dialog.
 */
package com.seldenia.push.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通知被关闭时的提示框：去设置 / 暂不
 */
public class ZLNotificationDialog extends AlertDialog {

    private OnNoClickListener mOnNoClickListener;
    private OnYesClickListener mOnYesClickListener;

    public ZLNotificationDialog(Context context) {
        super(context);
        setCancelable(false);
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException. All three named strings must therefore exist in the
        // app's resources before this constructor runs.
        setMessage(context.getString(context.getResources().getIdentifier("zl_notification_dialog_content", "string", context.getPackageName())));
        setButton(BUTTON_POSITIVE, context.getString(context.getResources().getIdentifier("zl_notification_dialog_yes", "string", context.getPackageName())), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener field is read when the button is pressed, not when the dialog is
                // built, so calling a setter after construction still takes effect.
                if (mOnYesClickListener != null) {
                    mOnYesClickListener.onYesClick();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(context.getResources().getIdentifier("zl_notification_dialog_no", "string", context.getPackageName())), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnNoClickListener != null) {
                    mOnNoClickListener.onNoClick();
                }
            }
        });
    }

    public void setOnNoClickListener(OnNoClickListener onNoClickListener) {
        mOnNoClickListener = onNoClickListener;
    }

    public void setOnYesClickListener(OnYesClickListener onYesClickListener) {
        mOnYesClickListener = onYesClickListener;
    }

    public interface OnNoClickListener {
        void onNoClick();
    }

    public interface OnYesClickListener {
        void onYesClick();
    }
}
