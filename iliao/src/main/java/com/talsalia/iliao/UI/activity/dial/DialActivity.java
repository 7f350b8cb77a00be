/*
 * Call screen: on creation it reads the number from the intent, looks up a contact name, and hands
 * the number to PresenterDial, which reports the server's answer back through setData. A 呼叫成功
 * answer sets the hint and plays a ring, either a file named by DialADMode.sounds or the bundled
 * callvoice. Every answer is toasted and closes the screen 11 s later through mHandler. The call
 * button and back both stop the ring and finish at once.
 */
package com.talsalia.iliao.UI.activity.dial;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsalia.iliao.R;
import com.talsalia.iliao.base.BaseActivity;
import com.talsalia.iliao.bean.AdvertisementBean;
import com.talsalia.iliao.imp.IView;
import com.talsalia.iliao.mode.ContactsManager;
import com.talsalia.iliao.mode.DialADMode;
import com.talsalia.iliao.presenter.PresenterDial;
import com.talsalia.iliao.tools.TUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 标题：呼叫电话界面
 * 思路：
 * 1.初始化数据与视图（获取电话号码，获取视图）
 * 2.点击返回，断开话机
 */
public class DialActivity extends BaseActivity implements IView,View.OnClickListener {

    private TextView mTvName, mTvNumber;
    private TextView mTvDialHint;
    private String phoneNumber = "";// 拨打的电话号码
    private String callName = ""; // 拨打的联系人名字
    private Context mContext;// 上下文
    /**
     * Non-null only after a successful call starts the ring; stopCallRing sets it back to null.
     */
    private MediaPlayer mediaPlayer;// 播放呼叫音效器
    private AudioManager audioManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        // Must be set before initData, since getCallName and the presenter both use it.
        mContext = this;
        initData();
        initView();
    }
    /**
     * 初始化数据
     * 获取电话号码
     * 获取联系人名字
     */
    private void initData() {
        if (getIntent()!=null){
            phoneNumber = getIntent().getStringExtra("phone_number");
            // Needs phoneNumber assigned on the line above, because the lookup reads the field.
            callName  = getCallName();
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //Presenter使用
        initPresenterDial(phoneNumber);
    }
    /**
     * 使用Prensenter注册并且调用
     * @param phoneNumber 呼叫的电话号码
     */
    private void initPresenterDial(String phoneNumber) {
        //初始化Presenter
        PresenterDial pd = new PresenterDial(mContext,this,phoneNumber);
        //调用网络获取数据
        pd.requestEvent();

    }

    @Override
    public void initView() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTvDialHint = (TextView) findViewById(R.id.tv_dial_hint);
        // Falls back to the number when the lookup found no name.
        if (TextUtils.isEmpty(callName)){
            mTvName.setText(phoneNumber);
        }else {
            mTvName.setText(callName);
        }
        mTvNumber.setText(phoneNumber);
        ImageView iv_ad = (ImageView) findViewById(R.id.iv_ad);
        ArrayList<AdvertisementBean> sAdvertisementBeans3 = DialADMode.sAdvertisementBeans3;
        // Each ad is loaded into the same view, and a later Glide load replaces the earlier one,
        // so the last entry's image is the one that stays.
        for(int i=0;i<sAdvertisementBeans3.size();i++){
            String content = sAdvertisementBeans3.get(i).getContent();
            Glide.with(this).load(content).into(iv_ad);
        }
        Button btn_call = (Button)findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);

    }

    @Override
    public void setData(String data) {
        // The request starts in initData, before initView assigns the views; only this branch
        // touches a view, so an immediate answer such as the no-network one is only toasted.
        if ("呼叫成功".equals(data)){
            mTvDialHint.setText("呼叫成功,请注意接听回拨来电...");
            //播放手机提示音
            playCallRing();
        }
        TUtils.showToast(this,data);
        // Runs for every answer, failed or not: 11000 ms later the empty message reaches mHandler,
        // which stops the ring and finishes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(Message.obtain());
            }
        },11000);
    }


    @Override
    public void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2) {

    }

    @Override
    public void setListData(String msg, ArrayList list) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_call:
                // The call button acts as hang-up by reusing the back handling.
                onBackPressed();
                break;
        }

    }

    /**
     * 延迟来挂断的handler
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopCallRing();
            finish();
        }
    };
    private String getCallName() {
        ContactsManager cm = new ContactsManager(mContext.getContentResolver());
        return cm.getContactName(phoneNumber);
    }

    /**
     * 播放呼叫提示音
     */
    private void playCallRing() {
        // 123, or any value without a slash, means no downloaded ring, so the bundled callvoice
        // plays.
        String urlDownload = DialADMode.sounds;

        String dirName = Environment.getExternalStorageDirectory()+"/data/";
        //创建文件夹
        File f = new File(dirName);

        if (!f.exists()) {
            //文件夹不存在就新建文件夹
            f.mkdir();
        }
        if (urlDownload.equals("123") || urlDownload.indexOf("/")<=-1){
            mediaPlayer= MediaPlayer.create(this, R.raw.callvoice);
        }else {
            // The file name is the URL's last path segment; for example, a URL ending in /ring.mp3
            // becomes <external storage>/data/ring.mp3. Only a file already there is used, because
            // nothing is downloaded here.
            String newFilename = urlDownload.substring(urlDownload.lastIndexOf("/") + 1);
            newFilename = dirName+newFilename;
            Log.i("ss",newFilename);
            File file = new File(newFilename);
            if (file.exists()) {
                //创建mediaPlayer
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(newFilename);
                    mediaPlayer.prepare();
                    Log.w("能创建吗","创建");
                } catch (IllegalArgumentException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                } catch (SecurityException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                    // A file that cannot be prepared falls back to the bundled ring.
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this, R.raw.callvoice);
                }
            }else{
                mediaPlayer= MediaPlayer.create(this, R.raw.callvoice);
            }

        }
        mediaPlayer.setLooping(false);
        mediaPlayer.start();



    }
    /**
     * 停止呼叫提示音
     */
    private void stopCallRing() {
        if (mediaPlayer!=null){
            // Only a playing player is stopped and reset; release runs either way, and setting the
            // field to null makes a second call do nothing.
            if (mediaPlayer.isPlaying()){
              mediaPlayer.stop();
              mediaPlayer.reset();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public void onBackPressed() {
        // Does not call super; the ring is stopped before finish so it does not outlive the
        // screen.
        stopCallRing();
        finish();
    }
}
