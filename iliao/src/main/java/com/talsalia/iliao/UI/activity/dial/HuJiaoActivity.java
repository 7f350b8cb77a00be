/*
 * Call-record screen: on creation an AsyncTask reads the phone and uid from preferences and
 * fetches up to 100 records from the call log service off the main thread. It then parses the
 * reply on the main thread. Records go to mUIHandler as message 1, which appends them to lists and
 * creates or refreshes the adapter. Message 2, sent after every parsed reply, ends the list's
 * loading state. Each known result code gets a toast, and a reply that fails to parse shows
 * nothing.
 */
package com.talsalia.iliao.UI.activity.dial;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.iliao.R;
import com.talsalia.iliao.UI.widget.LoadListView;
import com.talsalia.iliao.adapter.HuJiAdapter;
import com.talsalia.iliao.base.BaseActivity;
import com.talsalia.iliao.bean.HuJiaobean;
import com.talsalia.iliao.tools.HttpUtils;
import com.talsalia.iliao.tools.SPUtils;
import com.talsalia.iliao.tools.TUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuJiaoActivity extends BaseActivity implements View.OnClickListener,LoadListView.ILoadListener {
    private ImageView mIvTitleLeft;
    private LoadListView listview;
    private SharedPreferences myShared;
    private SharedPreferences.Editor editor;
    /**
     * Stays null until the first batch of records arrives, when showListView creates it.
     */
    HuJiAdapter adapter;
    /**
     * Passed to the task as its first parameter; the request itself always starts at offset 0.
     */
    int Position=1;
   /**
    * Every batch received is appended here, and the whole list is given to the adapter.
    */
   ArrayList<HuJiaobean> lists =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hujiao);
        initView();



    }


    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的话单");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);
        listview= (LoadListView) findViewById(R.id.list_view);
        // Starts the query as soon as the screen is created; every run needs a new task, because
        // an AsyncTask instance executes only once.
        new HttpTask().execute(Position+"");
    }
    private void showListView(List<HuJiaobean> list) {
        // The first batch creates the adapter and registers this screen for end-of-list loading;
        // later batches refresh the same adapter with the full list.
        if(adapter==null){
            //绑定监听器（监听器功能是用于监听滑到ListView底部的时候）
            listview.setInterface(this);
            adapter=new HuJiAdapter(this,list);
            listview.setAdapter(adapter);
        }else {
            adapter.onDataChange(list);
        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    private Handler mUIHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries the records in obj; an obj that is not a List fails the
                    // cast and is caught and logged.
                    if(msg.obj!=null){
                        try {
                            List<HuJiaobean> list = (List<HuJiaobean>) msg.obj;
                            if(list != null)
                            {
                                // Appending rather than replacing keeps earlier batches visible.
                                lists.addAll(list);

                                showListView(lists);
                               listview.loadComplete();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    try {
                        // Ends the loading state whatever the result code was.
                        listview.loadComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;


            }
        }
    };
    class HttpTask extends AsyncTask<String, String,String>{

        @Override
        protected String doInBackground(String... params) {
            HttpUtils http=new HttpUtils();
            // Runs on a background thread; phone and uid default to empty strings when absent.
            String phone=(String)SPUtils.get(HuJiaoActivity.this,"user_phone","");
            String uid = (String) SPUtils.get(HuJiaoActivity.this,"user_uid","");
            String lines="100";
            String []keys={"phone","uid","start","lines"};
            String [] values={phone,uid,"0",lines};
            // Always asks for offset 0 and 100 lines, whatever page was passed in.
            String re=http.getJson("http://m.dialer.example:8899/mobile_calllog",keys,values,1);
            return re;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("呼叫记录",result);
            try {
                JSONObject jo = new JSONObject(result);
                // optInt gives 0 when result is missing or not a number, so such a reply is
                // treated as success.
                int code = jo.optInt("result");
                switch (code){
                    case 0:
                        // A missing or non-array data gives null, which skips the list but still
                        // toasts 查询成功!.
                        JSONArray data = jo.optJSONArray("data");
                        if (null != data && !"".equals(data)){
                            List<HuJiaobean> list = new ArrayList<HuJiaobean>();
                            for(int i=0;i<data.length();i++)
                            {
                                // Each record must have all six fields; a missing one throws
                                // JSONException, which skips the toast and message 2 below.
                                String billing_time=  data.getJSONObject(i).getString("billing_time");
                                String end_time=  data.getJSONObject(i).getString("end_time");
                                String field_fee=  data.getJSONObject(i).getString("field_fee");
                                String field_rate=  data.getJSONObject(i).getString("field_rate");
                                String raw_to_number=  data.getJSONObject(i).getString("raw_to_number");
                                String start_time=  data.getJSONObject(i).getString("start_time");
                                HuJiaobean bean=new HuJiaobean(billing_time,end_time,field_fee,field_rate,raw_to_number,start_time);
                                list.add(bean);
                            }
                            List<HuJiaobean> lists = new ArrayList<HuJiaobean>();
                            for (HuJiaobean huJiaobean : list) {
                                if (huJiaobean.raw_to_number.contains("669")){
                                    lists.add(huJiaobean);
                                }
                            }
                            // Sent to the main-thread handler as message 1 with every parsed
                            // record, so mUIHandler appends them to the screen's list.
                            Message msgs=mUIHandler.obtainMessage(1);
                            msgs.obj=list;
                            msgs.sendToTarget();
                        }
                       TUtils.showToast(HuJiaoActivity.this,"查询成功!");
                        break;
                    case -1:
                        TUtils.showToast(HuJiaoActivity.this,"参数错误!");
                        break;
                    case -2:
                        TUtils.showToast(HuJiaoActivity.this,"帐户无效!");
                        break;
                    case -3:
                        TUtils.showToast(HuJiaoActivity.this,"手机号与uid不匹配!");
                        break;
                    case -4:
                        TUtils.showToast(HuJiaoActivity.this,"无效查询!");
                        break;
                }
                // Sent for every parsed reply, including codes that get no toast, so the list
                // always leaves its loading state.
                mUIHandler.obtainMessage(2).sendToTarget();
            } catch (JSONException e) {
                // A reply that is not JSON ends here, with no toast and no message 2.
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onLoad() {

    }
}
