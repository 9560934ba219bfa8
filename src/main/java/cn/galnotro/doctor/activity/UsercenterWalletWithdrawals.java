/*
 * Lets the signed-in doctor withdraw wallet money to a bound account. onCreate starts two
 * background tasks. One refreshes the cached doctor's balances and shows them; the other loads the
 * bound account into the account field. The withdraw button depends on both results, so until
 * those tasks succeed, account stays null and intAccountWithdraw stays 0. A valid request runs
 * AsyncTaskWithdraw, which posts the amount and closes the page with RESULT_OK on success.
 */
package cn.galnotro.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Account;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.StringHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 提现到账户页面
 */
public class UsercenterWalletWithdrawals extends BaseActivity {
    private Doctor doctor;
    private TextView textView_account_surplus;
    private TextView textView_account_withdraw;
    private EditText editText_withdrawal_amount;
    /**
     * These are balances copied from doctor in AsyncTaskGetDoctorInfo.onPostExecute.
     * intAccountWithdraw is the upper bound for a withdrawal and is compared directly with
     * intAmount.
     */
    private int intAccountSurplus;
    private int intAccountWithdraw;
    /**
     * AsyncTaskAccount writes this on a background thread and the withdraw click handler reads it.
     * Null means no account has loaded, either because the request failed or because it has not
     * finished yet.
     */
    private Account account = null;//绑定的账户
    private int intAmount = 0;//提现金额（分）

    /**
     * Set in AsyncTaskWithdraw.doInBackground when the server reports failure, then shown as a
     * toast in its onPostExecute.
     */
    private String strShowMsg;
    private ProssDialogHelper progressDialog;
    private ProssBarHelper progressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_wallet_withdrawals);
        progressDialog = ProssDialogHelper.getInstance(this);
        progressBar = ProssBarHelper.getInstance(this);
        doctor = this.getCurUser();

        //返回按钮
        ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
        // Back also returns RESULT_OK, the same result a successful withdrawal sets.
        btn_back.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { UsercenterWalletWithdrawals.this.setResult(Activity.RESULT_OK); UsercenterWalletWithdrawals.this.finish();}});

        textView_account_surplus = (TextView)findViewById(R.id.textView_account_surplus);
        textView_account_withdraw = (TextView)findViewById(R.id.textView_account_withdraw);
        editText_withdrawal_amount = (EditText)findViewById(R.id.editText_withdrawal_amount);
        Button btn_withdraw = (Button)findViewById(R.id.btn_withdraw);

        // Both tasks show the shared progressBar, so whichever task finishes first dismisses it.
        new AsyncTaskGetDoctorInfo().execute("");//获取医生信息
        new AsyncTaskAccount().execute("");//获取绑定账户

        btn_withdraw.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Account is also null while AsyncTaskAccount is still running or after it failed.
                // In every null case the user is sent to the bank binding page and this page
                // finishes.
                if(account==null){//没有绑定账户
                    ToastHelper.showToast(UsercenterWalletWithdrawals.this, "请先绑定银行卡再进行提现！");
                    Intent intent = new Intent();
                    intent.setClass(UsercenterWalletWithdrawals.this.getBaseContext(), UsercenterWalletBankActivity.class);//跳转至绑定银行卡
                    startActivity(intent);
                    finish();
                }else{
                    //判断输入金额
                    String strAmountYuan = editText_withdrawal_amount.getText().toString();
                    if(!StringUtils.isEmpty(strAmountYuan)){
                        //开始提现
                        try{intAmount=Integer.parseInt(strAmountYuan)*100;}catch (Exception e){intAmount=0;}
                        if(intAmount==0){
                            ToastHelper.showToast(UsercenterWalletWithdrawals.this,"请填写提现金额！");
                        }else if(intAmount>0 && intAmount<=intAccountWithdraw){
                            new AsyncTaskWithdraw().execute(intAmount);//进行提现
                        }else{
                            ToastHelper.showToast(UsercenterWalletWithdrawals.this,"可提现金额不足！");
                        }
                    }else{
                        ToastHelper.showToast(UsercenterWalletWithdrawals.this,"请填写提现金额！");
                    }
                }
            }
        });
    }

    //获取医生信息
    public class AsyncTaskGetDoctorInfo extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute(){
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String[] args) {
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("userid", doctor.getId());
            ResponseResult<Doctor> responseResult = GalnotroHelper.requestSigle(Doctor.class, "doctor/getinfo.json",data, doctor.getKeys(), new ArrayList(),false);
            if (responseResult.getSuccess()) {
                Doctor doctorTemp = responseResult.getData();
                // The cached user is rewritten only when either balance differs from the server
                // copy, and setCurUser stores the updated doctor.
                if(doctorTemp.getAccountSurplus()!=doctor.getAccountSurplus() ||
                        doctorTemp.getAccountWithdraw()!=doctor.getAccountWithdraw()){//有更新信息--更新缓存对象
                    doctor.setAccountSurplus(doctorTemp.getAccountSurplus());
                    doctor.setAccountWithdraw(doctorTemp.getAccountWithdraw());
                    setCurUser(doctor);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            if(result){
                // Values are read from doctor, not from the response. After a successful request
                // both balances match the server whether or not they changed.
                intAccountSurplus = doctor.getAccountSurplus();
                textView_account_surplus.setText("￥ "+StringHelper.getStrAmountYuan(intAccountSurplus));
                intAccountWithdraw = doctor.getAccountWithdraw();//可提现金额
                textView_account_withdraw.setText("￥ "+StringHelper.getStrAmountYuan(intAccountWithdraw));
            }

            // On failure the labels keep their layout text and both balance fields stay 0.
            if(progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
    }

    //异步确认提现申请
    public class AsyncTaskWithdraw extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected void onPreExecute(){
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer[] args) {
            Map<String,Object> data = new HashMap<String,Object>();
            // args[0] is the amount in fen that the click handler already checked against
            // intAccountWithdraw.
            data.put("amount", args[0]);
            // account is non-null here because the click handler starts this task only in its
            // non-null branch.
            data.put("accountId", account.getId());
            data.put("userid", doctor.getId());

            ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "orderPay/withdraw.json",data, doctor.getKeys(), new ArrayList(),true);
            if (responseResult.getSuccess()) {
                return true;
            } else {
                // strShowMsg is assigned only on failure, and onPostExecute shows it only in that
                // branch.
                strShowMsg = responseResult.getMsg();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            if(result){
                ToastHelper.showToast(UsercenterWalletWithdrawals.this, "提现成功！");
                //返回上一页
                UsercenterWalletWithdrawals.this.setResult(Activity.RESULT_OK);
                UsercenterWalletWithdrawals.this.finish();
            }else{
                ToastHelper.showToast(UsercenterWalletWithdrawals.this, strShowMsg);
            }

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    //获取绑定账户信息
    public class AsyncTaskAccount extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute(){
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String[] args) {
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("userid", doctor.getId());
            data.put("types", "1");
            ResponseResult<Account> responseResult = GalnotroHelper.requestSigle(Account.class, "account/detail.json",data, doctor.getKeys(), new ArrayList(),true);
            if (responseResult.getSuccess()) {
                // Assigned from the background thread. A failed request leaves account null, which
                // the withdraw button treats as no bound account.
                account = responseResult.getData();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            // The view is left unchanged; this task's only effect is setting the account field.
            if(progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
    }
}
