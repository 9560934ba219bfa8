/*
 * Shows the doctor's money movements as a list, each row with its remark, time and signed amount.
 * On start, a background task requests orderPay/moneylist.json once and copies the returned
 * records into a new list. On success it gives them to the adapter on the main thread, and a
 * separate empty view is shown while the adapter has no rows. Rows whose payer is "D" show red
 * negative amounts and all others green positive ones.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.MoneyChange;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.StringHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包-支出明细
 */
public class UsercenterWalletPayment extends BaseActivity {

    // 当前用户
    private Doctor doctor;

    //进度条
    private ProssBarHelper progressBar;

    private ListView listViewPayment = null;
    private ListViewAdapterPayment adapterPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_wallet_payment);

        progressBar = ProssBarHelper.getInstance(this);

        // 获取登录用户信息
        doctor = getCurUser();

        // 后退按钮
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the caller on every back-button exit, whether or not the
                // list loaded.
                UsercenterWalletPayment.this.setResult(RESULT_OK);
                finish();
            }
        });

        // 列表
        listViewPayment = (ListView) findViewById(R.id.listView_payment);
        //空数据处理
        View itemEmpty = findViewById(R.id.item_empty);
        adapterPayment = new ListViewAdapterPayment(this);
        // The ListView shows item_empty whenever the adapter has no items, which covers both the
        // wait before loading and an empty result.
        listViewPayment.setEmptyView(itemEmpty);
        listViewPayment.setAdapter(adapterPayment);
        // A transparent selector means a tapped row shows no highlight; no item click listener is
        // set on this list.
        listViewPayment.setSelector(android.R.color.transparent);

        new AsyncTaskPayment().execute("");
    }

    /**
     * 列表视图条目-容器
     */
    private final class ViewHolder {
        //支出项描述
        TextView textViewPaymentDescribe = null;
        //支出时间
        TextView textViewPaymentTime = null;
        //支出数额
        TextView textViewPaymentAmount = null;
    }

    /**
     * 支出明细适配器
     */
    public class ListViewAdapterPayment extends ListViewAdapter<MoneyChange> {

        public ListViewAdapterPayment(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolderPayment = null;
            // data is the list held by ListViewAdapter and replaced through setData in
            // onPostExecute.
            MoneyChange moneyChange = data.get(position);

            if (convertView == null) {
                viewHolderPayment = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_payment, null);

                viewHolderPayment.textViewPaymentDescribe = (TextView) convertView.findViewById(R.id.textView_payment_describe);
                viewHolderPayment.textViewPaymentTime = (TextView) convertView.findViewById(R.id.textView_payment_time);
                viewHolderPayment.textViewPaymentAmount = (TextView) convertView.findViewById(R.id.textView_payment_amount);

                convertView.setTag(viewHolderPayment);

            } else {
                viewHolderPayment = (ViewHolder) convertView.getTag();
            }

            // 设置支出明细信息
            viewHolderPayment.textViewPaymentDescribe.setText(moneyChange.getRemark());
            // Creation time is formatted by DateUtils with the pattern yyyy-MM-dd HH:mm, so a
            // record made at five past nine in the morning shows 09:05.
            viewHolderPayment.textViewPaymentTime.setText(DateUtils.getFormatDate(moneyChange.getCreateTime(), "yyyy-MM-dd HH:mm"));

            //若为支出
            if ("D".equals(moneyChange.getPayer())) {
                // The amount goes through intValue before StringHelper.getStrAmountYuan, so only
                // its integer part is formatted. The sign is prefixed here as text, e.g. payer "D"
                // gives "-" followed by the formatted value.
                viewHolderPayment.textViewPaymentAmount.setText("-" + StringHelper.getStrAmountYuan(moneyChange.getAmount().intValue()));
                viewHolderPayment.textViewPaymentAmount.setTextColor(getResources().getColor(R.color.common_red));
            }
            //若为收入
            else {
                // Any payer other than "D", including null, lands here; calling equals on the
                // literal keeps a null payer from throwing.
                viewHolderPayment.textViewPaymentAmount.setText("+" + StringHelper.getStrAmountYuan(moneyChange.getAmount().intValue()));
                viewHolderPayment.textViewPaymentAmount.setTextColor(getResources().getColor(R.color.common_green));
            }

            return convertView;
        }

    }

    /**
     * 支出明细-异步接口
     */
    public class AsyncTaskPayment extends AsyncTask<String, Integer, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute; it stays null unless the request
         * succeeds.
         */
        private List<MoneyChange> items;

        @Override
        protected void onPreExecute() {
            // 显示进度条
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Map<String, Object> data = new HashMap<String, Object>();
            // 参数
            data.put("owner", "D");
            //起始支出日期
            data.put("begin", "");
            //结束支出日期
            data.put("end", "");
            // Sent with owner "D", empty begin and end, start 0 and size 1000 in one call; no
            // later call fetches further records.
            data.put("start", "0");
            data.put("size", "1000");
            data.put("userid", doctor.getId());

            // 请求数据
            ResponseResult<List<MoneyChange>> responseResult = GalnotroHelper.requestList(MoneyChange.class, "orderPay/moneylist.json", data, doctor.getKeys(),
                    new ArrayList<String>(), true);

            Boolean result = false;
            if (responseResult.getSuccess()) {
                // 获得支出明细列表
                List<MoneyChange> list = responseResult.getData();
                //数组转换
                List<MoneyChange> moneyChanges = new ArrayList<MoneyChange>();
                // A null or empty data list still counts as success, so the adapter receives an
                // empty list and the empty view shows.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        moneyChanges.add(list.get(i));
                    }
                }

                // 设置数据，绑定刷新
                items = moneyChanges;

                // 给一个数据
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // 从后台获得数据
            if (result == true) {
                //进行列表刷新
                adapterPayment.setData(items);
                // On failure the adapter keeps its previous data and the empty view stays; the
                // progress bar is dismissed in both cases.
                adapterPayment.notifyDataSetChanged();
            }

            // 隐藏-进度条
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
}
