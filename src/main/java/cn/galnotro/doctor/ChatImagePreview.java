/*
 * An ImageView with no added behaviour; both constructors only pass their arguments on to
 * ImageView.
 */
package cn.galnotro.doctor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片预览
 */
public class ChatImagePreview extends ImageView {

    public ChatImagePreview(Context context) {
        super(context);
    }

    public ChatImagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
