/*
 * Shows the screen confirming that registration details were submitted; its only button leads back
 * to the login screen.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.galnotro.doctor.R;

/**
 * 注册资料提交成功
 */
public class RegisterSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);

		// 返回登录页（登录页在进入注册步骤时已经关闭）
		Button btn_register_success = (Button) findViewById(R.id.btn_register_success);
		btn_register_success.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterSuccessActivity.this, LoginActivity.class);
				// CLEAR_TOP closes any activities above an existing LoginActivity in the task; if
				// none exists, a new one is started. finish then closes this screen in either
				// case.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
