/*
 * Shows the user-agreement layout; the back image only finishes the activity, returning to the
 * screen that opened it.
 */
package cn.galnotro.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galnotro.doctor.R;

/**
 * 用户协议
 */
public class UsercenterSetAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_set_agreement);

		// 返回按钮
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
