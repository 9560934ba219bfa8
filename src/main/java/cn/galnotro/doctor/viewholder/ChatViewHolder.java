/*
 * Base holder for chat rows. The constructor inflates the given layout detached from root, which
 * only supplies layout parameters, keeps the context and binds the subclass's ButterKnife fields
 * and click handlers to that row; subclasses fill the row in bindData.
 */
package cn.galnotro.doctor.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 聊天消息的 ViewHolder 基类：加载布局并绑定子类的 @Bind/@OnClick。
 */
public abstract class ChatViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    public ChatViewHolder(Context context, ViewGroup root, int layoutRes) {
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
        this.context = context;
        ButterKnife.bind(this, itemView);
    }

    public Context getContext() {
        return context;
    }

    public abstract void bindData(Object o, int position);
}
