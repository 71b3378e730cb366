/*
 * Lists waiting users in a RecyclerView, each row with a name, an avatar and a call button that
 * asks the room's meeting-handle listener to call that user and then counts down 30 seconds before
 * the button can be pressed again. Each bound holder is kept in viewHolderList, and each running
 * timer is kept in countDownMap under its button's hash code. A row click, setCallAll and
 * cancelAllTimers all go through that map, so starting a countdown first cancels any earlier one
 * on the same button. updateAll rebinds every row once, and submitList swaps in a new user list
 * and rebinds everything.
 */
package cn.dalsano.boomuibasic.ui.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.pelnotec.opensdk.bean.UserInfo;
import cn.dalsano.pelnotec.opensdk.listener.BMCallback;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener;
import cn.dalsano.pelnotec.opensdk.utils.GsonUtils;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.BMRoomStateVM;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.boomuibasic.utils.ViewUtils;
import cn.dalsano.logcat.BMLogCat;

import com.boom.ui.basic.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待用户列表Adapter
 */
public class WaitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced wholesale by submitList and handed out as-is by getBmUsers.
     */
    private List<BMUser> mBmUsers = new ArrayList<>();
    /**
     * Keyed by the call button's hashCode, one entry per button; a new countdown overwrites the
     * entry, and cancelAllTimers leaves entries in place.
     */
    private SparseArray<CountDownTimer> countDownMap;
    /**
     * Tick period in milliseconds, so the countdown label drops by one second per tick.
     */
    private final int countDownInterval = 1000;
    /**
     * Every holder ever bound, in first-bind order; setCallAll walks this list rather than the
     * adapter positions, so it reaches only rows that have been bound at least once.
     */
    private List<ViewHolder> viewHolderList = new ArrayList<>();
    /**
     * Makes updateAll act only on its first call.
     */
    private boolean isFirstClickAll = true;

    public WaitListAdapter(Context context) {
        mContext = context;
        // Stable ids come from getItemId, which prefers the numeric user id.
        setHasStableIds(true);
        //用SparseArray保存计时器，重新启动前关闭上一个定时器
        countDownMap = new SparseArray<CountDownTimer>();
    }


    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.boom_item_waitlist_view, null));
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores the type and inflates the same layout
     * for all.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position when the user id can't be parsed as a long: "1024" gives
        // 1024, while a non-numeric id throws, is caught, and row 3 keeps id 3.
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
            // A holder bound again is listed only once.
            if (!viewHolderList.contains(viewHolder)) {
                viewHolderList.add(viewHolder);
            }
            BMLogCat.d("viewHolderList的长度" + viewHolderList.size());
            viewHolder.title.setText(user.getNickName());
            ViewUtils.setAvatar(mContext, viewHolder.avatar, user.getAvatar());
            viewHolder.bmUser = user;
            OnMeetingHandleListener onMeetingHandleListener = BMRoom.getInstance().getOnMeetingHandleListener();
            if (onMeetingHandleListener == null) {
                //没有onMeetingHandleListener时不显示呼叫按钮
                viewHolder.btItemCall.setVisibility(View.GONE);
            }
            //全局设置中会议中呼叫成员开关
            BMRoomStateVM bmRoomStateVM = BMRoom.getInstance().getBMRoomStateVM();
            // With room state present this overrides the line above: the button shows only when a
            // listener exists and the global in-room call setting is on; with no room state, a
            // present listener leaves the button as the layout or a previous bind left it.
            if(bmRoomStateVM != null){
                viewHolder.btItemCall.setVisibility(onMeetingHandleListener != null && bmRoomStateVM.getSettingInfo().getGlobal().isMeetingCallInRoom()?View.VISIBLE:View.GONE);
            }
            // The click sends the call request first and then restarts this button's countdown
            // whatever the request's outcome, since both callback methods do nothing.
            viewHolder.btItemCall.setOnClickListener((v) -> {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(user.getUserId());
                userInfo.setUserName(user.getNickName());
                userInfo.setAvater(user.getAvatar());
                BMRoomStateVM roomStateVM = BMRoom.getInstance().getBMRoomStateVM();
                // Room id is null when there is no room state.
                userInfo.setRoomId(roomStateVM != null ? roomStateVM.getRoomId() : null);
                if (BMRoom.getInstance().getOnMeetingHandleListener() != null) {
                    // The user goes to the listener as a JSON string built by GsonUtils.
                    BMRoom.getInstance().getOnMeetingHandleListener().onInvokeMethod(mContext, OnMeetingHandleListener.TypeInvokeMethod.CALL_USER, GsonUtils.gsonString(userInfo), new BMCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                        }

                        @Override
                        public void onFailed(int code, String errorMsg) {
                        }
                    });
                }
                //开始倒计时
                CountDownTimer countDownTimer = countDownMap.get(viewHolder.btItemCall.hashCode());
                // Cancelling the old timer keeps two countdowns from writing to the same button.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (viewHolder.downTime > 0) {
                    // Each tick disables the button and shows whole seconds left, e.g. 29500 ms
                    // left gives 29500 / 1000 = "呼叫中 29s"; the 88 dp width fits this longer label.
                    CountDownTimer timer = new CountDownTimer(viewHolder.downTime, countDownInterval) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            viewHolder.btItemCall.setClickable(false);
                            viewHolder.btItemCall.setText("呼叫中 " + millisUntilFinished / 1000 + "s");
                            viewHolder.btItemCall.setTextColor(mContext.getResources().getColor(R.color.boom_color_CCCCCC));
                            setWidthHeight(viewHolder.btItemCall, false);
                        }

                        @Override
                        public void onFinish() {
                            viewHolder.btItemCall.setText("呼叫");
                            viewHolder.btItemCall.setClickable(true);
                            viewHolder.btItemCall.setTextColor(mContext.getResources().getColor(R.color.boom_color_333333));
                            setWidthHeight(viewHolder.btItemCall, true);
                        }
                    };
                    timer.start();
                    viewHolder.countDownTimer = timer;
                    // Stored both on the holder and in the map, so later clicks, setCallAll and
                    // cancelAllTimers can find it by the button.
                    countDownMap.put(viewHolder.btItemCall.hashCode(), timer);
                } else {
                    // With no countdown length the button returns to its idle state at once.
                    viewHolder.btItemCall.setText("呼叫");
                    viewHolder.btItemCall.setClickable(true);
                    viewHolder.btItemCall.setTextColor(mContext.getResources().getColor(R.color.boom_color_333333));
                    setWidthHeight(viewHolder.btItemCall, true);
                }
            });
        }
    }

    /**
     * Switches the button between its idle width of 60 dp and its calling width of 88 dp.
     */
    private void setWidthHeight(View callButton, boolean isNoCalling) {
        // The cast requires the button's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callButton.getLayoutParams();
        if (isNoCalling) {
            layoutParams.width = DisplayUtil.dip2px(mContext, 60);
        } else {
            layoutParams.width = DisplayUtil.dip2px(mContext, 88);
        }
        // Height is pinned to the currently drawn height so only the width changes.
        layoutParams.height = callButton.getHeight();
        callButton.setLayoutParams(layoutParams);
    }

    /**
     * 更新全部的设置文本
     */
    public void updateAll() {
        // Only the first call rebinds all rows; later calls on this adapter do nothing.
        if (isFirstClickAll) {
            isFirstClickAll = false;
            notifyItemRangeChanged(0, mBmUsers.size());
        }
    }

    /**
     * 呼叫全部动作
     */
    public void setCallAll() {
        for (int i = 0; i < viewHolderList.size(); i++) {
            // Buttons already counting down are not clickable and are skipped, so their timers
            // keep running; unlike a row click, this starts only the countdown and sends no call
            // request.
            if (viewHolderList.get(i).btItemCall.isClickable()) {
                CountDownTimer countDownTimer = countDownMap.get(viewHolderList.get(i).btItemCall.hashCode());
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (viewHolderList.get(i).downTime > 0) {
                    // Copy of i because the anonymous timer needs an effectively final index; the
                    // holder is looked up again by that index on every tick.
                    int finalI = i;
                    CountDownTimer timer = new CountDownTimer(viewHolderList.get(i).downTime, countDownInterval) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            viewHolderList.get(finalI).btItemCall.setClickable(false);
                            viewHolderList.get(finalI).btItemCall.setText("呼叫中 " + millisUntilFinished / 1000 + "s");
                            viewHolderList.get(finalI).btItemCall.setTextColor(mContext.getResources().getColor(R.color.boom_color_CCCCCC));
                            setWidthHeight(viewHolderList.get(finalI).btItemCall, false);
                        }

                        @Override
                        public void onFinish() {
                            viewHolderList.get(finalI).btItemCall.setText("呼叫");
                            viewHolderList.get(finalI).btItemCall.setClickable(true);
                            viewHolderList.get(finalI).btItemCall.setTextColor(mContext.getResources().getColor(R.color.boom_color_333333));
                            setWidthHeight(viewHolderList.get(finalI).btItemCall, true);
                        }
                    };
                    timer.start();
                    viewHolderList.get(i).countDownTimer = timer;
                    countDownMap.put(viewHolderList.get(i).btItemCall.hashCode(), viewHolderList.get(i).countDownTimer);
                } else {
                    viewHolderList.get(i).btItemCall.setText("呼叫");
                    viewHolderList.get(i).btItemCall.setClickable(true);
                    viewHolderList.get(i).btItemCall.setTextColor(mContext.getResources().getColor(R.color.boom_color_333333));
                    setWidthHeight(viewHolderList.get(i).btItemCall, true);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mBmUsers.size();
    }

    public void cancelAllTimers() {
        // Returns early if the map was never created.
        if (countDownMap == null) {
            return;
        }
        BMLogCat.d("cancelAllTimers------" + countDownMap.size());
        int size = countDownMap.size();
        // Cancels every stored timer without removing it; a cancelled CountDownTimer gets neither
        // further ticks nor onFinish, so its button keeps the text and state of its last tick.
        for (int i = 0; i < size; i++) {
            CountDownTimer countDownTimer = countDownMap.get(countDownMap.keyAt(i));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * One row's views plus its countdown state; downTime is the countdown length in milliseconds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView avatar;
        public ImageView call;
        public BMUser bmUser;
        private View mItemView;
        public CountDownTimer countDownTimer;
        public int downTime;
        public Button btItemCall;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            // Clears any padding the inflated root view brings from the layout.
            mItemView.setPadding(0, 0, 0, 0);
            title = itemView.findViewById(R.id.tv_item_userlist_title);
            avatar = itemView.findViewById(R.id.iv_item_userlist_icon);
            call = itemView.findViewById(R.id.iv_item_userlist_call);
            btItemCall = itemView.findViewById(R.id.bt_item_call);
            countDownTimer = null;
            // The call countdown lasts 30 s (30 × 1000 = 30000 ms), with ticks every
            // countDownInterval ms.
            downTime = 30 * 1000;
        }
    }

    public List<BMUser> getBmUsers() {
        // Returns the live list, so callers see and can change the adapter's data.
        return mBmUsers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then rebinds every row.
     */
    public void submitList(List<BMUser> users) {
        mBmUsers = users;
        notifyDataSetChanged();
    }

}
