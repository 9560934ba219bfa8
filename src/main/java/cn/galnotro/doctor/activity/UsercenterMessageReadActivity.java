/*
 * Shows one message in full. The "messageId" extra is read in onCreate and passed to
 * LoadMessageTask, which sends it with the doctor's id to "message/detail.json". On success the
 * result is stored in the message field, and onPostExecute fills the title, the content and the
 * creation time formatted as "yyyy-MM-dd HH:mm". On failure the three text views keep whatever the
 * layout gives them.
 */
package cn.galnotro.doctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.Message;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsercenterMessageReadActivity extends BaseActivity {
	private ProssBarHelper progressBar;
	private Doctor doctor;
	/**
	 * Written on the background thread and read in onPostExecute only after a successful response,
	 * so it is null until then.
	 */
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_message_read);
		this.progressBar = ProssBarHelper.getInstance(this);
		this.doctor = this.getCurUser();
		// 返回按钮
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsercenterMessageReadActivity.this.finish();
			}
		});

		// If the extra is absent, this is null and is still passed as the task's single parameter.
		String strMessageId = this.getIntent().getStringExtra("messageId");
		new LoadMessageTask().execute(strMessageId);
	}

	public class LoadMessageTask extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			UsercenterMessageReadActivity.this.progressBar.show();
		}

		@Override
		protected Boolean doInBackground(Object[] params) {
			Boolean success = false;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("userid", UsercenterMessageReadActivity.this.doctor.getId());
			// params[0] is the id passed to execute in onCreate, put into the request unchanged.
			data.put("messageId", params[0]);

			ResponseResult<Message> responseResult = GalnotroHelper
					.requestSigle(Message.class, "message/detail.json", data,
							UsercenterMessageReadActivity.this.doctor.getKeys(),
							new ArrayList<String>(), true);
			if (responseResult.getSuccess()) {
				UsercenterMessageReadActivity.this.message = responseResult
						.getData();
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The views are looked up on each call rather than cached, since this runs once per
			// task.
			if (success) {
				TextView textView_message_title = (TextView) findViewById(R.id.textView_message_title);
				textView_message_title
						.setText(UsercenterMessageReadActivity.this.message.getTitle());

				TextView textView_message_content = (TextView) findViewById(R.id.textView_message_content);
				textView_message_content
						.setText(UsercenterMessageReadActivity.this.message.getContents());

				TextView textView_message_time = (TextView) findViewById(R.id.textView_message_time);
				textView_message_time.setText(DateUtils.getFormatDate(
						UsercenterMessageReadActivity.this.message.getCreateTime(),
						"yyyy-MM-dd HH:mm"));
			}

			// The progress bar is dismissed after the fields are filled, on both success and
			// failure.
			if (UsercenterMessageReadActivity.this.progressBar.isShowing()) {
				UsercenterMessageReadActivity.this.progressBar.dismiss();
			}
		}
	}
}
