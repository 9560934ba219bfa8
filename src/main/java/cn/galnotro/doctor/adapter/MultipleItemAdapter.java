/*
 * Holds chat messages for a RecyclerView and renders each one as a left or right text item.
 * getItemViewType compares the sender with the chat client's id to pick the holder type that
 * onCreateViewHolder builds. onBindViewHolder binds the message and uses shouldShowTime to toggle
 * its time label. The methods that change messageList never notify the RecyclerView, so the caller
 * has to trigger the refresh.
 */
package cn.galnotro.doctor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.galnotro.doctor.ChatClientManager;
import cn.galnotro.doctor.bean.Member;
import cn.galnotro.doctor.bean.chat.PullMessage;
import cn.galnotro.doctor.viewholder.ChatViewHolder;
import cn.galnotro.doctor.viewholder.LeftTextHolder;
import cn.galnotro.doctor.viewholder.RightTextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息列表的适配器。
 * <p/>
 * 这个列表里面其实是多个ViewHolder的组合（多种不同的Item布局），分别是：
 * LeftTextHolder(text)
 * RightTextHolder(text)
 * <p/>
 */
public class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index order is display order, and shouldShowTime treats the previous index as the earlier
     * message.
     */
    private List<PullMessage> messageList;
    /**
     * Passed only to LeftTextHolder at creation, so a holder created before setMember is called
     * keeps the old value.
     */
    private Member member;//会员信息

    // 左文本
    private final int ITEM_LEFT_TEXT = 0;
    // 右文本
    private final int ITEM_RIGHT_TEXT = 1;

    //显示消息时间的间隔（毫秒）
    private final long TIME_INTERVAL = 10 * 60 * 1000;


    public MultipleItemAdapter() {
        messageList = new ArrayList<>();
    }

    /**
     * Replaces the contents in place instead of swapping the list; a null argument just empties
     * it.
     */
    public void setMessageList(List<PullMessage> list) {
        messageList.clear();
        if (list != null) {
            messageList.addAll(list);
        }
    }

    public void setMember(Member member) {
        this.member = member;
    }

    /**
     * Inserts the whole batch ahead of the existing messages, keeping the batch's own order.
     */
    public void addMessageList(List<PullMessage> list) {
        messageList.addAll(0, list);
    }

    /**
     * Appends the single message after all existing ones.
     */
    public void addMessage(PullMessage pullMessage) {
        messageList.addAll(Arrays.asList(pullMessage));
    }

    public PullMessage getFirstMessage() {
        if (messageList != null && messageList.size() > 0) {
            return messageList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Scans linearly and returns the first message whose msg_id equals messageId, or null when
     * none matches.
     */
    public PullMessage getMessage(String messageId) {
        PullMessage myPullMessage = null;
        if (messageList != null && messageList.size() > 0) {
            for (PullMessage model : messageList) {
                if (model.getMsg_id().equals(messageId)) {
                    myPullMessage = model;
                    break;
                }
            }
        }
        return myPullMessage;
    }

    /**
     * Overwrites the first message with the same msg_id at its current position. A message with no
     * match is not added.
     */
    public void putMessage(PullMessage pullMessage) {
        if (messageList != null && messageList.size() > 0) {
            int sizeNum = messageList.size();
            for (int i = 0; i < sizeNum; i++) {
                PullMessage myModel = messageList.get(i);
                if (myModel.getMsg_id().equals(pullMessage.getMsg_id())) {
                    messageList.set(i, pullMessage);
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1, so this stays null only for some other value.
        RecyclerView.ViewHolder viewHolder = null;
		/*判断消息类型（左右各1个布局）*/
        if (viewType == ITEM_LEFT_TEXT) {// 如果是收到的文字
            viewHolder = new LeftTextHolder(parent.getContext(), parent, member);
        } else if (viewType == ITEM_RIGHT_TEXT) {
            viewHolder = new RightTextHolder(parent.getContext(), parent);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ChatViewHolder) holder).bindData(messageList.get(position), position);
        if (holder instanceof LeftTextHolder) {//显示接收消息左边布局的消息时间
            ((LeftTextHolder) holder).showTimeView(shouldShowTime(position));
        } else if (holder instanceof RightTextHolder) {//显示发送消息右边布局的消息时间
            ((RightTextHolder) holder).showTimeView(shouldShowTime(position));
        }
    }

    @Override
    public int getItemViewType(int position) {//判断消息类型：自己发送的在右边，收到的在左边
        PullMessage pullMessage = messageList.get(position);
        // A message whose sender equals this client's id is the user's own and goes on the right.
        if (pullMessage.getFrom().equals(ChatClientManager.getInstance().getClientId())) {
            return ITEM_RIGHT_TEXT;
        } else {
            return ITEM_LEFT_TEXT;
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    //显示消息时间，间隔10分钟显示一次
    private boolean shouldShowTime(int position) {
        // The first item always shows its time. Later items show it only when more than
        // TIME_INTERVAL (600,000 ms) after the previous item: timestamps 1,000,000 then 1,600,000
        // differ by exactly 600,000, so the time is hidden, while 1,600,001 shows it.
        if (position == 0) {
            return true;
        } else {
            long lastTime = messageList.get(position - 1).getTimestamp();
            long curTime = messageList.get(position).getTimestamp();
            return curTime - lastTime > TIME_INTERVAL;
        }
    }
}
