/*
 * Lets the doctor pick a birthday and save it to the server. onCreate seeds the DatePicker from
 * the stored birthday, falling back to today. The save button runs SaveBirthdayTask with the
 * chosen time in milliseconds. On success the task updates the cached doctor and returns the date
 * as yyyy-MM-dd under strUpdateResult, which UsercenterBaseinfoActivity shows on its birthday
 * label.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料时间控件页面
 */
public class UsercenterBaseinfoBirthdayActivity extends BaseActivity {
	
	private DatePicker   datePicker;
	private	Date		 selectDate;
	private Doctor		 doctor;
	private ProssDialogHelper progressDialog; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_baseinfo_birthday);
        progressDialog = ProssDialogHelper.getInstance(UsercenterBaseinfoBirthdayActivity.this);
		
		doctor = super.getCurUser();
		//初始化界面
		datePicker = (DatePicker)findViewById(R.id.datePicker_birthday);
		
		selectDate     = doctor.getBirthday();
		Calendar birthdayCalendar = Calendar.getInstance();
		if(selectDate==null)
			selectDate	   = new Date(System.currentTimeMillis());
		// Calendar months start at 0, as DatePicker.init expects, so the fields pass straight
		// through. The null listener means date changes are read only when saving.
		birthdayCalendar.setTime(selectDate);
		datePicker.init(birthdayCalendar.get(Calendar.YEAR),
				birthdayCalendar.get(Calendar.MONTH),
				birthdayCalendar.get(Calendar.DAY_OF_MONTH), 
				null);
		
		
		//left
		ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//btn_save			
		Button btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The date is read from the picker's calendar view as epoch milliseconds and kept
				// in selectDate, which onPostExecute later stores and formats.
				selectDate = new Date(datePicker.getCalendarView().getDate());
				new SaveBirthdayTask().execute(selectDate.getTime());
			}
		});
		//end initial	
	}
	
	public class SaveBirthdayTask extends AsyncTask<Long, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			//dismis in onpost
			progressDialog.show();
		}
		
		@Override
     	protected Boolean doInBackground(Long... params) {
			Map<String, Object> postData = new HashMap<String, Object>();
			// The birthday goes as a Long of epoch milliseconds, and the doctor id fills both
			// doctorId and userid. The request uses the doctor's own keys with no encrypted
			// fields.
			postData.put("birthday", params[0]);
			postData.put("doctorId", doctor.getId());
			postData.put("userid", doctor.getId());

			ResponseResult<String> ret = GalnotroHelper.requestSigle(String.class, "doctor/update/birthday.json", postData,doctor.getKeys(),new ArrayList<String>(), false);
			return ret.getSuccess();
		}

		@Override
		protected void onPostExecute(Boolean success) {
    		if (progressDialog.isShowing()) {progressDialog.dismiss();}			
			if(success){
				ToastHelper.showToast(UsercenterBaseinfoBirthdayActivity.this, "保存成功！");	
				//本地更新好后刷新界面
				doctor.setBirthday(selectDate);
				setCurUser(doctor);
				
    			Intent intent = new Intent();
    			Bundle bundle = new Bundle();
    			bundle.putString("strUpdateResult", DateUtils.getFormatDate(selectDate, "yyyy-MM-dd"));
    			intent.putExtras(bundle);
				UsercenterBaseinfoBirthdayActivity.this.setResult(RESULT_OK, intent);    			
				finish();
			}else{
				ToastHelper.showToast(UsercenterBaseinfoBirthdayActivity.this, "保存失败！");
			}
		}
	}	
}
