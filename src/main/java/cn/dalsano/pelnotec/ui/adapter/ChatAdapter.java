/*
 * Renders a meeting chat log in a RecyclerView with three row layouts: messages from others
 * (avatar, nickname, text), the user's own messages (avatar, text), and one-line notices. Callers
 * hand whole lists to submitList. AsyncListDiffer compares each list with the previous one off the
 * main thread and sends the row updates to this adapter. The count, view type and bind lookups all
 * read the differ's current list, so they agree with what has been dispatched. getItemViewType
 * returns the message's type code, onCreateViewHolder turns that code into a holder class, and
 * onBindViewHolder tells the rows apart again by holder class.
 */
package cn.dalsano.pelnotec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

    public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Rows match only when both lists hold the very same BMMessageInfo instance, so an equal
         * but newly built object counts as one removal plus one insertion. Because matching is by
         * identity, areContentsTheSame then receives the same object on both sides.
         */
        private static final DiffUtil.ItemCallback<BMMessageInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<BMMessageInfo>() {
            @Override
            public boolean areItemsTheSame(BMMessageInfo oldItem, BMMessageInfo newItem) {
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(BMMessageInfo oldItem, BMMessageInfo newItem) {
                return oldItem.equals(newItem);
            }
        };

        /**
         * Built with this adapter as its update target; it owns the list that getItemCount,
         * getItemViewType and onBindViewHolder read.
         */
        private final AsyncListDiffer<BMMessageInfo> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);

        /**
         * Used for inflating rows, loading avatars and reading the join and leave format strings.
         */
        private Context mContext;

        public ChatAdapter(Context context) {
            this.mContext = context;
        }

        // view type 0: remote message, 1: local message, anything else: notice line
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;
            if (viewType == BMMessageInfo.TYPE_REMOTE) {
                // Inflating with no parent discards the layout's root parameters, so explicit
                // RecyclerView params are set after the branch to make every row full width and as
                // tall as its content.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_chat_remote, null);
                viewHolder = new RemoteViewHolder(view);
            } else if (viewType == BMMessageInfo.TYPE_LOCAL) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_chat_local, null);
                viewHolder = new LocalViewHolder(view);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_chat_extend, null);
                viewHolder = new ExtendViewHolder(view);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes the differ's current list, the same list getItemViewType used
            // when the holder type was chosen.
            BMMessageInfo info = mDiffer.getCurrentList().get(position);

            if (holder instanceof RemoteViewHolder) {
                RemoteViewHolder remoteViewHolder = (RemoteViewHolder) holder;
                remoteViewHolder.setChatIcon(mContext, info.getIcon());
                remoteViewHolder.setChatTitle(info.getNickName());
                remoteViewHolder.setChatContent(info.getMessage());
            } else if (holder instanceof LocalViewHolder) {
                LocalViewHolder localViewHolder = (LocalViewHolder) holder;
                localViewHolder.setChatIcon(mContext, info.getIcon());
                localViewHolder.setChatContent(info.getMessage());
            } else {
                ExtendViewHolder extendViewHolder = (ExtendViewHolder) holder;
                // A time notice formats the stored millisecond time as 24-hour hours and minutes
                // in the default time zone, so a message at 9:05 in the evening shows 21:05. Join
                // and leave notices fill the nickname into a format string resource. A notice of
                // any other type sets no text, so the row keeps whatever the recycled view last
                // showed.
                if (info.getTypeMessage() == BMMessageInfo.TYPE_TIME) {
                    Date date = new Date();
                    date.setTime(info.getTime());
                    extendViewHolder.setContent(new SimpleDateFormat("HH:mm").format(date));
                } else if (info.getTypeMessage() == BMMessageInfo.TYPE_JOIN) {
                    extendViewHolder.setContent(String.format(mContext.getResources().getString(R.string.string_meeting_chat_in), info.getNickName()));
                } else if (info.getTypeMessage() == BMMessageInfo.TYPE_LEAVE) {
                    extendViewHolder.setContent(String.format(mContext.getResources().getString(R.string.string_meeting_chat_out), info.getNickName()));
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDiffer.getCurrentList().size();
        }

        @Override
        public int getItemViewType(int position) {
            return mDiffer.getCurrentList().get(position).getTypeMessage();
        }

        /**
         * The rows change only once the background diff finishes and is applied. AsyncListDiffer
         * ignores a resubmission of the same list instance, so an edited list needs to be passed
         * as a new List object.
         */
        public void submitList(List<BMMessageInfo> datas) {
            mDiffer.submitList(datas);
        }

        /**
         * Looks up the avatar, nickname and text views once per inflated row, so each bind only
         * sets values.
         */
        public static class RemoteViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivItemMeetingChatIcon;
            private TextView tvItemMeetingChatTitle;
            private TextView tvItemMeetingChatContent;

            public RemoteViewHolder(View itemView) {
                super(itemView);
                this.ivItemMeetingChatIcon = itemView.findViewById(R.id.iv_item_meeting_chat_icon);
                this.tvItemMeetingChatTitle = itemView.findViewById(R.id.tv_item_meeting_chat_title);
                this.tvItemMeetingChatContent = itemView.findViewById(R.id.tv_item_meeting_chat_content);
            }

            public void setChatIcon(Context context, String url) {
                ViewUtils.setAvatar(context, ivItemMeetingChatIcon,url);
            }

            public void setChatTitle(String title) {
                this.tvItemMeetingChatTitle.setText(title);
            }

            public void setChatContent(String content) {
                this.tvItemMeetingChatContent.setText(content);
            }
        }

        /**
         * Uses the same view ids as the remote row but has no title, because the user's own
         * messages show no nickname.
         */
        public static class LocalViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivItemMeetingchatIcon;
            private TextView tvItemMeetingChatContent;

            public LocalViewHolder(View itemView) {
                super(itemView);

                this.ivItemMeetingchatIcon = itemView.findViewById(R.id.iv_item_meeting_chat_icon);
                this.tvItemMeetingChatContent = itemView.findViewById(R.id.tv_item_meeting_chat_content);
            }

            public void setChatIcon(Context context, String url) {
                ViewUtils.setAvatar(context, ivItemMeetingchatIcon, url);
            }

            public void setChatContent(String content) {
                this.tvItemMeetingChatContent.setText(content);
            }
        }

        /**
         * Holds the single text view shared by time, join and leave notices. Its text is set only
         * by onBindViewHolder's notice branch.
         */
        public static class ExtendViewHolder extends RecyclerView.ViewHolder {
            private TextView tvItemMeetingChatContent;

            public ExtendViewHolder(View itemView) {
                super(itemView);
                this.tvItemMeetingChatContent = itemView.findViewById(R.id.tv_item_meeting_chat_content);
            }

            public void setContent(String text) {
                tvItemMeetingChatContent.setText(text);
            }
        }
    }
