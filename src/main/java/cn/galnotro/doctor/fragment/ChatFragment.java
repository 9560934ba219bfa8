/*
 * Shows one online-order chat for a doctor: it loads the conversation's history from the server in
 * pages, lists it in a RecyclerView, and sends text and picture messages as log entries. Nothing
 * can be pulled or sent until setConversation has stored the conversation, order and doctor, so it
 * must run after onCreateView. EventBus delivers the input bar's text and file events and incoming
 * chat messages to the onEvent handlers. Every send goes through SendTask, which shows the message
 * as sending first and then marks it sent or failed. Pictures are chosen or shot, cached as a
 * thumbnail, logged, and uploaded to OSS only after the server accepts the log entry.
 */
package cn.galnotro.doctor.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galnotro.doctor.ChatInputBottomBar;
import cn.galnotro.doctor.NotificationUtils;
import cn.galnotro.doctor.R;
import cn.galnotro.doctor.adapter.MultipleItemAdapter;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.bean.OrderOnline;
import cn.galnotro.doctor.bean.ResponseResult;
import cn.galnotro.doctor.bean.chat.Lcfile;
import cn.galnotro.doctor.bean.chat.Message;
import cn.galnotro.doctor.bean.chat.PullMessage;
import cn.galnotro.doctor.enums.ChatMessageType;
import cn.galnotro.doctor.event.BaseAsyncEvent;
import cn.galnotro.doctor.event.ChatMessageEvent;
import cn.galnotro.doctor.event.InputBottomBarFileEvent;
import cn.galnotro.doctor.event.InputBottomBarTextEvent;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.DateUtils;
import cn.galnotro.doctor.util.LogHelper;
import cn.galnotro.doctor.util.OSSHelper;
import cn.galnotro.doctor.util.ToastHelper;
import cn.galnotro.doctor.util.UIHelper;
import cn.galnotro.doctor.util.GalnotroHelper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Camera output target, kept so onActivityResult can read the photo the camera wrote.
     */
    protected File file;
    /**
     * Remote name of the picture being sent. It is set when a file event arrives and prefixed with
     * the order id when the picker returns.
     */
    private String fileName;
    protected ChatInputBottomBar inputBottomBar;

    protected Doctor doctor;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Upper timestamp bound for the next history pull; null asks for the newest page.
     */
    protected String maxTs;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected MultipleItemAdapter itemAdapter;
    protected OrderOnline orderOnline;
    protected AVIMConversation imConversation;
    protected Context context;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv_chat);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_chat_srl_pullrefresh);
        // Pull-to-refresh stays off until setConversation supplies the order and doctor that
        // pullLogs needs.
        refreshLayout.setEnabled(false);
        inputBottomBar = (ChatInputBottomBar) view.findViewById(R.id.fragment_chat_inputbottombar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        context=view.getContext();
        itemAdapter=new MultipleItemAdapter();
        recyclerView.setAdapter(itemAdapter);

        // Registration is paired with the unregister in onDestroyView; the onEvent methods receive
        // events only while registered.
        EventBus.getDefault().register(this);
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The first adapter message is the pagination point. An empty list has none, so
                // the pull loads the newest page.
                PullMessage message = itemAdapter.getFirstMessage();
                maxTs = message == null ? null : String.valueOf(message.getTimestamp());
                pullLogs();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The conversation id is registered with NotificationUtils only while the fragment is
        // resumed and removed again in onPause. Before setConversation there is no id to register.
        if(imConversation!=null){
            NotificationUtils.addTag(imConversation.getConversationId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(imConversation!=null){
            NotificationUtils.removeTag(imConversation.getConversationId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs the views and adapter from onCreateView, so calling it earlier throws on the null
     * refreshLayout.
     */
    public void setConversation(AVIMConversation conversation, OrderOnline orderOnline, Doctor doctor) {
        this.doctor = doctor;
        this.orderOnline = orderOnline;
        this.imConversation = conversation;
        refreshLayout.setEnabled(true);

        // Text events are matched against this tag, so only input meant for this conversation is
        // sent.
        inputBottomBar.setTag(imConversation.getConversationId());
        pullLogs();
        // Registers the id right away, since onResume may have run before the conversation was
        // known.
        NotificationUtils.addTag(conversation.getConversationId());
        itemAdapter.setMember(orderOnline.getMember());
    }


    /**
     * Hides the input bar, so no text or file events come from it.
     */
    public void hideInput(){
        inputBottomBar.setVisibility(View.GONE);
    }

    /**
     * EventBus handler for typed text. Events with no conversation, no event, empty content or
     * another conversation's tag are dropped.
     */
    public void onEvent(InputBottomBarTextEvent textEvent) {
        if(imConversation==null)return ;
        if(textEvent==null)return ;
        if(TextUtils.isEmpty(textEvent.sendContent))return ;
        if(imConversation.getConversationId().equals(textEvent.tag)){
            sendMsg(ChatMessageType.TEXT.value(),textEvent.sendContent,null,null);
        }
    }

    /**
     * EventBus handler for the attach actions. A fresh file name is chosen for each request,
     * before the picker or camera opens.
     */
    public void onEvent(InputBottomBarFileEvent fileEvent) {
        if(imConversation==null)return ;
        if(fileEvent==null)return ;
        this.fileName= UIHelper.getInstance().getPhotoFileName();
        if(fileEvent.eventAction==ChatInputBottomBar.ACTION_GALLERY){
            //图片
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }if(fileEvent.eventAction==ChatInputBottomBar.ACTION_CAMERA){
            // Without mounted external storage the camera is not started and the request is
            // dropped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory(), fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
            }
        }

    }

    /**
     * Adds a live message only if it belongs to this conversation, then scrolls to it and clears
     * the unread count.
     */
    public void onEvent(ChatMessageEvent event) {
        if(imConversation==null)return ;
        if(event.getMessage()==null)return ;
        if (imConversation.getConversationId().equals(event.getMessage().getConv_id())) {
            itemAdapter.addMessage(event.getMessage());
            itemAdapter.notifyDataSetChanged();
            scrollToBottom();
            cleanUnRead();
        }
    }

    private void scrollToBottom() {
        // Only called right after a message was added, so the item count is at least 1 and the
        // position is never negative.
        layoutManager.scrollToPositionWithOffset(itemAdapter.getItemCount() - 1, 0);
    }

    /**
     * Returns true when there is no exception. Otherwise it prints the stack trace, shows its
     * message as a toast and returns false.
     */
    protected boolean filterException(Exception e) {
        if (e != null) {
            e.printStackTrace();
            ToastHelper.showToast(getActivity(), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Uses orderOnline and doctor, so it may only run after setConversation.
     */
    private void pullLogs() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("convId", orderOnline.getConvId());
        // The page size: each pull asks for at most 8 messages.
        data.put("limit", 8);
        // An empty max_ts loads the newest page. Pull-to-refresh sets maxTs to the oldest shown
        // message's timestamp, so each refresh asks for up to 8 messages older than that.
        data.put("max_ts", maxTs == null ? "" : maxTs);
        data.put("userid", doctor.getId());

        new AsyncTask<Object, Void, List<PullMessage>>() {
            @Override
            protected List<PullMessage> doInBackground(Object[] params) {
                Map<String, Object> data = (HashMap<String, Object>) params[0];
                // Runs on a background thread; the result list may be null, which onPostExecute
                // skips.
                ResponseResult<List<PullMessage>> responseResult = GalnotroHelper.requestList(PullMessage.class, "chat/online/logs/getByPoint.json", data, doctor.getKeys(), new ArrayList(), true);
                return responseResult.getData();
            }
            @Override
            protected void onPostExecute(List<PullMessage> data) {
                // Stops the refresh spinner whether or not data came back.
                refreshLayout.setRefreshing(false);
                if (data != null) {
                    Collections.sort(data, new Comparator<PullMessage>() {
                        @Override
                        public int compare(PullMessage lhs, PullMessage rhs) {
                            // Orders by the timestamp's decimal text, ascending. For timestamps
                            // with the same number of digits this is numeric order, so
                            // 1700000000001 sorts before 1700000000002.
                            return String.valueOf(lhs.getTimestamp()).compareTo(String.valueOf(rhs.getTimestamp()));
                        }
                    });
                    itemAdapter.addMessageList(data);
                    itemAdapter.notifyDataSetChanged();
                    // Scrolls to adapter position size minus 1; a page of 8 messages gives
                    // position 7.
                    layoutManager.scrollToPositionWithOffset(data.size() - 1, 0);
                    // Marks the conversation read on the server after each loaded page.
                    cleanUnRead();
                }
            }
        }.execute(data);
    }


    /**
     * 我的消息
     */
    private void sendMsg(int lctype, String content, String localFile,BaseAsyncEvent<Boolean> asyncEvent) {
        // The random message id lets the local copy be told apart from others while it is pending.
        String messageId = UIHelper.getInstance().getUUID();
        PullMessage pullMessage = new PullMessage();
        pullMessage.setTimestamp(DateUtils.getTimestamp());
        pullMessage.setConv_id(orderOnline.getConvId());
        pullMessage.setFrom(doctor.getId());
        pullMessage.setMsg_id(messageId);
        Message message = new Message();
        message.set_lctype(lctype);
        // Text messages carry their body as text. Every other type carries a Lcfile built from the
        // content and the local path.
        if(lctype!=ChatMessageType.TEXT.value()){
            message.set_lcfile(new Lcfile(content,true,localFile));
        }else{
            message.set_lctext(content);
        }
        pullMessage.setData(message);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("onlineId", orderOnline.getId());
        // 服务端类型为消息类型取反
        data.put("types", lctype * -1);
        data.put("owners", 1);
        try {
            // The content is URL-encoded as UTF-8, so "a b" is sent as "a+b". If encoding fails,
            // the contents key is left out.
            data.put("contents", URLEncoder.encode(content,"UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }
        data.put("userid", doctor.getId());

        new SendTask(pullMessage, asyncEvent).execute(data);

    }

    /**
     * Sends one message log entry and updates the message's local status. Its onPreExecute and
     * onPostExecute run on the UI thread around the background request.
     */
    private class SendTask extends AsyncTask<Object, Void, ResponseResult<Map>> {
        private  PullMessage pullMessage;
        private BaseAsyncEvent<Boolean> asyncEvent;

        public SendTask( PullMessage pullMessage,BaseAsyncEvent<Boolean> asyncEvent){
            this.pullMessage=pullMessage;
            this.asyncEvent=asyncEvent;
        }

        @Override
        protected void onPreExecute() {
            if(asyncEvent!=null){
                asyncEvent.onPreExecute();
            }
            // The message is shown as sending before the request starts, so it is visible at once.
            pullMessage.setMessageStatus(com.avos.avoscloud.im.v2
                            .AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending.getStatusCode());
            itemAdapter.addMessage(pullMessage);
            itemAdapter.notifyDataSetChanged();
            scrollToBottom();
        }

        @Override
        protected ResponseResult<Map> doInBackground(Object[] params) {
            Map<String, Object> data = (HashMap<String, Object>) params[0];
            // Posts the log entry; the response map is expected to hold an integer status.
            return GalnotroHelper.requestSigle(Map.class, "chat/online/logs/add.json", data, doctor.getKeys(), new ArrayList(), false);
        }

        @Override
        protected void onPostExecute(ResponseResult<Map> result) {
            boolean isSuccess = true;
            boolean shouldExit=false;
            int status=-2;
            if (result.getData() == null) {
            } else {
                if (result.getData().get("status") == null) {

                } else if (result.getData().get("status").toString().equals("1")) {
                    //success!
                }
            }
            // A failed request, missing data or any status other than 1 counts as a failure; only
            // status -1 also closes the screen.
            if (!result.getSuccess()) {
                isSuccess = false;
            } else if (result.getData() == null) {
                isSuccess = false;
            } else {
                // The cast needs the status value to be an Integer; another numeric type would
                // throw ClassCastException here.
                status=(Integer) result.getData().get("status");
                //1 发送成功 -1 订单已被结束
                if (status==1) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                    shouldExit=status==-1;
                }
            }
            // The caller's callback runs before the message status is updated; for pictures it
            // starts the upload.
            if(asyncEvent!=null){
                asyncEvent.onPostExecute(isSuccess);
            }
            if (isSuccess) {
                pullMessage.setMessageStatus(com.avos.avoscloud.im.v2.AVIMMessage.
                        AVIMMessageStatus.AVIMMessageStatusSent.getStatusCode());
            } else {
                if(shouldExit){
                    ToastHelper.showToast(getActivity(), "订单已被用户结束");
                    // When the order has ended, the activity is closed and the message keeps its
                    // sending status.
                    getActivity().finish();
                }else{
                    pullMessage.setMessageStatus(com.avos.avoscloud.im.v2.AVIMMessage.
                            AVIMMessageStatus.AVIMMessageStatusFailed.getStatusCode());
                }
            }
            // The same message object is handed back so the adapter shows its new status.
            itemAdapter.putMessage(pullMessage);
            itemAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Prepares and sends a picture taken from localPath. It writes a thumbnail to the disk cache
     * under the thumbnail URL, sends the message, and uploads the full file once the server
     * accepts it.
     */
    private void prossFileCallback(String localPath){
        // The upload reads this copy, since the field changes with the next picture.
        final String fileName=this.fileName;
        // The remote path is the OSS base path plus the order-prefixed name; the thumbnail URL is
        // built from it at size 100.
        String resPath=UIHelper.getInstance().getOssPath()+fileName;
        String minPath=UIHelper.getInstance().getChatMinUrl(resPath,100);
        // The cached thumbnail is scaled to one fifth of the screen width. If it cannot be
        // written, nothing is sent.
        boolean success=AsyncImageLoader.getInstance()
                .putBitMapToDisk(minPath,localPath
                        ,UIHelper.getInstance().getScreenWidth()/5, 0, 200,false,null);
        if(success){
           // An image message. The content is the remote file name, and the local path is
           // kept with the message for display.
           sendMsg(ChatMessageType.PICTURE.value(), this.fileName, localPath,new BaseAsyncEvent<Boolean>(){
               @Override
               public void onPreExecute() {
                   ;
               }
               @Override
               public void onPostExecute(Boolean success) {
                   // Upload happens only after the server accepted the log entry, so a rejected
                   // send never stores a file.
                   if(success){
                       OSSHelper.getInstance().setObjectMetadata("image/jpeg");
                       // The object key is the prefixed file name; upload results are only logged
                       // and do not change the message status.
                       OSSHelper.getInstance()
                               .asyncPutObjectFromLocalFile("test-chat"
                                       , fileName,localPath
                                       , new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                                   @Override
                                   public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                       LogHelper.v("oss success");
                                   }

                                   @Override
                                   public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                       LogHelper.v("oss error");
                                   }
                               });
                   }
               }
           });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the result code is checked, so with order id 42 a chosen name N becomes 42/N
        // even when the user cancels.
        this.fileName =orderOnline.getId()+"/"+fileName;
        if (resultCode == getActivity().RESULT_OK) {
            Uri uri=null;
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // The camera wrote to the file set in onEvent, so its path is used directly.
                    prossFileCallback(file.getPath());
                    break;
                case PHOTO_REQUEST_GALLERY:
                    uri = data.getData();
                    // Resolves the picked URI to a file path through the MediaStore DATA column;
                    // an empty cursor sends nothing.
                    Cursor cursor = context.getContentResolver().query(uri,
                            new String[] { MediaStore.Images.Media.DATA },
                            null, null, null);
                    if (cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        prossFileCallback(cursor.getString(column_index));
                    }
                    // The cursor is closed on both branches once the path has been read.
                    cursor.close();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 清除未读消息
     */
    private void cleanUnRead(){
        // Resets the unread count for this order on the server. The result is not read, and the
        // task takes no parameters because it builds its own request map.
        AsyncTask<Object, Void, ResponseResult<String>> task = new AsyncTask<Object, Void, ResponseResult<String>>() {
            @Override
            protected ResponseResult<String> doInBackground(Object[] params) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("onlineId", orderOnline.getId());
                data.put("owners", 1);
                data.put("userid", doctor.getId());
                return GalnotroHelper.requestSigle(String.class, "chat/online/cleanUnRead.json", data, doctor.getKeys(), null, null, false);
            }
        };
        task.execute();
    }
}
