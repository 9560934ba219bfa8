/*
 * Registration screen for a new doctor account. The send-code button starts a countdown on a
 * daemon Timer, and sendCodeTask requests an SMS code. Each tick posts a message to the
 * main-thread handler, which is the only code that changes the button. On submit, RegisterTask
 * checks the three fields and encrypts the password. It then posts the registration, and on
 * success stores the mobile and the encrypted password under the keys MainActivity reads at
 * startup. It returns RESULT_OK to the caller.
 */
package cn.galnotro.doctor.activity;

import android.content.Intent;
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
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.DESHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class RegisterActivity extends BaseActivity {
    @Bind(R.id.register_moibile)
    protected EditText txtMobile;
    @Bind(R.id.register_password)
    protected EditText txtPassword;
    @Bind(R.id.register_valid_code)
    protected EditText txtValidCode;
    @Bind(R.id.register_send_code)
    protected Button btnSendCode;
    
    private Timer timer;
    private Handler handler;
    
    /**
     * Seconds left before another code may be sent, where 30 means no countdown is running. It is
     * volatile because the timer thread decrements it while the main thread reads it.
     */
    private volatile int timespan = 30;
    
    private ProssDialogHelper progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        progressDialog = ProssDialogHelper.getInstance(this);
        
        // A daemon timer thread, so it does not keep the process alive.
        timer = new Timer(true);
        
        // Runs on the main thread: message 1 shows the waiting state with the seconds left, and
        // message 0 restores the normal button.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    btnSendCode.setBackgroundResource(R.drawable.register_send_code_wait);
                    // Reads timespan when the message is handled, so the text shows the value at
                    // that moment rather than at posting time.
                    btnSendCode.setText(String.valueOf(timespan)+"秒后可发送");
                }else if(msg.what == 0){
                    btnSendCode.setBackgroundResource(R.drawable.register_send_code);
                    btnSendCode.setText("发送验证码");
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown so the timer thread sends no more messages once this
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.head_back)
    public void backPrev(View view){
        finish();
    }
    
    @OnClick(R.id.btn_agreenment_show)
    public void toAgreement(View view){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),UsercenterSetAgreementActivity.class);
        startActivity(intent);
    }
    
    @OnClick(R.id.btn_register)
    public void onRegisterClick(View view){
        String validCode = txtValidCode.getText().toString();
        String mobile = txtMobile.getText().toString();
        String password = txtPassword.getText().toString();
        
        new RegisterTask(mobile,validCode,password).execute();
    }
    
    @OnClick(R.id.register_send_code)
    public void sendCode(View view){
        String mobile = txtMobile.getText().toString();
        
        if(mobile == null || StringUtils.isEmpty(mobile)){
            ToastHelper.showToast(getApplicationContext(), "请填写手机号码");
            return;
        }
        
        // only start a new countdown when none is running
        if(timespan == 30){
            // Runs at once and then every second. For example, the first run takes 30 to 29 and
            // shows 29 seconds, and the run that reaches 0 resets to 30 and restores the button.
            // The wait is therefore about 29 seconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timespan--;
                    
                    if(timespan <= 0){
                        timespan = 30;
                        // This cancel stops only this task; the timer itself stays usable for the
                        // next countdown.
                        cancel();
                        handler.sendMessage(handler.obtainMessage(0));
                    }else{
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                }
            }, 0, 1000);
            
            // The countdown is already running, so the button waits even if this code request
            // fails.
            new sendCodeTask(mobile).execute();
        }
    }
    
    /**
     * Validates the form on the main thread, encrypts the password, then posts the registration
     * and stores the credentials on success.
     */
    private class RegisterTask extends AsyncTask<Object, Void, ResponseResult<Doctor>>{
        private String mobile;
        private String code;
        private String password;
        
        public RegisterTask(String mobile,String code,String password){
            this.mobile = mobile;
            this.code = code;
            this.password = password;
        }
        @Override
        protected void onPreExecute(){
            boolean result = true;
            // Checks the code, then the mobile, then the password, and reports only the first one
            // that is empty.
            if(code == null || StringUtils.isEmpty(code)){
                ToastHelper.showToast(getApplicationContext(), "请填写验证码");
                result = false;
            }else if(mobile == null || StringUtils.isEmpty(mobile)){
                ToastHelper.showToast(getApplicationContext(), "请填写手机号码");
                result = false;
            }else if(password == null || StringUtils.isEmpty(password)){
                ToastHelper.showToast(getApplicationContext(), "请填写密码");
                result = false;
            }
            
            if(!result){
                // Cancelling here means the request is never sent, and the result goes to
                // onCancelled, so onPostExecute does not run.
                cancel(true);
            }else{
                // The password is replaced by its DES ciphertext under the app key, Base64 then
                // URL-encoded; this encoded form is what is sent and later stored.
                password = URLEncoder.encode(DESHelper.encryptToBase64(password, Config.APP_KEY));
                progressDialog.show();
            }
        }
        @Override
        protected ResponseResult<Doctor> doInBackground(Object[] objects) {
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("mobile", mobile);
            data.put("password", password);
            data.put("validcode",code);
            
            return GalnotroHelper.requestSigle(Doctor.class,"doctor/register.json", data,Config.APP_KEY,new ArrayList<String>(){{add("password");}},false);
        }
        @Override
        protected void onPostExecute(ResponseResult<Doctor> result){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            
            // On success the mobile and the already encrypted password go under the user_info keys
            // that MainActivity's LoginTask reads, so the next launch can log in with them.
            if(result.getSuccess()){
                putSharedKey("user_info","user_input_mobile",mobile);
                putSharedKey("user_info","user_input_password",password);
                
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }else{
                ToastHelper.showToast(getApplicationContext(), result.getMsg());
            }
        }
    }
    
    
    /**
     * Requests an SMS code for the given mobile behind the progress dialog.
     */
    private class sendCodeTask extends AsyncTask<Object, Void, ResponseResult<String>>{
        private String mobile;
        
        public sendCodeTask(String mobile){
            this.mobile = mobile;
        }
        @Override
        protected void onPreExecute(){
            // Repeats the check in sendCode, which only creates this task after that check has
            // passed.
            if(mobile == null || StringUtils.isEmpty(mobile)){
                ToastHelper.showToast(getApplicationContext(), "请填写手机号码");
                cancel(true);
            }else{
                progressDialog.show();
            }
        }
        @Override
        protected ResponseResult<String> doInBackground(Object[] objects) {
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("mobile", mobile);
            
            return GalnotroHelper.requestSigle(String.class, "sms/verifycode.json", data, Config.APP_KEY,new ArrayList(),false);
        }
        @Override
        protected void onPostExecute(ResponseResult<String> result){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // On failure the server's own message is shown.
            if(!result.getSuccess()){
                ToastHelper.showToast(getApplicationContext(), result.getMsg());
            }else{
                ToastHelper.showToast(getApplicationContext(), "验证码已发送！");
            }
            
        }
    }
}
