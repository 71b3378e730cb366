/*
 * Lists meeting participants, one custom UserListItemView per row, and opens a per-user menu
 * dialog when a row is tapped. Rows come from BMUserDiff snapshots passed to submitList and diffed
 * by AsyncListDiffer. Each bind gives the view a snapshot value together with an observable from
 * the underlying BMUser, so the row can follow later changes. The local permission, the create
 * flag and the menu listener are stored by setters and read only when a row is clicked, so a
 * change affects the next dialog opened without any rebind.
 */
package cn.dalsano.pelnotec.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.bean.BMUserDiff;
import cn.dalsano.pelnotec.ui.widget.UserListItemView;
import cn.dalsano.pelnotec.ui.widget.dialog.UserMenuDialog;
import cn.dalsano.pelnotec.util.TimeLimitUtil;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    private static final DiffUtil.ItemCallback<BMUserDiff> DIFF_CALLBACK = new DiffUtil.ItemCallback<BMUserDiff>() {
        @Override
        public boolean areItemsTheSame(BMUserDiff oldItem, BMUserDiff newItem) {
            // Rows are matched by the snapshot's position value, so two entries with the same
            // position count as the same row, and equals then decides whether that row is rebound.
            return oldItem.getPosition() == newItem.getPosition();
        }

        @Override
        public boolean areContentsTheSame(BMUserDiff oldItem, BMUserDiff newItem) {
            return oldItem.equals(newItem);
        }
    };

    private final AsyncListDiffer<BMUserDiff> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    /**
     * One instance is shared by every row, so the click rate limit applies across the whole list
     * rather than per row.
     */
    private TimeLimitUtil mTimeLimitUtil;
    private Context mContext;
    private UserMenuDialog.OnMenuOnClickListener mOnMenuOnClickListener;
    private boolean isCreate;

    /**
     * Stays OTHER until setLocalPermission is called.
     */
    private BCConstant.BCUserPermission mLocalPermission = BCConstant.BCUserPermission.OTHER;

    public UserListAdapter(Context context) {
        this.mContext = context;
        this.mTimeLimitUtil = new TimeLimitUtil();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserListItemView view = new UserListItemView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BMUserDiff userDiff = mDiffer.getCurrentList().get(position);
        BMUser userInfo = userDiff.getBmUser();
        UserListItemView itemView = holder.mView;
        // Saved on the holder so a later click opens the menu for the user this row currently
        // shows, even after the view is recycled.
        holder.bmUserDiff = userDiff;

        itemView.setNickName(userDiff.getNickName(),
                userInfo.getNickNameObservable());
        // The audio and video observables are fetched with the snapshot's subject tag, so the row
        // follows the state that tag selects.
        itemView.setAudioEnable(userDiff.isAudioEnable(),
                userInfo.getAudioEnableObservable(userDiff.getSubjetTag()));
        itemView.setVideoEnable(userDiff.isVideoEnable(),
                userInfo.getVideoEnableObservable(userDiff.getSubjetTag()));
        itemView.setPermission(userInfo.isLocal(),
                userDiff.getPermission(), userInfo.getPermissionObservable());

        // The audio level, avatar and screen-share state are read directly from BMUser rather than
        // from the snapshot.
        itemView.setAudioLevel(userInfo.getAudioLevelObservable());
        itemView.setAvatar(userInfo.getAvatar());
        itemView.setScreenEnable(userInfo.getScreenEnable(),
                userInfo.getScreenEnableObservable());
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    public void submitList(List<BMUserDiff> datas) {
        mDiffer.submitList(datas);
    }

    public void setLocalPermission(BCConstant.BCUserPermission permission) {
        mLocalPermission = permission;
    }

    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public void setOnMenuOnClickListener(UserMenuDialog.OnMenuOnClickListener onMenuOnClickListener) {
        this.mOnMenuOnClickListener = onMenuOnClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public UserListItemView mView;
        public BMUserDiff bmUserDiff;

        public ViewHolder(UserListItemView view) {
            super(view);
            mView = view;
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both return paths call onClickEventExit, so every enter is paired with an
                    // exit.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Log.d("******", "item click");
                    // ignore clicks that come too quickly after the previous one
                    if (!mTimeLimitUtil.isClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // The dialog receives the permission, create flag and listener as they are at
                    // the moment of the tap, along with the snapshot last bound to this holder.
                    UserMenuDialog userMenuDialog = new UserMenuDialog(mContext, bmUserDiff, mLocalPermission,isCreate);
                    userMenuDialog.setOnMenuOnClickListener(mOnMenuOnClickListener);
                    userMenuDialog.show();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
