/*
 * Renders one outgoing chat message row. bindData stores the message, fills in the time, and shows
 * text or an image thumbnail the same way the incoming row does. It also loads a doctor avatar
 * from the sender id and shows a sending spinner or a failure icon based on the message's delivery
 * status. Tapping the thumbnail opens a full-size preview built from the message saved by the last
 * bindData, passing both the remote URL and the local file path.
 */
package cn.galnotro.doctor.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.activity.ConsultImgPreviewActivity;
import cn.galnotro.doctor.bean.chat.Lcfile;
import cn.galnotro.doctor.bean.chat.PullMessage;
import cn.galnotro.doctor.enums.ChatMessageType;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.UIHelper;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Date;

public class RightTextHolder extends ChatViewHolder {

    @Bind(R.id.chat_right_text_tv_time)
    protected TextView timeView;

    @Bind(R.id.chat_right_text_tv_content)
    protected TextView contentView;

    @Bind(R.id.chat_right_text_tv_content_img)
    protected ImageView contentImgView;

    @Bind(R.id.chat_right_text_tv_head)
    protected ImageView headView;

    @Bind(R.id.chat_right_text_layout_status)
    protected FrameLayout statusView;

    @Bind(R.id.chat_right_text_progressbar)
    protected ProgressBar loadingBar;

    @Bind(R.id.chat_right_text_tv_error)
    protected ImageView errorView;

    //oss的路径
    private String ossPath = UIHelper.getInstance().getOssPath();

    //记录当前消息
    private PullMessage pullMessage;

    /**
     * No Member is taken; the avatar is resolved from the message's sender id alone.
     */
    public RightTextHolder(Context ctx, ViewGroup root) {
        super(ctx, root, R.layout.chat_right_text_view);
    }

    @OnClick(R.id.chat_right_text_tv_error)
    public void onErrorClick(View view) {
    }

    @OnClick(R.id.chat_right_text_tv_content_img)
    public void onContentImgClick(View view) {
        // Depends on pullMessage set by the last bindData; the image view is visible only for
        // picture messages, so a tap normally finds a file here.
        Lcfile lcfile = pullMessage.getData().get_lcfile();
        String fileUrl = "";
        // push must be non-null since booleanValue is called on it. True puts the oss prefix
        // before the stored url; false uses the url alone.
        if(lcfile.push.booleanValue()) {
            fileUrl = ossPath;
        }
        fileUrl += lcfile.getUrl();
        String localUrl = lcfile.getLocal();

        Intent intent = new Intent();
        intent.putExtra("fileUrl", fileUrl);
        // The local path travels alongside the remote URL to the preview screen.
        intent.putExtra("localUrl", localUrl);
        intent.setClass(getContext(), ConsultImgPreviewActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void bindData(Object o, int position) {
        PullMessage message = ((PullMessage)o);
        // Saved for onContentImgClick, which rebuilds the full-size URL from it.
        pullMessage = message;
        //显示时间
        String time = DateUtils.getSimpleTip(new Date(message.getTimestamp()));

        // Types other than text and image show this unsupported-type string.
        String content = getContext().getString(R.string.unspport_message_type);
        // Both content views get an explicit visibility in every branch, so rebinding to another
        // message type shows only the view for the new type.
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
            // The row loads a reduced size-100 URL, while the click handler opens the full one.
            fileUrl = UIHelper.getInstance().getChatMinUrl(fileUrl, 100);
            contentImgView.setTag(fileUrl);
            AsyncImageLoader.getInstance().loadImage(contentImgView, fileUrl);
        }else {
            contentImgView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        // For a picture message the hidden contentView still receives the unsupported-type string.
        contentView.setText(content);
        timeView.setText(time);

        String fromId = message.getFrom();
        // Outgoing rows use the doctor avatar URL rather than the member one.
        String headUrl = UIHelper.getInstance().getDoctorHeadUrl(fromId, 50, 50);
        headView.setTag(headUrl);
        AsyncImageLoader.getInstance().loadImage(headView, headUrl);

        //状态
        statusView.setVisibility(View.GONE);
        // The container and spinner start hidden so the status branch below decides from a known
        // state.
        loadingBar.setVisibility(View.GONE);

        // The stored integer is mapped to the messaging SDK's status enum. Failed shows the
        // container with the error icon and no spinner, sending shows the spinner without the
        // icon, and any other status hides the whole container.
        AVIMMessage.AVIMMessageStatus status = AVIMMessage.AVIMMessageStatus.getMessageStatus(message.getMessageStatus());
        if (AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == status) {
            errorView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        } else if (AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending == status) {
            errorView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    public void showTimeView(boolean show) {
        // bindData never sets timeView's visibility, so this choice persists across rebinds until
        // it is called again.
        timeView.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
