/*
 * Renders one incoming chat message row. bindData stores the message, fills in the time, and shows
 * either the text or an image thumbnail; it also loads the sender's avatar from the message's from
 * id. The two click handlers read state set elsewhere: onContentImgClick relies on the message
 * stored by the last bindData, while onHeadClick uses the Member passed to the constructor to open
 * a contact detail screen. Timestamp visibility changes only through showTimeView.
 */
package cn.galnotro.doctor.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.activity.ConsultImgPreviewActivity;
import cn.galnotro.doctor.activity.ContactsDetailActivity;
import cn.galnotro.doctor.bean.Member;
import cn.galnotro.doctor.bean.chat.Lcfile;
import cn.galnotro.doctor.bean.chat.PullMessage;
import cn.galnotro.doctor.enums.ChatMessageType;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.UIHelper;

import java.util.Date;

public class LeftTextHolder extends ChatViewHolder{


    @Bind(R.id.chat_left_text_tv_time)
    protected TextView timeView;

    @Bind(R.id.chat_left_text_tv_content)
    protected TextView contentView;

    @Bind(R.id.chat_left_text_tv_content_img)
    protected ImageView contentImgView;

    @Bind(R.id.chat_left_text_tv_head)
    protected ImageView headView;


    //oss的路径
    private String ossPath = UIHelper.getInstance().getOssPath();

    //记录当前消息
    private PullMessage pullMessage;

    /**
     * Member shown when the avatar is tapped; it may be null.
     */
    private Member member;

    public LeftTextHolder(Context ctx, ViewGroup root, Member member) {
        super(ctx, root, R.layout.chat_left_text_view);
        this.member = member;
    }

    @OnClick(R.id.chat_left_text_tv_head)
    public void onHeadClick(View view) {
        Intent intent = new Intent();
        // With no member the detail screen is still launched, just without any extras.
        if(member!=null) {
            intent.putExtra("name", member.getName());
            intent.putExtra("tel", member.getMobile());
            intent.putExtra("member_id", member.getId());
            if(!TextUtils.isEmpty(member.getImg())) {
                // The detail screen gets a 40 by 40 avatar URL, and only when the member has an
                // image; the row itself loads a 50 by 50 one.
                String headUrl = UIHelper.getInstance().getMemberHeadUrl(member.getId(), 40, 40);
                intent.putExtra("head", headUrl);
            }
            // Gender 0 maps to the female label and every other value to the male one.
            intent.putExtra("gender", member.getGender() == 0 ? "女" : "男");
            if(member.getBirthday()!=null) {
                // The years suffix is appended to whatever getAge returns, so an age of 35 becomes
                // "35岁".
                intent.putExtra("age", DateUtils.getAge(member.getBirthday()) + "岁");
            }
        }
        intent.setClass(getContext(), ContactsDetailActivity.class);
        getContext().startActivity(intent);
    }



    @OnClick(R.id.chat_left_text_tv_content_img)
    public void onContentImgClick(View view) {
        // pullMessage comes from bindData, and the image view is visible only for picture
        // messages, so a tap here normally finds a message carrying a file.
        Lcfile lcfile = pullMessage.getData().get_lcfile();
        String fileUrl = "";
        // push is a Boolean, so it must be non-null here. True puts ossPath in front of the stored
        // url: prefix "P/" and url "a.jpg" give "P/a.jpg". False leaves "a.jpg" alone.
        if(lcfile.push.booleanValue()) {
            fileUrl = ossPath;
        }
        fileUrl += lcfile.getUrl();
        String localUrl = lcfile.getLocal();

        Intent intent = new Intent();
        // The preview receives the full-size URL, not the 100-size thumbnail shown in the row.
        intent.putExtra("fileUrl", fileUrl);
        intent.setClass(getContext(), ConsultImgPreviewActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void bindData(Object o, int position) {
        PullMessage message = ((PullMessage)o);
        // Kept so the image click handler can rebuild the file URL from the same message.
        pullMessage = message;
        //显示时间
        String time = DateUtils.getSimpleTip(new Date(message.getTimestamp()));

        // Types other than text and image show this unsupported-type string.
        String content = getContext().getString(R.string.unspport_message_type);
        // Each branch sets both content views' visibility, so binding a message of another type
        // leaves no view from the previous one showing.
        if(message.getData().get_lctype()==ChatMessageType.TEXT.value()) {
            contentImgView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentImgView.setTag(null);

            content = message.getData().get_lctext();
        }else if(message.getData().get_lctype()==ChatMessageType.PICTURE.value()) {
            contentImgView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            Lcfile lcfile = message.getData().get_lcfile();
            String fileUrl = "";
            if(lcfile.push.booleanValue()) {
                fileUrl = ossPath;
            }
            fileUrl += lcfile.getUrl();
            // The row loads a reduced size-100 version of the full URL; the tag records exactly
            // the URL just requested.
            fileUrl = UIHelper.getInstance().getChatMinUrl(fileUrl, 100);
            contentImgView.setTag(fileUrl);
            AsyncImageLoader.getInstance().loadImage(contentImgView, fileUrl);
        }else {
            contentImgView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        // For picture messages contentView is hidden but still receives the unsupported-type
        // string.
        contentView.setText(content);
        timeView.setText(time);

        // The avatar URL is built from the sender id at 50 by 50.
        String headUrl = UIHelper.getInstance().getMemberHeadUrl(message.getFrom(), 50, 50);
        headView.setTag(headUrl);
        AsyncImageLoader.getInstance().loadImage(headView, headUrl);
    }

    public void showTimeView(boolean show) {
        // bindData never changes timeView's visibility, so the choice made here persists across
        // rebinds until this is called again.
        timeView.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
