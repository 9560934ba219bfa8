/*
 * First registration step, reached from MainActivity when the doctor's registration step is 1. It
 * fills in any real name already cached, sends the edited name with the doctor's keys, and updates
 * the cached user. It then moves on to the work-details step.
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

public class RegisterUpdateNameActivity extends BaseActivity {
    @Bind(R.id.register_name)
    protected EditText txtName;
    
    private Doctor doctor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_update_name);
        
        // The cached doctor supplies the id and keys for the request and receives the new name
        // afterwards.
        doctor = getCurUser();
        
        if(doctor.getRealName() != null && StringUtils.isNotEmpty(doctor.getRealName())){
            txtName.setText(doctor.getRealName());
        }

        setDoubleExit(true);
    }

    @OnClick(R.id.btn_register_update_name)
    public void updateName(View view){
        String name = txtName.getText().toString();
        
        // StringUtils.isEmpty rejects only an empty string, so a name of just spaces is still
        // sent.
        if(StringUtils.isEmpty(name)){
            ToastHelper.showToast(getApplicationContext(), "姓名不能为空");
        }else{
            // The name is passed as the task's first argument and read back as objects[0] in
            // doInBackground.
            new updateNameTask().execute(name);
        }
    }
    
    @OnClick(R.id.head_exit)
    public void prevIntent(View view){
        finish();
    }
    
    private class updateNameTask extends AsyncTask<Object, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Object[] objects) {
            Map<String,Object> data = new HashMap<String,Object>();
            // The doctor id is sent both as doctorId and as userid.
            data.put("doctorId",doctor.getId());
            data.put("doctorName",objects[0]);
            data.put("userid",doctor.getId());
            
            ResponseResult<String> result = GalnotroHelper.requestSigle(String.class, "doctor/update/name.json", data,doctor.getKeys(), new ArrayList<String>(){{add("doctorName");}},false);    
            return result.getSuccess();
        }
        @Override
        protected void onPostExecute(Boolean result){
            // On success the field's current text is written into the cached doctor through
            // setCurUser before the next step starts; on failure the user stays here to retry.
            if(result){
                String name = txtName.getText().toString();
                doctor.setRealName(name);
                setCurUser(doctor);
                
                Intent intent = new Intent(RegisterUpdateNameActivity.this,RegisterUpdateWorkActivity.class);
                startActivity(intent);
                finish();
            }else{
                ToastHelper.showToast(getApplicationContext(), "修改失败");
            }
        }
    }
}
