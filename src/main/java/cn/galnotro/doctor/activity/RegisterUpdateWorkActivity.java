/*
 * Second step of doctor registration: it checks that hospital and department are filled in and
 * submits them with a background request. On success it opens the upload step, and on failure it
 * shows a toast. The back button returns to the name step. The doctor object loaded in onCreate
 * supplies the id and keys that the task reads off the UI thread.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RegisterUpdateWorkActivity extends BaseActivity {

    @Bind(R.id.register_hospital)
    protected EditText txtHospital;
    @Bind(R.id.register_dept)
    protected EditText txtDept;

    private Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_update_work);
        // The task reads doctor, so it must be set before either button can be clicked.
        doctor = getCurUser();
        setDoubleExit(true);
    }

    @OnClick(R.id.btn_register_update_work)
    public void updateWork(View view) {
        String hospital = txtHospital.getText().toString();
        String dept = txtDept.getText().toString();
        // isEmpty only rejects null or "", so input made only of spaces still passes and is sent.
        if (StringUtils.isEmpty(hospital) || StringUtils.isEmpty(dept)) {
            ToastHelper.showToast(this.getApplicationContext(), "医院和科室必填");
            return;
        }
        // The argument order must match doInBackground, where params[0] is the hospital and
        // params[1] is the department.
        new updateWorkTask().execute(hospital, dept);
    }

    @OnClick(R.id.head_back)
    public void prevIntent(View view) {
        Intent intent = new Intent(this, RegisterUpdateNameActivity.class);
        this.startActivity(intent);
        // Finishing keeps this step out of the back stack, so the back button moves to the
        // previous step instead of stacking a copy.
        this.finish();
    }

    /**
     * The task is a non-static inner class, so it holds the activity and uses its doctor and
     * context after the request returns.
     */
    private class updateWorkTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object[] params) {
            Map<String, Object> data = new HashMap<>();
            data.put("doctorId", doctor.getId());
            data.put("hospital", params[0]);
            data.put("department", params[1]);
            // The same doctor id goes under both doctorId and userid.
            data.put("userid", doctor.getId());
            // The inline list names the two user-entered keys, matching the map entries above.
            final ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "doctor/update/deptAndHospital.json", data, doctor.getKeys(), new ArrayList<String>() {
                {
                    add("hospital");
                    add("department");
                }
            }, false);
            return responseResult.getSuccess();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This runs on the UI thread, so the screen change and the toast happen here rather
            // than in doInBackground.
            if (result) {
                Intent intent = new Intent(RegisterUpdateWorkActivity.this, RegisterUploadActivity.class);
                RegisterUpdateWorkActivity.this.startActivity(intent);
                RegisterUpdateWorkActivity.this.finish();
            } else {
                ToastHelper.showToast(RegisterUpdateWorkActivity.this.getApplicationContext(), "修改失败");
            }

        }
    }
}
