/*
 * Shows and edits the logged-in doctor's bank card. On start, a background read fetches the stored
 * account into the account field and fills the form. The bank row opens the bank picker, whose
 * chosen name comes back through onActivityResult. The save button validates the form, then a
 * background update posts it. The account field is written by the read task off the main thread
 * and read by showBankcardInfo and by the update task, which sends its id to say which record to
 * change; a successful save sets RESULT_OK and closes the screen.
 */
package cn.galnotro.doctor.activity;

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
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 钱包-Activity-银行卡管理
 */
public class UsercenterWalletBankActivity extends BaseActivity {

    // 标识---开启activity---请求---REQUEST_CODE_BANKCARD_SELECT
    static final int REQUEST_CODE_BANKCARD_SELECT = 1;

    // 当前用户
    private Doctor doctor;

    // 当前医生的银行账户
    private Account account = null;

    //进度条
    private ProssBarHelper progressBar;
    // 进度
    private ProssDialogHelper progressDialog;
    private View item_bank_select;
    private TextView textView_bank_username;
    private TextView textView_bank_name;
    private EditText editText_bank_cardnum;

    // 持有的银行卡信息-银行名称
    private String strBankName;
    // 持有的银行卡信息-用户保存的新的卡号
    private String strBankCardnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_wallet_bank);

        // Both helpers come from getInstance with this activity: the dialog covers the save
        // request and the bar covers the initial read.
        progressDialog = ProssDialogHelper.getInstance(this);
        progressBar = ProssBarHelper.getInstance(this);
        // 获取登录用户信息
        doctor = getCurUser();

        // 后退按钮
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 绑定界面控件
        item_bank_select = findViewById(R.id.item_bank_select);
        textView_bank_username = (TextView) findViewById(R.id.textView_bank_username);
        textView_bank_name = (TextView) findViewById(R.id.textView_bank_name);
        editText_bank_cardnum = (EditText) findViewById(R.id.editText_bank_cardnum);
        Button btn_save = (Button) findViewById(R.id.btn_save);

        // 事件触发
        item_bank_select.setOnClickListener(new itemClick());
        // Each of the two views gets its own itemClick instance, and the handler tells them apart
        // by view id, so any new clickable view also needs a case in its switch.
        btn_save.setOnClickListener(new itemClick());

        // 加载读取银行卡信息异步任务
        new AsyncTaskBandcardRead().execute("");
    }

    /**
     * 激活界面化绑定的银行卡信息
     */
    private void showBankcardInfo(Boolean isBind) {

        // 姓名：获取登录用户的真实姓名，并显示在界面上
        textView_bank_username.setText(doctor.getRealName());

        // 设置显示数据
        if (isBind) {
            // 开户银行、银行卡号
            // 设置默认的显示值
            textView_bank_name.setText(account.getBankId());
            // The bankId value is shown as the bank name, and the label text is later sent back as
            // bankId on save. This local shadows the strBankCardnum field, so showing the stored
            // number leaves the field untouched; the field is only filled when save is pressed.
            String strBankCardnum = account.getAccount();
            editText_bank_cardnum.setText(strBankCardnum);
            // Puts the cursor after the last character of the loaded number, e.g. index 16 for a
            // 16-digit card, so typing appends instead of inserting at the start.
            editText_bank_cardnum.setSelection(strBankCardnum.length());

            // 设置界面样式
            textView_bank_name.setTextColor(getResources().getColor(R.color.common_black));
        } else {
            // 设置显示初始值
            textView_bank_name.setText("请选择银行");
            // 设置界面样式
            textView_bank_name.setTextColor(getResources().getColor(R.color.common_gray_font));
        }
    }

    /**
     * 展示的界面化事件
     */
    private class itemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One Intent is built per click, but only the bank-select case uses it.
            Intent intent = new Intent();

            switch (v.getId()) {

                // 选择开户银行行
                case R.id.item_bank_select: {
                    // 跳转到开户银行选择
                    intent.setClass(getBaseContext(), UsercenterWalletBankSelectActivity.class);
                    // Started for a result under REQUEST_CODE_BANKCARD_SELECT so onActivityResult
                    // can route the returned bank name to the bank label.
                    UsercenterWalletBankActivity.this.startActivityForResult(intent, REQUEST_CODE_BANKCARD_SELECT);
                }
                break;
                case R.id.btn_save: {
                    // 保存银行信息

                    // 获取页面上的保存信息
                    strBankName = textView_bank_name.getText().toString();
                    // The check below rejects an empty bank name and the placeholder text set by
                    // showBankcardInfo while no bank is bound or chosen. It also rejects an empty
                    // card number and any number shorter than 8 or longer than 25 characters, e.g.
                    // 7 digits fails while 16 or 19 pass. Only the length is checked, not which
                    // characters were typed.
                    strBankCardnum = editText_bank_cardnum.getText().toString();

                    // 输入检测-银行名字不能为空且必须已选择，银行卡号不能为空
                    if (StringUtils.isEmpty(strBankName) || "请选择银行".equals(strBankName) || StringUtils.isEmpty(strBankCardnum) || (strBankCardnum.length() < 8) || (strBankCardnum.length() > 25)) {
                        // 提示用户输入的信息不合法
                        ToastHelper.showToast(UsercenterWalletBankActivity.this, "请填写正确的信息后进行保存！");
                    } else {
                        // 上传新的变更的银行卡数据
                        new AsyncTaskBandcardEdit().execute(strBankName, strBankCardnum);
                    }
                }
                break;
            }
        }
    }

    /**
     * 请求回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1代表RESULT_OK
        if (resultCode == RESULT_OK) {
            // 获取数据返回值
            String strUpdateValue = data.getExtras().getString("strUpdateResult");

            // requestCode=你发送这个回调请求的是时候传递的值
            switch (requestCode) {

                // 开户银行确认后回调
                case REQUEST_CODE_BANKCARD_SELECT:
                    // 设置开户银行界面-显示返回的数据内容
                    textView_bank_name.setText(strUpdateValue);
                    // Only the bank label changes; the card number field keeps whatever the user
                    // typed.
                    break;

                // Unknown request codes are ignored, and a cancelled picker never reaches this
                // switch because of the RESULT_OK check above.
                default:
                    break;
            }
        }
    }

    /**
     * 修改银行卡信息-异步接口
     */
    public class AsyncTaskBandcardEdit extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute, whether the save succeeds or fails.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String[] params) {
            // 参数
            Map<String, Object> data = new HashMap<String, Object>();
            // When the read task has not stored an account (nothing bound, a failed read, or a
            // read still running), the id is sent as an empty string; otherwise the existing
            // record's id goes with the update.
            if (account != null) {
                data.put("id", account.getId());
            } else {
                data.put("id", "");
            }
            data.put("ownerId", doctor.getId());
            data.put("accountOwner", doctor.getRealName());
            // params[0] is the bank label text and params[1] the card number, in the order the
            // save handler passed them to execute.
            data.put("bankId", params[0]);
            data.put("account", params[1]);
            data.put("backDeposit", "");
            // types is sent as the number 1 here, while the read task sends the string "1"; both
            // go into the same Object-valued map.
            data.put("types", 1);
            data.put("ownerType", 1);
            data.put("userid", doctor.getId());

            // 请求接口信息
            ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "account/update.json", data, doctor.getKeys(),
                    new ArrayList<String>() {
                        {
                            add("accountOwner");
                            add("bankId");
                        }
                    }, false);

            // Only the success flag of the response is used; any data it carries is dropped.
            return responseResult.getSuccess();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 保存完毕！
            if (result) {
                // 给用户做一个提示
                ToastHelper.showToast(UsercenterWalletBankActivity.this, "保存成功！");

                // 返回
                setResult(RESULT_OK);
                // The screen closes only on success; on failure the dialog is dismissed below and
                // the form stays filled so the user can press save again.
                finish();
            }

            // 隐藏-进度条
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 读取银行卡信息-异步接口
     */
    public class AsyncTaskBandcardRead extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // 显示进度条
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 参数
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("userid", doctor.getId());
            // Asks account/detail.json for this user's record with the same types value the update
            // sends.
            data.put("types", "1");

            // 请求数据
            ResponseResult<Account> responseResult = GalnotroHelper.requestSigle(Account.class, "account/detail.json", data, doctor.getKeys(), new ArrayList(),
                    true);

            // account is replaced only on success, so a failed read leaves it at its null initial
            // value and showBankcardInfo(false) shows the empty form with the placeholder.
            Boolean result = false;
            if (responseResult.getSuccess()) {
                // 获得数据
                account = responseResult.getData();
                // 给一个标识
                result = true;
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground, so the account stored there is already set
         * when the form is filled.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            // 将银行卡信息显示到页面
            showBankcardInfo(result);

            // 隐藏-进度条
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

    }
}
