/*
 * Shows one complaint on an online consultation, chosen by the "onlineId" intent extra. After the
 * layout is bound and a logged-in doctor is found, a background task requests the record with the
 * doctor's id and keys, then fills the creation time and content on the UI thread. The handling
 * time and result row is shown and filled only for status 1.
 */
package cn.galnotro.doctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.OrderOnlineComplain;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.HashMap;
import java.util.Map;

/***
 * 咨询投诉
 *
 */
public class ConsultComplainActivity extends BaseActivity {

	@Bind(R.id.consult_complain_time)
	protected TextView time;
	@Bind(R.id.consult_complain_content)
	protected TextView content;
	@Bind(R.id.consult_complain_apply_time)
	protected TextView applyTime;
	@Bind(R.id.consult_complain_apply_result)
	protected TextView applyResult;
	@Bind(R.id.consult_complain_time_linear)
	protected LinearLayout timeLinear;
	private ProssBarHelper progressBar;
	private Doctor doctor;
	private String onlineId;  //咨询ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_complain);
		((ImageView) findViewById(R.id.head_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// getStringExtra gives null when the extra is absent, and that null is sent in the request
		// as is.
		onlineId = getIntent().getStringExtra("onlineId");
		
		progressBar = ProssBarHelper.getInstance(this);
		doctor = this.getCurUser();
		// 未登录时已跳转到登录页
		if (doctor == null) {
			return;
		}
		// The task reads doctor in the background, so it is started only after the null check
		// above.
		new loadDataTask(onlineId).execute();
	}
	
	private class loadDataTask extends AsyncTask<Object, Void, ResponseResult<OrderOnlineComplain>>
	{
		private String onlineId;
		public loadDataTask(String onlineId)
		{
			this.onlineId = onlineId;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress bar shows for the whole
			// request.
			ConsultComplainActivity.this.progressBar.show();
		}
		@Override
		protected ResponseResult<OrderOnlineComplain> doInBackground(Object... params) {
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("onlineId", onlineId);
			data.put("userid", doctor.getId());
			// Posts onlineId and userid to order/online/complain/getOne.json using the doctor's
			// keys and returns one OrderOnlineComplain wrapped in ResponseResult.
			return GalnotroHelper.requestSigle(OrderOnlineComplain.class, "order/online/complain/getOne.json", data, doctor.getKeys(),null, true);
		}
		@Override
		protected void onPostExecute(ResponseResult<OrderOnlineComplain> result) {
			// Checking isShowing avoids dismissing a bar that is already gone.
			if(progressBar.isShowing())
			{
				progressBar.dismiss();
			}
			// On failure the fields keep their layout values and no message is shown.
			if(result.getSuccess())
			{
				OrderOnlineComplain model = result.getData();
				time.setText(DateUtils.FomatDate(model.getCreateTime(), "yyyy-MM-dd HH:mm"));
				content.setText(model.getContents());
				// Any other status leaves the time row as the layout defines it; both times are
				// formatted to the minute.
				if(model.getStatus() == 1)
				{
					timeLinear.setVisibility(View.VISIBLE);
					applyTime.setText(DateUtils.FomatDate(model.getFinishTime(), "yyyy-MM-dd HH:mm"));
					applyResult.setText(model.getResult());
				}
			}
		}
	}
}
