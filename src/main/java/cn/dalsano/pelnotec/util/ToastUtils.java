/*
 * Shows short toasts with a custom layout, either as plain text or as HTML with inline drawables,
 * at the top or in the center of the screen. Both methods share two static toast slots and cancel
 * whatever either slot holds before showing a new toast, so a new message replaces the old one
 * instead of queuing behind it. Errors while building or showing a toast are caught and printed. A
 * null context makes both methods return without doing anything.
 */
package cn.dalsano.pelnotec.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsano.pelnotec.R;

public class ToastUtils {

    /**
     * Static so the next call can cancel this toast; after either method runs, at most one of the
     * two fields is non-null.
     */
    private static Toast toast;
    private static Toast htmlToast;

    public static final int TYPE_UP = 0;
    public static final int TYPE_CENTER = 1;

    /**
     * 显示提示信息
     */
    public static void showMessage(Context context, int pos, String message) {
        if(context == null) return;
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (htmlToast != null) {
                htmlToast.cancel();
                htmlToast = null;
            }
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            // TYPE_UP places the toast at the top, 65 dp down, converted to pixels; any other pos
            // value, not only TYPE_CENTER, centers it.
            if (pos == TYPE_UP) {
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(context, 65));
            } else {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_boom_toast, null);
            TextView tvMessage = inflate.findViewById(R.id.tv_toast_messate);
            tvMessage.setText(message);
            toast.setView(inflate);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showHtmlMessage(Context context, int pos, String message, int duration) {
        if(context == null) return;
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (htmlToast != null) {
                htmlToast.cancel();
                htmlToast = null;
            }
            htmlToast = new Toast(context);
            // The duration comes from the caller, unlike showMessage, which always uses
            // Toast.LENGTH_SHORT.
            htmlToast.setDuration(duration);
            if (pos == TYPE_UP) {
                htmlToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(context, 65));
            } else {
                htmlToast.setGravity(Gravity.CENTER, 0, 0);
            }
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_boom_toast, null);
            TextView tvMessage = inflate.findViewById(R.id.tv_toast_messate);
            // Inline images are scaled to 14 dp squares; the size is converted to pixels once,
            // before parsing.
            final int size = DisplayUtil.dip2px(context, 14);
            // img 标签的 src 为 drawable 资源 id
            tvMessage.setText(Html.fromHtml(message, source -> {
                // A src that is not a number throws NumberFormatException inside fromHtml; the
                // outer catch prints it and no toast is shown.
                int id = Integer.parseInt(source);
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                return drawable;
            }, null));
            htmlToast.setView(inflate);
            htmlToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
