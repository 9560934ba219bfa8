/*
 * Lets a user reset a forgotten password by phone. sendCode starts a 30-second countdown on the
 * send button and runs sendCodeTask, and the reset button runs ResetPasswordTask with the mobile
 * number, code and new password. The countdown runs on a background Timer that only decrements
 * timespan and posts messages. The Handler made in onCreate applies those messages to the button
 * on the UI thread. Both tasks check their input in onPreExecute, share one progress dialog and
 * report the server's ResponseResult by toast, and a successful reset closes the screen.
 */
package cn.galnotro.doctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.DESHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 忘记密码Activity
 * 
 */
public class ResetPasswordActivity extends BaseActivity {

	private static final String DES_KEY = Config.APP_KEY;

	@Bind(R.id.resetPassword_send_code)
	protected Button btnSendCode;
	@Bind(R.id.resetPassword_moibile)
	protected EditText txtMobile;
	@Bind(R.id.resetPassword_valid_code)
	protected EditText txtValidCode;
	@Bind(R.id.resetPassword_newPassword)
	protected EditText txtNewPassword;

	/**
	 * Seconds left in the countdown, where 30 means idle, so sendCode starts a new countdown only
	 * when it reads 30. It is volatile because the Timer thread writes it and the UI thread reads
	 * it.
	 */
	private volatile int timespan = 30;
	private Timer timer;
	private Handler handler;
	private ProssDialogHelper progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        progressDialog = ProssDialogHelper.getInstance(ResetPasswordActivity.this);
        
        // A daemon Timer, created once per activity and reused for every countdown; onDestroy
        // cancels it.
        timer = new Timer(true);
        // Created on the main thread, so handleMessage runs there: what 1 shows the remaining
        // seconds on the wait background, and what 0 restores the normal label.
        handler = new Handler() {
        	public void handleMessage(Message msg) {
        		if (msg.what == 1) {
            		btnSendCode.setBackgroundResource(R.drawable.register_send_code_wait);
            		btnSendCode.setText(String.valueOf(timespan) + "秒后可发送");
            	} else if (msg.what == 0) {
            		btnSendCode.setBackgroundResource(R.drawable.register_send_code);
            		btnSendCode.setText("发送验证码");
        		}
        	}
        };
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	@OnClick(R.id.head_back) 
	public void backPrev(View v) {
		finish();
	}
	
	@OnClick(R.id.btn_resetPassword)
    public void onResetPasswordClick(View v) {
		String code = txtValidCode.getText().toString();
		String mobile = txtMobile.getText().toString();
		String newPassword = txtNewPassword.getText().toString();
		
		new ResetPasswordTask(mobile, code, newPassword).execute();
	}
	
	@OnClick(R.id.resetPassword_send_code)
    public void sendCode(View v) {
		String mobile = txtMobile.getText().toString();
		if(mobile==null || StringUtils.isEmpty(mobile)){
			ToastHelper.showToast(getApplicationContext(), "请填写手机号码");
		}else{
			// Taps during a running countdown do nothing. The first tick runs at once and drops
			// timespan to 29, so a second tap finds it below 30 and neither schedules a timer nor
			// resends the code.
			if(timespan == 30) {
                //定时器和30秒等待
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timespan--;
						// With ticks every 1000 ms starting from 30, the thirtieth tick takes
						// timespan from 1 to 0. It then resets it to 30, cancels only this
						// TimerTask and posts what 0, so the button reads 29 down to 1 seconds.
						if(timespan <= 0) {
							timespan = 30;
							this.cancel();
							handler.sendMessage(handler.obtainMessage(0));
						} else {
							handler.sendMessage(handler.obtainMessage(1));
						}
					}
					
				}, 0, 1000);
                //发送验证码异步请求
				new sendCodeTask(mobile).execute();
			}
		}
	}	
	
	/**
	 * 短信验证码
	 */
	private class sendCodeTask extends AsyncTask<Object, Void, ResponseResult<String>> {
		private String mobile;

		public sendCodeTask(String mobile) {
			this.mobile = mobile;
		}
		
		@Override
		protected void onPreExecute() {
			// cancel(true) here makes AsyncTask call onCancelled rather than onPostExecute, so the
			// dialog is never shown for an empty number.
			if(mobile==null || StringUtils.isEmpty(mobile)){
				ToastHelper.showToast(getApplicationContext(), "请填写手机号码");
				this.cancel(true);				
			}else{
				progressDialog.show();
			}
		}

		@Override
		protected  ResponseResult<String> doInBackground(Object... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("mobile", mobile);
            
			// Only the mobile number is sent, with an empty list of encrypted fields.
			return GalnotroHelper.requestSigle(String.class, "sms/verifycode.json", data, DES_KEY, new ArrayList<String>(), false);
		}
		
		@Override
		protected void onPostExecute(ResponseResult<String> ret) {
			
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (!ret.getSuccess()) {
				ToastHelper.showToast(getApplicationContext(), ret.getMsg());
				return;
			} else {
				ToastHelper.showToast(getApplicationContext(), "验证码已发送！");
			}
		}
	}
	
	
	/**
	 * 重置密码
	 */
	private class ResetPasswordTask extends AsyncTask<Object, Void, ResponseResult<String>> {
		private String mobile;
		private String newPassword;
		private String code;

		public ResetPasswordTask(String mobile, String code, String newPassword) {
			this.mobile = mobile;
			this.code = code;
			this.newPassword = newPassword;
		}

		@Override
		protected void onPreExecute() {
			boolean isvalid = true;//定义是否可以请求
			// The checks run in the order code, mobile, new password, so only the first empty
			// field is reported.
			if(this.code==null || StringUtils.isEmpty(this.code)){
				ToastHelper.showToast(getApplicationContext(), "请填写验证码");
				isvalid = false;
			} else if(this.mobile==null || StringUtils.isEmpty(this.mobile)){
				ToastHelper.showToast(getApplicationContext(), "请填写手机号码");
				isvalid = false;
			} else if(this.newPassword==null || StringUtils.isEmpty(this.newPassword)){
				ToastHelper.showToast(getApplicationContext(), "请填写新密码");
				isvalid = false;
			}
			if (!isvalid) {
				this.cancel(true);
			}else{
				progressDialog.show();
			}
		}

		@Override
		protected ResponseResult<String> doInBackground(Object... params) {
			Map<String, Object> postData = new HashMap<>();
			postData.put("mobile", this.mobile);
			// The new password is DES-encrypted with DES_KEY into Base64 text, which is then
			// URL-encoded before it goes into the form data.
			postData.put("password", URLEncoder.encode(DESHelper.encryptToBase64(this.newPassword, DES_KEY)));
			postData.put("validcode", this.code);
			//请求内容加密的字段
			final List<String> encryptDatas = new ArrayList<String>() {
				{
					add("password");
				}
			};
			return GalnotroHelper.requestSigle(String.class, "doctor/password/reset.json", postData, DES_KEY, encryptDatas,false);
		}
		
		@Override
		protected void onPostExecute(ResponseResult<String> ret) {
			
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (ret.getSuccess()) {
				ToastHelper.showToastLong(getApplicationContext(), "密码重置成功，请登录！");				
				// Closes the reset screen only on success. On failure the server's message is
				// shown and the input stays for another try.
				finish();
			} else {
				ToastHelper.showToast(getApplicationContext(), ret.getMsg());
			}
		}
	}
}
