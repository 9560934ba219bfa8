/*
 * Lists the doctor's pending new contacts and lets each one be added with its row button. onCreate
 * starts LoadDataTask, which fetches doctor/contacts/new.json into the adapter, and a matching
 * push event reloads the list. Tapping a row opens ContactsDetailActivity with the member's
 * details. A row's apply button runs ApplyTask, which posts that contact's id to
 * doctor/contacts/add.json and removes the row on success. The head's back button finishes the
 * activity.
 */
package cn.galnotro.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.OnClick;

import cn.galnotro.doctor.R;
import cn.galnotro.doctor.bean.Contacts;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.Member;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.enums.PushMessageMethod;
import cn.galnotro.doctor.enums.PushMessageType;
import cn.galnotro.doctor.event.ContactsListNewsReceiverEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.ListViewAdapter;
import cn.galnotro.doctor.util.LogHelper;
import cn.galnotro.doctor.util.ProssBarHelper;
import cn.galnotro.doctor.util.ProssDialogHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsListNewActivity extends BaseActivity {
    private ListView listView = null;
    private ListViewAdapterContacts adapter;
    private ProssBarHelper progressBar;
    private ProssDialogHelper progressDialog;
    private Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list_new);

        View itemEmpty = findViewById(R.id.item_empty);

        listView = (ListView) super.findViewById(R.id.lsvContactsNew);
        // This list has no header, so the ListView's own empty view is used and each position
        // equals its adapter index.
        listView.setEmptyView(itemEmpty);
        adapter = new ListViewAdapterContacts(getApplicationContext());
        listView.setAdapter(adapter);
        progressBar = ProssBarHelper.getInstance(this);
        progressDialog = ProssDialogHelper.getInstance(this);

        // LoadDataTask reads this doctor's id and keys in the background, so it is set before the
        // task starts.
        doctor = getCurUser();
        new LoadDataTask().execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                View consultItem = view.findViewById(R.id.consult_item_new);
                Contacts model = adapter.getData().get(position);
                Member member = model.getMember();
                // The extras match the main list: name, tel and member_id, plus a head URL only
                // when the member has an image, a gender label from getGender()==0, and an age
                // only when a birthday is set. A contact without a member sends no extras.
                Intent intent = new Intent();
                String head = null;
                if (member != null) {
                    intent.putExtra("name", member.getName());
                    intent.putExtra("tel", member.getMobile());
                    intent.putExtra("member_id", member.getId());
                    if (!TextUtils.isEmpty(member.getImg())) {
                        head = UIHelper.getInstance().getMemberHeadUrl(member.getId(), 40, 40);

                        intent.putExtra("head", head);
                    }

                    intent.putExtra("gender", member.getGender() == 0 ? "女" : "男");

                    if (member.getBirthday() != null) {
                        intent.putExtra("age", DateUtils.getAge(member.getBirthday()) + "岁");
                    }

                }

                intent.setClass(ContactsListNewActivity.this, ContactsDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Wired to R.id.head_back by the generated ContactsListNewActivity$$ViewBinder.
     */
    @OnClick(R.id.head_back)
    public void prevIntent(View view) {
        finish();
    }

    public void onEvent(ContactsListNewsReceiverEvent event) {
        LogHelper.v("list news refrash");
        // Only a CONTACTS_LIST_NEWS event with method REFRASH reloads the list; any other event is
        // ignored.
        if (event != null && event.getData().getActionType() == PushMessageType.CONTACTS_LIST_NEWS.value() && event.getData().getMethods() == PushMessageMethod.REFRASH.value()) {
            new LoadDataTask().execute();
        }
    }

    private final class ViewHolder {
        TextView name = null;
        TextView remark = null;
        ImageView img = null;
        Button apply = null;
    }

    /**
     * Binds each pending contact to a row with name, ask text, avatar and an apply button.
     */
    public class ListViewAdapterContacts extends ListViewAdapter<Contacts> {
        public ListViewAdapterContacts(Context context) {
            super(context);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Declared final so the apply listener below captures this row's contact.
            final Contacts contacts = data.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_contacts_new, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.contacts_item_new_name);
                holder.remark = (TextView) convertView
                        .findViewById(R.id.contacts_item_new_ask);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.contacts_item_new_head);
                holder.apply = (Button) convertView
                        .findViewById(R.id.contacts_item_new_apply);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String head = null;
            String name = "-";
            String img = "";
            // The ask text is shown even when the contact has no member. Only name and avatar
            // depend on the member.
            String remark = contacts.getAsk();
            Member member = contacts.getMember();
            // The tag and image are cleared first so a recycled row never shows the previous
            // contact's avatar.
            holder.img.setTag(null);
            holder.img.setImageDrawable(null);
            if (member != null) {
                img = member.getImg();
                name = member.getName();
                if (!TextUtils.isEmpty(img)) {

                    head = UIHelper.getInstance().getMemberHeadUrl(member.getId(), 40, 40);
                    holder.img.setTag(head);
                    AsyncImageLoader.getInstance().loadImage(holder.img, head);
                }
            } else {
                LogHelper.v(contacts.getId());
            }

            holder.name.setText(name);
            holder.remark.setText(remark);
            // Set on every bind so a recycled row's button acts on the contact it now shows.
            holder.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ApplyTask(contacts).execute(contacts.getId());
                }
            });
            return convertView;
        }
    }

    /**
     * Fetches the pending contacts for the doctor. items stays null when the request fails, and
     * onPostExecute touches the adapter only on success.
     */
    private class LoadDataTask extends AsyncTask<Object, Void, Boolean> {
        private ArrayList<Contacts> items;

        @Override
        protected void onPreExecute() {
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("doctorId", doctor.getId());
            data.put("userid", doctor.getId());
            ResponseResult<List<Contacts>> responseResult = GalnotroHelper.requestList(Contacts.class, "doctor/contacts/new.json", data, doctor.getKeys(), new ArrayList(), true);
            if (responseResult.getSuccess()) {
                List<Contacts> list = responseResult.getData();
                items = new ArrayList<Contacts>();
                for (int i = 0; i < list.size(); i++) {
                    items.add(list.get(i));
                }
            }
            return responseResult.getSuccess();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            if (result) {
                adapter.setData(items);
                //通知绑定数据发生变化，界面数据刷新
                adapter.notifyDataSetChanged();
            } else {
                ToastHelper.showToast(getApplicationContext(), "获取数据失败");
            }
        }

    }

    /**
     * Sends an add request for one contact id; the contact given at construction is the row
     * removed on success.
     */
    private class ApplyTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * The row object removed from the adapter on success. The id actually sent comes from
         * execute's argument, which getView passes as contacts.getId().
         */
        private Contacts contacts;

        public ApplyTask(Contacts contacts) {
            this.contacts = contacts;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("contactsId", params[0]);
            // Only the success flag is used. On failure the dialog is dismissed and nothing else
            // happens.
            ResponseResult<String> responseResult = GalnotroHelper.requestSigle(String.class, "doctor/contacts/add.json", data, doctor.getKeys(), new ArrayList(), false);
            return responseResult.getSuccess();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // Removes the row of that contact, then refreshes so the list drops it.
                adapter.getData().remove(contacts);
                adapter.notifyDataSetChanged();
                ToastHelper.showToast(getApplicationContext(), "添加新患者成功！");
            }
        }

    }
}
