/*
 * Builds a popup holding a horizontal row of square menu items (invite, chat, an optional lock
 * toggle and settings) with spacers between them. Each click goes to the OnMoreClickListener as a
 * TypeControllerUI value plus a flag, and every item except lock also dismisses the popup. While
 * the popup is open, the lock item follows the room's lock state through an Rx subscription
 * observed on the main thread, and dismissal hands off to release. The constructor adds up the
 * widths of everything it places, so getContentWidth can give the caller the row's width in
 * pixels.
 */
package cn.dalsano.pelnotec.ui.widget.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.DisposableUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MorePopupWindow extends PopupWindow {

    /**
     * A running total in pixels: createView and createInterval add to it, and the constructor's
     * last step adds 16dp.
     */
    private int mContentWidth = 0;
    private LinearLayout mLlPopupMore;
    /**
     * The last known lock state, taken first from the constructor argument and then replaced by
     * each emission.
     */
    private boolean mLockEnable;
    private ImageView mLockImageView;
    private TextView mLockTextView;
    private OnMoreClickListener mOnMoreClickListener;
    private Disposable mLockDisposable;

    public MorePopupWindow(Context context, BMRoomInterface meetingSession, BCConstant.BCUserPermission permission, boolean lockEnable) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the popup is focusable and outside-touchable, a tap outside closes it; the
        // transparent background shows nothing beyond the content.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.popup_meeting_more, null, false);
        setContentView(view);
        setAnimationStyle(R.style.Alpha_Animation);
        // Dismissal calls the listener's dismiss() and then clears it, so clicks afterwards report
        // nothing, and ends the lock-state subscription.
        setOnDismissListener(() -> {
            release();
        });
        mLlPopupMore = view.findViewById(R.id.ll_popup_more);
        mLockEnable = lockEnable;
        // A click made before any listener is set still dismisses the popup but reports nothing.
        View.OnClickListener inviteClickListener = v -> {
            if (mOnMoreClickListener != null) {
                mOnMoreClickListener.onMoreClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_INVITATION, true);
            }
            dismiss();
        };

        View.OnClickListener chatClickListener = v -> {
            if (mOnMoreClickListener != null) {
                mOnMoreClickListener.onMoreClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHAT, true);
            }
            dismiss();
        };

        View.OnClickListener settingClickListener = v -> {
            if (mOnMoreClickListener != null) {
                mOnMoreClickListener.onMoreClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SETTING, true);
            }
            dismiss();
        };

        View inviteView = createView(context, R.mipmap.iv_meeting_more_invitation, R.string.string_boom_invitation, inviteClickListener);
        mLlPopupMore.addView(inviteView);
        mLlPopupMore.addView(createInterval(context));

        View chatView = createView(context, R.mipmap.iv_meeting_more_chat, R.string.string_boom_chat, chatClickListener);
        mLlPopupMore.addView(chatView);
        mLlPopupMore.addView(createInterval(context));

        // Only MASTER and MANAGER get the lock item. For any other permission no subscription is
        // made, and mLockImageView and mLockTextView stay null.
        if (permission == BCConstant.BCUserPermission.MASTER
                || permission == BCConstant.BCUserPermission.MANAGER) {
            // Reports the opposite of the current state as the requested state and leaves the
            // popup open. The item's icon and text change only when the room state emits the new
            // value.
            View.OnClickListener lockClickListener = v -> {
                if (mOnMoreClickListener != null) {
                    mOnMoreClickListener.onMoreClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_LOCK, !mLockEnable);
                }
            };
            // The initial icon and text come from lockEnable until the first emission replaces
            // them.
            int lockResId = lockEnable ? R.string.string_boom_lock_on : R.string.string_boom_lock_off;
            int lockDrawableResId = lockEnable ? R.mipmap.iv_meeting_more_lock : R.mipmap.iv_meeting_more_unlock;
            View lockView = createView(context, lockDrawableResId, lockResId, lockClickListener);
            mLockImageView = lockView.findViewById(R.id.iv_item_meeting_more_icon);
            mLockTextView = lockView.findViewById(R.id.tv_item_meeting_more_title);
            DisposableUtil.dispose(mLockDisposable);
            mLockDisposable = meetingSession.getBMRoomStateVM().getRoomLockObservableOf()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lock -> {
                        if (mLockTextView != null && mLockImageView != null) {
                            mLockEnable = lock;
                            int textId = lock ? R.string.string_boom_lock_on : R.string.string_boom_lock_off;
                            int iconId = lock ? R.mipmap.iv_meeting_more_lock : R.mipmap.iv_meeting_more_unlock;
                            mLockTextView.setText(textId);
                            mLockImageView.setImageResource(iconId);
                        }
                    });
            mLlPopupMore.addView(lockView);
            mLlPopupMore.addView(createInterval(context));
        }

        View settingView = createView(context, R.mipmap.iv_meeting_more_setting, R.string.string_boom_setting, settingClickListener);
        mLlPopupMore.addView(settingView);
        // Row totals: without the lock item 3 × 50 + 2 × 12 + 16 = 190dp, and with it 4 × 50 + 3 ×
        // 12 + 16 = 252dp. Each part is converted to pixels separately.
        mContentWidth += DisplayUtil.dip2px(context, 8) * 2;
    }

    private void release() {
        if (mOnMoreClickListener != null) mOnMoreClickListener.dismiss();
        mOnMoreClickListener = null;
        DisposableUtil.dispose(mLockDisposable);
    }

    /**
     * Each item is a 50 × 50dp square whose ConstraintLayout receives the click. Its width is
     * added to mContentWidth.
     */
    private View createView(Context context, int iconRes, int title, View.OnClickListener onClickListener) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_more, null);
        ConstraintLayout constraintLayout = view.findViewById(R.id.cl_item_meeting_mote);
        ImageView imageView = view.findViewById(R.id.iv_item_meeting_more_icon);
        TextView textView = view.findViewById(R.id.tv_item_meeting_more_title);
        int px = DisplayUtil.dip2px(context, 50);
        view.setLayoutParams(new LinearLayout.LayoutParams(px, px));
        constraintLayout.setOnClickListener(onClickListener);
        imageView.setImageResource(iconRes);
        textView.setText(title);
        mContentWidth += px;
        return view;
    }

    /**
     * Spacer of 12dp by 1dp; only its 12dp width counts toward mContentWidth.
     */
    private View createInterval(Context context) {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 1)));
        mContentWidth += DisplayUtil.dip2px(context, 12);
        return view;
    }

    /**
     * Holds its final value once the constructor returns, because only the constructor calls the
     * private helpers that add to it; the value is in pixels.
     */
    public int getContentWidth() {
        return mContentWidth;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.mOnMoreClickListener = onMoreClickListener;
    }

    public interface OnMoreClickListener {
        /**
         * enable is true for invite, chat and settings; for lock it is the requested new state.
         */
        void onMoreClick(BMConstants.TypeControllerUI typeControllerUI, boolean enable);

        void dismiss();
    }
}
