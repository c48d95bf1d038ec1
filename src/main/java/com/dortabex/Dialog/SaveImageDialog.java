/*
 * Confirmation dialog whose save button posts EVENT_SaveScreenShot with null data, so the saving
 * itself is left to any subscriber; cancel only dismisses.
 */
package com.dortabex.Dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.R;

import de.greenrobot.event.EventBus;

/**
 * 长按后弹出的截图保存框, 选择保存时发出 EVENT_SaveScreenShot.
 */
public class SaveImageDialog extends AlertDialog {

    public SaveImageDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.dialog_saveImage_msg));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_saveImage_save),
                (dialog, which) -> EventBus.getDefault().post(new BroadcastEvent<>("EVENT_SaveScreenShot", null)));
        // The cast selects the OnClickListener overload of setButton, and the null listener just
        // dismisses.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_saveImage_cancel), (OnClickListener) null);
    }
}
