/*
 * Builds a per-user action menu for a meeting. The constructor picks which rows to add from the
 * target user, the local user's permission and hadMaster, and createView turns each row into a
 * 48dp text item. Tapping a row reports one TypeControllerUI action, with the target's id,
 * nickname and a boolean flag, to OnMenuOnClickListener and then dismisses the menu. Handing over
 * the master role first asks for confirmation in a Tips2Dialog. Closing runs release, which
 * empties the list and drops the listener; dismiss also nulls the dialog, after which show does
 * nothing.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.ui.bean.BMUserDiff;
import cn.dalsano.pelnotec.util.DisplayUtil;

public class UserMenuDialog {
    private Dialog dialog;
    private LinearLayout mLlUserMenuList;
    /**
     * Read inside each row's click handler at tap time, so it can be set after construction.
     */
    OnMenuOnClickListener mOnMenuOnClickListener;


    /**
     * hadMaster is consulted only for the take-master row. Worked example: a local MANAGER opening
     * the menu on an ordinary remote user gets mic, camera, switch main, nickname and move room,
     * five rows. A MASTER opening it on itself gets only the first four.
     */
    public UserMenuDialog(Context context, BMUserDiff userDiff, BCConstant.BCUserPermission localPermission, boolean hadMaster) {
        dialog = new Dialog(context);
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());
        boolean isAudioOpen;
        boolean isVideoOpen;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_menu, null);
        dialog.setContentView(view);
        // Using the shorter screen side keeps the menu width the same in both orientations: that
        // side minus 16dp.
        int minScreen = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        int screenOri = context.getResources().getConfiguration().orientation;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Portrait docks the menu at the bottom with an 8dp bottom margin. Landscape docks it at
        // the bottom-right with an 8dp right margin and its own animation.
        if (screenOri == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = minScreen - DisplayUtil.dip2px(context, 16);
            layoutParams.bottomMargin = DisplayUtil.dip2px(context, 8);
            view.setLayoutParams(layoutParams);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        } else {
            layoutParams.width = minScreen - DisplayUtil.dip2px(context, 16);
            layoutParams.rightMargin = DisplayUtil.dip2px(context, 8);
            view.setLayoutParams(layoutParams);
            dialog.getWindow().setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
            dialog.getWindow().setWindowAnimations(R.style.RightDialog_Animation);
        }
        TextView cancel = view.findViewById(R.id.tv_user_menu_cancel);
        cancel.setOnClickListener(t -> {
            dismiss();
        });

        TextView tvUserMenuTitle = view.findViewById(R.id.tv_user_menu_title);
        mLlUserMenuList = view.findViewById(R.id.ll_user_menu_list);
        // Media state is captured once here. The mic and camera rows offer the opposite action and
        // pass the inverted state; for example, an open mic shows string_mic_close and sends
        // false.
        isAudioOpen = userDiff.getBmUser().getAudioEnable(userDiff.getSubjetTag());
        isVideoOpen = userDiff.getBmUser().getVideoEnable(userDiff.getSubjetTag());

        // Media rows appear when the target is the local user or the local user is MANAGER or
        // MASTER; the same test gates the nickname row below.
        if (userDiff.getBmUser().isLocal() || localPermission == BCConstant.BCUserPermission.MANAGER || localPermission == BCConstant.BCUserPermission.MASTER) {
            View.OnClickListener micOnClickListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC, userDiff.getBmUser().getUserId(), userDiff.getNickName(), !isAudioOpen);
                }
                dismiss();
            };
            View.OnClickListener cameraOnClickListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CAMERA, userDiff.getBmUser().getUserId(), userDiff.getNickName(), !isVideoOpen);
                }
                dismiss();
            };
            int micText = isAudioOpen ? R.string.string_mic_close : R.string.string_mic_open;
            mLlUserMenuList.addView(createView(context, micText, micOnClickListener));

            int cameraText = isVideoOpen ? R.string.string_camera_close : R.string.string_camera_open;
            mLlUserMenuList.addView(createView(context, cameraText, cameraOnClickListener));
        }

        // The switch-to-main row is added for every target and always sends false.
        View.OnClickListener mainOnclickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MAIN, userDiff.getBmUser().getUserId(), userDiff.getNickName(), false);
            }
            dismiss();
        };

        mLlUserMenuList.addView(createView(context, R.string.string_swip_main, mainOnclickListener));

        if (userDiff.getBmUser().isLocal() || localPermission == BCConstant.BCUserPermission.MANAGER || localPermission == BCConstant.BCUserPermission.MASTER) {
            View.OnClickListener changeNameListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_NAME, userDiff.getBmUser().getUserId(), userDiff.getNickName(), false);
                }
                dismiss();
            };
            mLlUserMenuList.addView(createView(context, R.string.string_change_nickname, changeNameListener));
        }

        // Only a MASTER viewing someone else gets a manager row. A target that is currently
        // MANAGER gets string_get_manager with false; any other target gets string_set_manager
        // with true.
        if (localPermission == BCConstant.BCUserPermission.MASTER) {
            if (!userDiff.getBmUser().isLocal()) {
                if (userDiff.getPermission() == BCConstant.BCUserPermission.MANAGER) {
                    View.OnClickListener revokeManagerListener = v -> {
                        if (mOnMenuOnClickListener != null) {
                            mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MANAGER, userDiff.getBmUser().getUserId(), userDiff.getNickName(), false);
                        }
                        dismiss();
                    };
                    mLlUserMenuList.addView(createView(context, R.string.string_get_manager, revokeManagerListener));
                } else {
                    View.OnClickListener grantManagerListener = v -> {
                        if (mOnMenuOnClickListener != null) {
                            mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MANAGER, userDiff.getBmUser().getUserId(), userDiff.getNickName(), true);
                        }
                        dismiss();
                    };
                    mLlUserMenuList.addView(createView(context, R.string.string_set_manager, grantManagerListener));
                }
            }
        }
        // The take-master row needs hadMaster and a remote MASTER target. Failing that, a local
        // MASTER viewing a remote user gets the hand-over row instead, so at most one of the two
        // appears.
        if (hadMaster && userDiff.getPermission() == BCConstant.BCUserPermission.MASTER && !userDiff.getBmUser().isLocal()) {
            View.OnClickListener takeMasterListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MASTER, userDiff.getBmUser().getUserId(), userDiff.getNickName(), false);
                }
                dismiss();
            };
            mLlUserMenuList.addView(createView(context, R.string.string_get_master, takeMasterListener));
        } else if (localPermission == BCConstant.BCUserPermission.MASTER && !userDiff.getBmUser().isLocal()) {
            View.OnClickListener handMasterListener = v -> {
                // This row does not dismiss the menu. The menu stays open behind the confirmation
                // and closes only when onConfirm runs; cancelling leaves it open.
                Tips2Dialog tipsDialog = new Tips2Dialog(context);
                tipsDialog.setTitleVisibility(View.VISIBLE)
                        .setTitleHtml(String.format(context.getString(R.string.string_meeting_set_master_title), userDiff.getNickName()))
                        .setContent(context.getString(R.string.string_meeting_set_master_content))
                        .setOnResultListener(new Tips2Dialog.OnResultListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // If the menu was closed while the confirmation was up, release
                                // has already cleared the listener and nothing is reported.
                                if (mOnMenuOnClickListener != null) {
                                    mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MASTER, userDiff.getBmUser().getUserId(), userDiff.getNickName(), true);
                                }
                                dismiss();
                            }
                        });

                tipsDialog.show();


            };
            mLlUserMenuList.addView(createView(context, R.string.string_set_master, handMasterListener));
        }
        // Eviction is offered only for remote targets. A MASTER may evict anyone, a MANAGER only
        // targets that are neither MASTER nor MANAGER, and other permissions get no row.
        if (!userDiff.getBmUser().isLocal()) {
            View.OnClickListener moveRoomListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_EVICTED, userDiff.getBmUser().getUserId(), userDiff.getNickName(), false);
                }
                dismiss();
            };
            if (localPermission == BCConstant.BCUserPermission.MASTER) {
                mLlUserMenuList.addView(createView(context, R.string.string_move_room, moveRoomListener));
            } else if (localPermission == BCConstant.BCUserPermission.MANAGER && (userDiff.getPermission() != BCConstant.BCUserPermission.MASTER && userDiff.getPermission() != BCConstant.BCUserPermission.MANAGER)) {
                mLlUserMenuList.addView(createView(context, R.string.string_move_room, moveRoomListener));
            }
        }
        tvUserMenuTitle.setText(userDiff.getNickName());
    }

    /**
     * Inflated with a null parent, so the full-width, 48dp LinearLayout params are set explicitly.
     * The click handler is attached to the TextView rather than to the row's root view.
     */
    private View createView(Context context, int strId, View.OnClickListener onClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_user_menu, null);
        TextView textView = view.findViewById(R.id.tv_item_dialog_user_menu);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)));
        textView.setOnClickListener(onClick);
        textView.setText(strId);
        return view;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setOnMenuOnClickListener(OnMenuOnClickListener on) {
        mOnMenuOnClickListener = on;
    }

    /**
     * Nulling dialog here turns later show and dismiss calls into no-ops. release tolerates being
     * called again from the dismiss listener.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        release();
    }

    /**
     * Removes the row views and drops the listener. Each row handler checks the listener for null,
     * so a late tap reports nothing.
     */
    private void release() {
        if (mLlUserMenuList != null) {
            mLlUserMenuList.removeAllViews();
            mLlUserMenuList = null;
        }
        mOnMenuOnClickListener = null;
    }

    public interface OnMenuOnClickListener {
        void onMenuOnClick(BMConstants.TypeControllerUI controllerUI, String uid, String targetName,
                           boolean isOperation);
    }
}
