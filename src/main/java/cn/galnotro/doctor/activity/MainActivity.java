/*
 * Launch screen that logs the doctor in from stored credentials and routes them onward. 500 ms
 * after onCreate, LoginTask sends the saved mobile and password, or reuses the cached user when
 * the intent says login already succeeded. It may first offer an app update. loginCallback then
 * picks the next screen from the doctor's status and registration step. For an approved doctor it
 * sends handler message 0, which runs loadDataTask to fetch the chat storage path and register the
 * device. Message 1 then opens the chat client and moves to IndexActivity. The doctor field is
 * shared state set by loginCallback, so data loading must come after it.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import cn.galnotro.doctor.ChatClientManager;
import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.custom.CustomConfirm;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.HttpHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends BaseActivity {
    
    /**
     * Built on the main thread in onCreate, so the background tasks hand control back to the UI
     * thread through it: message 0 starts data loading and message 1 finishes startup.
     */
    private Handler handler;
    
    private ProssDialogHelper progressDialog;
    
    /**
     * Set only by loginCallback on a successful login; loadDataTask and the message-1 branch read
     * it, so both must run after that assignment.
     */
    private Doctor doctor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressDialog = ProssDialogHelper.getInstance(this);
        
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                
                if(msg.what == 0){
                    // Sent by loginCallback when the doctor's status is 1.
                    new loadDataTask().execute();
                }else if(msg.what == 1){
                    // The steps below run as soon as open returns, not inside this callback, so
                    // IndexActivity starts without waiting for the chat client's result.
                    ChatClientManager.getInstance().open(doctor.getId(), new AVIMClientCallback(){
                       @Override
                       public void done(AVIMClient avimClient,AVIMException e){ 
                          
                       }
                    });
                    
                    //AsyncImageLoader config
                    AsyncImageLoader.getInstance().config(getApplicationContext());
                    
                    Intent intent = new Intent(MainActivity.this,IndexActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        
        // The Handler belongs to the main thread, so the login task is started from the main
        // thread 500 ms after onCreate, as AsyncTask.execute expects.
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                new LoginTask().execute();    
            }
        }, 500);
    }

    /**
     * Only the password is removed and the stored mobile is kept; with no password saved, the next
     * LoginTask cancels itself and comes straight back here instead of logging in automatically.
     */
    private void toLogin(){
        removeSharedKey("user_info", "user_input_password");
        
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Routes a login result to the next screen, or back to login on failure or when no branch
     * matches.
     */
    private void loginCallback(ResponseResult<Doctor> result,String password){
        if(result.getSuccess()){
            doctor = result.getData();
            
            // Saved before any branch, so the record is stored on every successful route.
            putSharedObject("user_info", "user", doctor);
            
            // Status is tested first, so a doctor with status 1 goes to data loading whatever the
            // step. Otherwise, for example, regStep 3 with status 0 matches none of the step
            // branches and ends in the review message.
            if(doctor.getStatus() == 1){
                handler.sendMessage(handler.obtainMessage(0));
            }else if(doctor.getRegStep() == 1){
                Intent intent = new Intent(this,RegisterUpdateNameActivity.class);
                startActivity(intent);
                finish();
            }else if(doctor.getRegStep() == 2){
                Intent intent = new Intent(this,RegisterUpdateWorkActivity.class);
                startActivity(intent);
                finish();
            }else if(doctor.getRegStep() >= 3 && doctor.getStatus() == 2){
                Intent intent = new Intent(this,RegisterUploadActivity.class);
                startActivity(intent);
                finish();
            }else{
                ToastHelper.showToast(getApplicationContext(), "您的资料正在审核中");
                
                toLogin();
            }
        }else{
            ToastHelper.showToast(getApplicationContext(), "登录失败,跳转登录页面");
            
            toLogin();
        }
    }
    
    /**
     * Tells whether a downloaded package is the same app signed the same way as the installed one.
     */
    static boolean isSignedLikeThisApp(Context context, File apk){
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A file that cannot be parsed as a package, or that carries no signatures, is
            // rejected before any comparison.
            if(archive == null || archive.signatures == null || archive.signatures.length == 0){
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the Signature entries pairwise and in order, so both the
            // package name and the whole signature list must match the installed app.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }
    
    /**
     * Downloads the new package in the background behind the progress dialog, and hands it to the
     * installer only if the signature check passes.
     */
    private void openUpdateTask(){
        new AsyncTask<Object, Void, File>(){
            @Override
            protected void onPreExecute(){
                progressDialog.setMessage("下载中...");
                progressDialog.show();
            }
            @Override
            protected File doInBackground(Object[] objects) {
                return HttpHelper.downLoadFile(Config.SERVER_URL + "files/app.apk");
            }
            @Override
            protected void onPostExecute(File resutl){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                
                // Clears the download text set in onPreExecute from this dialog object.
                progressDialog.setMessage(null);
                
                // The file goes to the installer only if it exists and matches this app's package
                // and signatures. Otherwise the user is told to download from the website and this
                // screen closes.
                if(resutl.exists() && isSignedLikeThisApp(MainActivity.this, resutl)){
                    Config.openInstall(resutl, MainActivity.this);
                }else{
                    ToastHelper.showToast(getApplicationContext(), "下载失败，请前往官网下载");
                    finish();
                }
            }
        }.execute();
    }
    
    /**
     * Reads the stored credentials on the main thread, sends the login request in the background,
     * and shows an update prompt if the server asks for one.
     */
    private class LoginTask extends AsyncTask<Object, Void, ResponseResult<Doctor>>{
        private String mobile;
        private String password;
        
        @Override
        protected void onPreExecute(){
            //UIHelper init
            UIHelper.getInstance().init(getApplicationContext());
            
            UIHelper.getInstance().setNetWork(UIHelper.getInstance().getCurNetWorkStatus(getApplicationContext()));
            
            // Saves the install id under config/device_no, which loadDataTask's constructor reads
            // later to register the device.
            putSharedKey("config", "device_no", AVInstallation.getCurrentInstallation().getInstallationId());
            
            mobile = getSharedKey("user_info", "user_input_mobile");
            password = getSharedKey("user_info", "user_input_password");
            String login = getIntent().getStringExtra("login");
            
            // When the starting intent carries login=success, the task is cancelled and the cached
            // user is passed straight to onPostExecute with success and an empty message. A
            // cancelled AsyncTask reports to onCancelled rather than onPostExecute, so this direct
            // call is the only delivery.
            if(login != null && login.equals("success")){
                cancel(true);
                onPostExecute(new ResponseResult<Doctor>(true,"",getCurUser()));
            }else if(mobile == null || StringUtils.isEmpty(mobile) || password == null || StringUtils.isEmpty(password)){
                cancel(true);
                toLogin();
            }
        }
        @Override
        protected ResponseResult<Doctor> doInBackground(Object[] objects) {
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("mobile", mobile);
            data.put("password", password);
            data.put("system", "2");
            data.put("versioncode","1.0.2");
            
            return GalnotroHelper.requestSigle(Doctor.class, "doctor/login.json", data, Config.APP_KEY,new ArrayList<String>(){{add("password");}},false);
        }
        @Override
        protected void onPostExecute(final ResponseResult<Doctor> result){
            // The server message "update" takes priority over the login outcome, so the prompt
            // appears even when the login failed.
            if(result.getMsg().equals("update")){
                final CustomConfirm customConfirm = CustomConfirm.getInstance(MainActivity.this);
                customConfirm.setGravity(Gravity.CENTER);
                customConfirm.setConfirmText("有新的版本可以更新，是否更新？");
                // Accepting starts the download and never reaches loginCallback; the install or
                // the failure toast decides what happens next.
                customConfirm.setConfirmOk(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customConfirm.dismiss();
                        
                        openUpdateTask();
                    }
                });
                // Declining goes on with routing only for a successful login; a failed one just
                // closes this screen rather than opening the login page.
                customConfirm.setConfirmCancel(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        customConfirm.dismiss();
                        
                        if(result.getSuccess()){
                            loginCallback(result,password);
                        }else{
                            finish();
                        }
                    }
                });
                customConfirm.show();
            }else{
                loginCallback(result,password);
            }
        }
    }
    
    /**
     * Runs the post-login setup requests; its Boolean result decides whether startup continues
     * through handler message 1.
     */
    private class loadDataTask extends AsyncTask<Object, Void, Boolean>{
        private String deviceNo;
        
        /**
         * Runs on the main thread, where the handler creates the task, and reads the device id
         * that LoginTask stored.
         */
        public loadDataTask(){
            deviceNo = getSharedKey("config", "device_no");
        }
        @Override
        protected Boolean doInBackground(Object[] objects) {
            boolean result = false;
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("userid", doctor.getId());
            
            // Uses the doctor's own keys, available now that the login has succeeded.
            ResponseResult<String> ossPathResult = GalnotroHelper.requestSigle(String.class,"chat/online/getChatOssPath.json", data,doctor.getKeys(), new ArrayList<String>(), true);
            if(ossPathResult.getSuccess()){
                putSharedKey("config","oss_path",ossPathResult.getData());
                result = true;
            }
            
            // Device registration happens only when a device id was stored. Without one, the
            // result is just whether the storage-path request succeeded.
            if(deviceNo != null && StringUtils.isNotEmpty(deviceNo)){
                // The map is reused, so it is cleared first to drop the previous request's userid
                // entry before refilling it.
                data.clear();
                data.put("device",deviceNo);
                data.put("userid", doctor.getId());
                ResponseResult<String> deviceResult = GalnotroHelper.requestSigle(String.class, "doctor/update/device.json", data, doctor.getKeys(), new ArrayList<String>(),false);
                if(deviceResult.getSuccess()){
                    putSharedKey("config","device_refresh","1");
                }             
                // With a device id, both calls must succeed. For example, if the path request
                // succeeds but the device update fails, the result is false even though oss_path
                // was already saved.
                if(ossPathResult.getSuccess() && deviceResult.getSuccess()){
                    result = true;
                }else{
                    result = false;
                }
            }
            
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result){
            if(result){
                handler.sendMessage(handler.obtainMessage(1));
            }else{
                ToastHelper.showToast(getApplicationContext(), "初始化失败");
            }
        }
    }
}
