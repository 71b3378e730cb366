/*
 * Shows a short overlay of at most three recent chat messages, newest on top. Each message is one
 * line: a colored, shortened nickname followed by a shortened white message. Messages come in
 * through addChatMessage and leave through removeChatMessage, and both edit the shared list and
 * notify the RecyclerView. Each bind records its position on the holder, and when the top row is
 * attached to the window it plays a scale-in animation.
 */
package cn.dalsano.pelnotec.ui.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.ui.anim.ScaleInAnimation;

import java.util.ArrayList;
import java.util.List;

public class ChatControllerAdapter extends RecyclerView.Adapter<ChatControllerAdapter.ViewHandler> {
    private Context mContext;

    private ScaleInAnimation mSelectAnimation = new ScaleInAnimation();

    private List<BMMessageInfo> mList = new ArrayList<>();

    public ChatControllerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_controller_chat, parent, false);
        return new ViewHandler(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ChatControllerAdapter.ViewHandler holder, int position) {
        BMMessageInfo message = mList.get(position);
        // Stored so onViewAttachedToWindow can tell whether this row is the newest one, at index
        // 0.
        holder.position = position;
        // user text is escaped so it cannot inject markup into the styled line
        String excerpt = "<font color = \"#3f51b5\">" + TextUtils.htmlEncode(getNewTitle(message.getNickName())) + "</font>"
                + "<font color = \"#FFFFFF\">" + TextUtils.htmlEncode(String.valueOf(getNetMessage(message.getMessage()))) + "</font>";
        // Html.fromHtml turns the two font runs into colored spans, so the nickname and the
        // message differ in color inside one TextView.
        holder.mTvItemControllerMessage.setText(Html.fromHtml(excerpt));
    }

    @Override
    public void onViewDetachedFromWindow(ChatControllerAdapter.ViewHandler holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ChatControllerAdapter.ViewHandler holder) {
        super.onViewAttachedToWindow(holder);
        // Only the top row animates, so a new message scales in while the older rows just shift
        // down.
        if (holder.position == 0) {
            addAnimation(holder);
        }
    }

    private void addAnimation(ViewHandler holder) {
        for (Animator anim : mSelectAnimation.getAnimators(holder.itemView)) {
            anim.setDuration(300).start();
            anim.setInterpolator(new LinearInterpolator());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<BMMessageInfo> getItems() {
        return this.mList;
    }

    // keeps at most three messages, newest first
    public void addChatMessage(BMMessageInfo message) {
        // With three items [c, b, a], adding d drops a and gives [d, c, b]. notifyDataSetChanged
        // rebinds every row, so each holder's stored position matches its new index.
        if (mList.size() > 2) {
            mList.remove(mList.size() - 1);
        }
        mList.add(0, message);
        notifyDataSetChanged();
    }

    public void removeChatMessage(BMMessageInfo message) {
        // The index is read before removal because the notification needs the row's old place.
        int index = mList.indexOf(message);
        mList.remove(message);
        removeItem(index, 1);
    }

    private void removeItem(int startIndex, int removeNumber) {
        notifyItemRangeRemoved(startIndex, removeNumber);
        // Rows after the removed one are asked to rebind, so their stored position values follow
        // the shift.
        if (startIndex != getItemCount()) {
            notifyItemRangeChanged(startIndex, getItemCount() - startIndex - 1);
        }
    }

    /**
     * Nicknames longer than five characters keep only four, so "Alexander" becomes "Alex... ".
     * Shorter names only get a trailing space to separate them from the message.
     */
    private String getNewTitle(String nick) {
        if (!TextUtils.isEmpty(nick) && nick.length() > 5) {
            return nick.substring(0, 4) + "... ";
        }
        return nick + " ";
    }

    /**
     * Messages over 30 characters are cut to 30 plus "...", so a 45-character message shows as 33
     * characters.
     */
    private String getNetMessage(String message) {
        if (!TextUtils.isEmpty(message) && message.length() > 30) {
            return message.substring(0, 30) + "...";
        }
        return message;
    }

    class ViewHandler extends RecyclerView.ViewHolder {
        /**
         * Stays at -1 until the first bind, so an unbound holder never counts as the top row.
         */
        public int position = -1;
        private TextView mTvItemControllerMessage;

        public ViewHandler(View view) {
            super(view);
            mTvItemControllerMessage = view.findViewById(R.id.tv_item_controller_message);
        }
    }
}
