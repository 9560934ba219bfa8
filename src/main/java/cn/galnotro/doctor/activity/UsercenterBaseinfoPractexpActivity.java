/*
 * Lets the signed-in doctor edit and save their practice experience text. onCreate fills the
 * editor from the cached Doctor, and the save button starts SavePractExpTask. That task shows a
 * progress dialog and posts the text under "practExp". On success it updates the cached Doctor,
 * returns the text under "strUpdateResult" with RESULT_OK, and finishes. The field strPractExp is
 * written by the click handler and read back by onPostExecute as the saved value.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.StringHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UsercenterBaseinfoPractexpActivity extends BaseActivity {
	private Doctor doctor;
	private ProssDialogHelper progressDialog;

	private EditText editTextPractExp;// 职业经历
	private String strPractExp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_baseinfo_practexp);
		doctor = this.getCurUser();
		progressDialog = ProssDialogHelper.getInstance(this);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		strPractExp = doctor.getPractExp();
		editTextPractExp = (EditText) findViewById(R.id.editText);

		if (!StringHelper.isEmpty(strPractExp)) {
			editTextPractExp.setText(strPractExp);
			// Moves the cursor to the end of the loaded text so editing continues after it.
			editTextPractExp.setSelection(strPractExp.length());
		}

		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Captured into the field because onPostExecute saves this same value; an empty
				// editor starts no request, but whitespace-only text is still sent.
				strPractExp = editTextPractExp.getText().toString();
				if (!StringUtils.isEmpty(strPractExp)) {
					new SavePractExpTask().execute(strPractExp);
				}
			}
		});
	}

	public class SavePractExpTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("practExp", params[0]);
			// The doctor's id goes out twice, as doctorId and as userid.
			data.put("doctorId", doctor.getId());
			data.put("userid", doctor.getId());

			ResponseResult<String> responseResult = GalnotroHelper
					.requestSigle(String.class, "doctor/update/practExp.json",
							data, doctor.getKeys(), new ArrayList<String>() {
								{
									add("practExp");
								}
							}, false);
			// The success flag from the response is the task's only result; a false value keeps
			// the screen open with a failure toast.
			return responseResult.getSuccess();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (success) {
				ToastHelper.showToast(UsercenterBaseinfoPractexpActivity.this,
						"保存成功！");

				// The local Doctor is updated only after the server confirms, then stored with
				// setCurUser so later reads of the current user see the new text.
				doctor.setPractExp(strPractExp);
				setCurUser(doctor);

				// 回传数据
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("strUpdateResult", strPractExp);
				intent.putExtras(bundle);
				UsercenterBaseinfoPractexpActivity.this.setResult(RESULT_OK,
						intent);
				finish();
			} else {
				ToastHelper.showToast(UsercenterBaseinfoPractexpActivity.this, "保存失败！");
			}
		}
	}

}
