/*
 * Base for dialogs that inflate one layout into an Android Dialog and clear their state when
 * closed; subclasses supply the layout, the sizing and the release step.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class DialogBase {

    protected Dialog dialog;
    protected View view;

    public DialogBase(Context context) {
        dialog = new Dialog(context);
        dialog.setOnCancelListener(dialog -> {
            release();
        });
        dialog.setOnDismissListener(dialog -> {
            release();
        });
        // getLayout() and initSize() run inside this constructor, before a subclass constructor
        // assigns its own fields.
        view = LayoutInflater.from(context).inflate(getLayout(), null);
        dialog.setContentView(view);
        initSize(context);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        release();
    }

    protected abstract int getLayout();

    protected abstract void initSize(Context context);

    protected abstract void release();
}
