/*
 * Lists banks for the user to choose from and hands the tapped bank's name back to the activity
 * that started it. On start, a background task requests the BANK dictionary, copies the entries,
 * sorts them with a Chinese-locale collator and gives them to the adapter on the main thread. A
 * tap reads the name at that position from the adapter's data and finishes with RESULT_OK, putting
 * the name under the "strUpdateResult" extra, the key the bank card screen reads.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.bean.SysDict;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 钱包-选择-开户银行
 */
public class UsercenterWalletBankSelectActivity extends BaseActivity {

    // 当前用户
    private Doctor doctor;

    //进度条
    private ProssBarHelper progressBar;

    private ListView listViewBank = null;
    private ListViewAdapterBank adapterBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_wallet_bank_select);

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

        // 设置列表
        listViewBank = (ListView) findViewById(R.id.listView_bank);
        adapterBank = new ListViewAdapterBank(this);
        // The adapter starts with no data; rows appear only after the task's onPostExecute sets
        // the list.
        listViewBank.setAdapter(adapterBank);

        // 加载数据异步任务
        new AsyncTaskBank().execute("");


        // 列表item的点击事件
        listViewBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取点击的对象
                String strBankName = adapterBank.getData().get(position).getDictName();

                // 返回给调用的页面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("strUpdateResult", strBankName);
                intent.putExtras(bundle);

                // 设置返回状态-值为：RESULT_OK
                setResult(RESULT_OK, intent);
                // 结束当前
                finish();
            }
        });
    }

    /**
     * 中文排序
     */
    private class ChinsesCharComp implements Comparator {
        /**
         * Returns the reverse of the collator's order. When the collator puts name1 first it
         * returns 1, so name1 sorts after name2 and the list ends up in descending order; equal
         * names return 0.
         */
        public int compare(Object obj1, Object obj2) {
            SysDict sysDict1 = (SysDict) obj1;
            SysDict sysDict2 = (SysDict) obj2;
            // A Collator for Locale.CHINA is fetched on every comparison, and compare may run
            // twice per call.
            Collator myCollator = Collator.getInstance(Locale.CHINA);
            if (myCollator.compare(sysDict1.getDictName(), sysDict2.getDictName()) < 0)
                return 1;
            else if (myCollator.compare(sysDict1.getDictName(), sysDict2.getDictName()) > 0)
                return -1;
            else
                return 0;
        }
    }

    /**
     * 银行列表--适配器
     */
    public class ListViewAdapterBank extends ListViewAdapter<SysDict> {

        public ListViewAdapterBank(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolderBank = null;
            // data is the list held by ListViewAdapter and replaced through setData.
            SysDict sysDict = data.get(position);

            if (convertView == null) {
                viewHolderBank = new ViewHolder();
                // Rows are inflated only when no recycled view is offered; a recycled view carries
                // its ViewHolder in the tag, which saves the findViewById lookup.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, null);

                viewHolderBank.textViewBank = (TextView) convertView.findViewById(R.id.textView_bank);
                convertView.setTag(viewHolderBank);
            } else {
                viewHolderBank = (ViewHolder) convertView.getTag();
            }

            // 设置银行名称
            viewHolderBank.textViewBank.setText(sysDict.getDictName());

            return convertView;
        }

    }

    /**
     * 列表视图条目-容器
     */
    private final class ViewHolder {
        //选择银行名称
        TextView textViewBank = null;
    }

    /**
     * 开户银行-异步接口
     */
    public class AsyncTaskBank extends AsyncTask<String, Integer, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null unless the request
         * succeeds.
         */
        private ArrayList<SysDict> items;

        @Override
        protected void onPreExecute() {
            // 显示进度条
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 参数
            Map<String, Object> data = new HashMap<String, Object>();
            // The request goes to dict/list.json with dictCode BANK and the current user's id.
            data.put("dictCode", "BANK");
            data.put("userid", doctor.getId());

            // 请求数据
            ResponseResult<List<SysDict>> responseResult = GalnotroHelper.requestList(SysDict.class, "dict/list.json", data, doctor.getKeys(),
                    new ArrayList<String>(), true);

            Boolean result = false;
            if (responseResult.getSuccess()) {

                // 获得银行列表数据
                List<SysDict> list = responseResult.getData();

                // 数组转换
                ArrayList<SysDict> banks = new ArrayList<SysDict>();
                // Copies the returned list into a new ArrayList, so the sort below works on this
                // copy.
                for (int i = 0; i < list.size(); i++) {
                    banks.add(list.get(i));
                }

                // 中文排序
                Collections.sort(banks, new ChinsesCharComp());

                // 设置数据，绑定刷新
                items = banks;

                // 给一个数据
                result = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //刷新数据
            if (result == true) {
                // A failed request leaves the adapter's data as it was (empty on first load),
                // while the progress bar below is dismissed either way.
                adapterBank.setData(items);
                adapterBank.notifyDataSetChanged();
            }
            // 隐藏-进度条
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
}
