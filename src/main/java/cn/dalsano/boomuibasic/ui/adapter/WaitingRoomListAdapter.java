/*
 * Shows users waiting to enter the room in a RecyclerView, binding each row's name and avatar and
 * turning three taps into calls on an OnWaitingUserSelectedListener: the remove button goes to
 * onRemoveSelected, the access icon to onAccessSelected and the meeting-access text to
 * onWaitingAccess. The listener is set through setWaitingRoomListener and read at tap time, so it
 * can be set after rows are bound; while it is null, taps do nothing. submitList replaces the user
 * list and rebinds everything.
 */
package cn.dalsano.boomuibasic.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.boomuibasic.utils.ViewUtils;

import com.boom.ui.basic.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待用户列表Adapter
 */
public class WaitingRoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced wholesale by submitList and returned as-is by getBmUsers.
     */
    private List<BMUser> mBmUsers = new ArrayList<>();
    private OnWaitingUserSelectedListener onWaitingUserSelectedListener;

    public WaitingRoomListAdapter(Context context) {
        mContext = context;
        // Stable ids come from getItemId, which prefers the numeric user id.
        setHasStableIds(true);
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.boom_item_waiting_room, null));
    }


    @Override
    public long getItemId(int position) {
        // The parsed user id is used when it is a valid long, e.g. "88" gives 88; a non-numeric id
        // throws, is caught, and the row keeps its position as id.
        long itemId = position;
        try {
            itemId = Long.valueOf(mBmUsers.get(position).getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemId;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            BMUser user = mBmUsers.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.title.setText(user.getNickName());
            ViewUtils.setAvatar(mContext, viewHolder.avatar, user.getAvatar());
            viewHolder.bmUser = user;
            // Each lambda captures the user from this bind, so a recycled holder reports the user
            // it was most recently bound to.
            viewHolder.btItemRemove.setOnClickListener(v -> {
                if (onWaitingUserSelectedListener != null) {
                    onWaitingUserSelectedListener.onRemoveSelected(user);
                }
            });

          // The listener is checked on each tap rather than at bind time, so a listener set later
          // still receives taps.
          viewHolder.ivAccessSelect.setOnClickListener(v -> {
              if (onWaitingUserSelectedListener!=null){

                  onWaitingUserSelectedListener.onAccessSelected(user);
              }
          });
          viewHolder.tvMeetingAccess.setOnClickListener(v -> {
              if (onWaitingUserSelectedListener!=null){
                  onWaitingUserSelectedListener.onWaitingAccess(user);
              }

          });

        }
    }

    @Override
    public int getItemCount() {
        return mBmUsers.size();
    }

    /**
     * Caches one row's views, found by id in the inflated item layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView avatar;
        public ImageView ivAccessSelect;
        public BMUser bmUser;
        private View mItemView;
        public Button btItemRemove;
        public TextView tvMeetingAccess;
        public TextView tvJoiningRoom;
        public LinearLayout llMeetingAccess;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            // Clears any padding the inflated root view brings from the layout.
            mItemView.setPadding(0, 0, 0, 0);
            title = itemView.findViewById(R.id.tv_item_userlist_title);
            avatar = itemView.findViewById(R.id.iv_item_userlist_icon);
            ivAccessSelect = itemView.findViewById(R.id.iv_item_access);
            btItemRemove = itemView.findViewById(R.id.bt_item_remove);
            llMeetingAccess = itemView.findViewById(R.id.ll_meeting_access);
            tvMeetingAccess = itemView.findViewById(R.id.tv_meeting_access);
            tvJoiningRoom = itemView.findViewById(R.id.tv_joining_room);
        }
    }

    public List<BMUser> getBmUsers() {
        return mBmUsers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then rebinds every row.
     */
    public void submitList(List<BMUser> users) {
        mBmUsers = users;
        notifyDataSetChanged();
    }

    /**
     * Each method receives the user of the tapped row; the adapter does nothing further after the
     * call, leaving list updates to the implementer.
     */
    public interface OnWaitingUserSelectedListener {

        public void onWaitingAccess(BMUser user);

        public void onRemoveSelected(BMUser user);

        public void onAccessSelected(BMUser user);
    }

    public void setWaitingRoomListener(OnWaitingUserSelectedListener onWaitingUserSelectedListener) {
        this.onWaitingUserSelectedListener = onWaitingUserSelectedListener;
    }


}
