/*
 * Login screen: it prefills the last saved mobile number, checks input, and runs LoginTask to send
 * the mobile and an encrypted password to the login endpoint. The result either opens an update
 * prompt, whose accept path downloads and installs a package via openUpdateTask, or goes to
 * loginCallback, which stores the doctor and routes by status and registration step. Registration
 * returns through onActivityResult and, on RESULT_OK, goes to the main screen. progressDialog is
 * shared by both tasks.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.custom.CustomConfirm;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.DESHelper;
import cn.galnotro.doctor.util.HttpHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseActivity {
	/**
	 * Request code for the registration screen, matched in onActivityResult.
	 */
	static final int REQUEST_CODE = 0;

	@Bind(R.id.ETxtMobile)
	protected EditText txtMobile;

	@Bind(R.id.ETxtPassword)
	protected EditText txtPassword;

	private ProssDialogHelper progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progressDialog = ProssDialogHelper.getInstance(this);

		// Saved by loginCallback after a full login; the cursor is placed after the prefilled
		// number.
		String userMobile = getSharedKey("user_info", "user_input_mobile");
		if (userMobile!=null && StringUtils.isNotEmpty(userMobile)){
			txtMobile.setText(userMobile);
			txtMobile.setSelection(userMobile.length());
		}
	}

	/**
	 * 登录
	 * @param v
     */
	@OnClick(R.id.btnLogin)
	public void loginClick(View v) {
		String mobile = txtMobile.getText().toString();
		String password = txtPassword.getText().toString();
		// Either field empty stops here with a toast and starts no task.
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)) {
			ToastHelper.showToast(getApplicationContext(),"请填写用户名和密码");
			return;
		}
		// The task works from its constructor arguments; doInBackground ignores the execute
		// parameters.
		new LoginTask(mobile,password).execute(mobile, password);
	}

	/**
	 * 注册
	 *
	 * @param v
	 */
	@OnClick(R.id.btnToRegister)
	public void toRegisterClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RegisterActivity.class);
		// Started for a result so onActivityResult can go straight to MainActivity when
		// registration reports success.
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 重置密码
	 * @param v
     */
	@OnClick(R.id.btnToResetPassword)
	public void toResetPassword(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ResetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 退出activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a non-OK result falls through and the login screen stays open.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// 返回处理
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On success the doctor is stored first, whatever its status. The password passed in is
	 * LoginTask's encrypted, URL-encoded value, not the typed text.
	 */
	private void loginCallback(ResponseResult<Doctor> result,String password) {
		if (result.getSuccess()) {
			Doctor doctor = result.getData();

			//存储医生信息
			putSharedObject("user_info", "user", doctor);
			// Status 1 alone opens MainActivity; otherwise the checks run in order, so status 2
			// with step 2 opens the work screen, and only step 3 or more with status 2 reaches the
			// upload screen.
			if (doctor.getStatus() == 1) {
				//保存登录用户和密码
				putSharedKey("user_info", "user_input_mobile", doctor.getMobile());
				putSharedKey("user_info", "user_input_password", password);

				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("login",
						"success");
				startActivity(intent);
				finish();
				return;
			}
			//未提交消息
			if (doctor.getRegStep() == 1) {
				Intent intent = new Intent(this, RegisterUpdateNameActivity.class);
				startActivity(intent);
				finish();
			} else if (doctor.getRegStep() == 2) {
				Intent intent = new Intent(this, RegisterUpdateWorkActivity.class);
				startActivity(intent);
				finish();
			} else if (doctor.getRegStep() >= 3&&doctor.getStatus() == 2) {
				Intent intent = new Intent(this, RegisterUploadActivity.class);
				startActivity(intent);
				finish();
			}else{
				ToastHelper.showToast(getApplicationContext(), "您的资料正在审核中");
			}
		} else {
			ToastHelper.showToast(getApplicationContext(), "登录失败:" + result.getMsg());
		}
	}

	/**
	 * 下载更新文件
	 */
	private void openUpdateTask(){
		// Downloads the package with the progress dialog shown; it is installed only if the file
		// exists and is signed like this app, otherwise a toast appears and the screen finishes.
		new AsyncTask<Object, Void, File>() {
			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("下载中...");
				progressDialog.show();
			}

			@Override
			protected File doInBackground(Object[] params) {
				return HttpHelper.downLoadFile(Config.SERVER_URL + "files/app.apk");
			}

			@Override
			protected void onPostExecute(File result) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Cleared because LoginTask shows the same dialog without setting a message, so
				// the download text would otherwise remain.
				progressDialog.setMessage(null);

				if (result.exists() && MainActivity.isSignedLikeThisApp(LoginActivity.this, result)){
					Config.openInstall(result,LoginActivity.this);
				}else{
					ToastHelper.showToast(getApplicationContext(), "下载失败，请前往官网下载");
					finish();
				}
			}
		}.execute();
	}
	private class LoginTask extends AsyncTask<Object, Void, ResponseResult<Doctor>> {
		private String mobile ;
		private String password;

		public LoginTask(String mobile,String password){
			this.mobile = mobile;
			// Encrypted with Config.APP_KEY to Base64 by DESHelper, then URL-encoded once here
			// before any request is made.
			this.password = URLEncoder.encode(DESHelper.encryptToBase64(password,Config.APP_KEY));
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected ResponseResult<Doctor> doInBackground(Object[] params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", mobile);
			map.put("password", password);
			// Fixed fields sent with every login request alongside the credentials.
			map.put("system", "2");
			map.put("versioncode", "1.0.2");

			return GalnotroHelper.requestSigle(Doctor.class, "doctor/login.json", map,Config.APP_KEY,
					new ArrayList<String>() {
						{

							add("password");
						}
					},false
			);
		}

		@Override
		protected void onPostExecute(final ResponseResult<Doctor> result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// An "update" message takes priority even when login succeeded. Accepting skips login
			// and downloads; declining continues to loginCallback on success or closes the screen
			// on failure.
			if (result.getMsg().equals("update")){
				final CustomConfirm customConfirm = CustomConfirm.getInstance(LoginActivity.this);
				customConfirm.setGravity(Gravity.CENTER);
				customConfirm.setConfirmText("有新的版本可以更新，是否更新？");
				customConfirm.setConfirmOk(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customConfirm.dismiss();

						//下载更新文件
						openUpdateTask();
					}
				});
				customConfirm.setConfirmCancel(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customConfirm.dismiss();
						if (result.getSuccess()){
							loginCallback(result,password);
						}else{
							finish();
						}
					}
				});
				customConfirm.show();
			}else{
				// Without an update message, success and failure are both handled by
				// loginCallback.
				loginCallback(result,password);
			}
		}
	}
}
