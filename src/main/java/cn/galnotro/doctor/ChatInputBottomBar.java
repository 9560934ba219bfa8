/*
 * Builds a horizontal input bar in code from gallery and camera buttons, a text field and a send
 * button. Each action is reported as an EventBus event carrying this view's tag, which lets
 * subscribers tell which bar, and so which conversation, it came from. Send posts the typed text
 * and clears the field; gallery and camera post only their action code, leaving the picking or
 * capturing of the file to the subscriber. getTag() is read at click time, so the owner must set
 * the tag before the bar is used.
 */
package cn.galnotro.doctor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.galnotro.doctor.event.InputBottomBarFileEvent;
import cn.galnotro.doctor.event.InputBottomBarTextEvent;

import com.ypy.eventbus.EventBus;

/**
 * 聊天输入栏：相册、拍照、输入框、发送。事件的 tag 为本输入栏的 tag（会话 id）。
 */
public class ChatInputBottomBar extends LinearLayout {

    // 相册
    public static final int ACTION_GALLERY = 0;
    // 拍照
    public static final int ACTION_CAMERA = 1;
    // 文本
    public static final int ACTION_TEXT = 2;

    private EditText contentView;
    private Button sendButton;
    private Button galleryButton;
    private Button cameraButton;

    public ChatInputBottomBar(Context context) {
        this(context, null);
    }

    public ChatInputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        galleryButton = new Button(context);
        galleryButton.setText("相册");
        cameraButton = new Button(context);
        cameraButton.setText("拍照");
        contentView = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");

        addView(galleryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(cameraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 makes the text field take all the space left after the three
        // buttons.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentView.getText().toString();
                // Empty text posts nothing and leaves the field alone; text made only of spaces is
                // not empty and is sent.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                EventBus.getDefault().post(new InputBottomBarTextEvent(ACTION_TEXT, content, getTag()));
                // The field is cleared only after the event is posted, so the event already holds
                // the text.
                contentView.setText("");
            }
        });
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new InputBottomBarFileEvent(ACTION_GALLERY, getTag()));
            }
        });
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new InputBottomBarFileEvent(ACTION_CAMERA, getTag()));
            }
        });
    }
}
