/*
 * Shows the call screen for a number taken from the starting Intent and asks PresenterDial to
 * place the call as soon as the screen is created. It then reacts to the single text result the
 * presenter reports back. onCreate runs initData before initView, so the number and the looked-up
 * contact name are set before the labels are filled, while the request is already under way. A
 * success result changes the hint and plays a prompt sound. Every result is shown as a toast, and
 * the screen then closes itself eleven seconds later. The call button and the back key both stop
 * the sound and close the screen at once.
 */
package com.talsalia.huangyxx.UI.activity.dial;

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
import com.talsalia.huangyxx.R;
import com.talsalia.huangyxx.base.BaseActivity;
import com.talsalia.huangyxx.bean.AdvertisementBean;
import com.talsalia.huangyxx.imp.IView;
import com.talsalia.huangyxx.mode.ContactsManager;
import com.talsalia.huangyxx.mode.DialADMode;
import com.talsalia.huangyxx.presenter.PresenterDial;
import com.talsalia.huangyxx.tools.TUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拨号界面
 */

public class DialActivity extends BaseActivity implements IView, View.OnClickListener{
    private TextView mTvName;
    private TextView mTvNumber;
    private Context mContext;
    private String phoneNumber = "";
    private String callName = "";
    private AudioManager audioManager;
    /**
     * Any message reaching this handler ends the screen; setData sends one after its delay, so the
     * player is released before finish.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopCallRing();
            finish();
        }
    };


    /**
     * initData must stay before initView, because initView reads phoneNumber and callName, which
     * initData fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        mContext = this;
        initData();
        initView();
    }

    /**
     * Intent获取号码的拿到联系人名称
     */
    private void initData() {
        if (getIntent() != null){
            phoneNumber = getIntent().getStringExtra("phone_number");
            //获取联系人
            callName = getCallName();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The request starts here, before any view is bound. When the device is offline, DialMode
        // reports back synchronously, so setData can run before initView. That is harmless only
        // because the offline message is not the success text, so mTvDialHint is not touched.
        initPresenterDial(phoneNumber);
    }


    /**
     * p请求拨打电话
     * @param phoneNumber
     */
    private void initPresenterDial(String phoneNumber) {
        PresenterDial presenterDial = new PresenterDial(this, this, phoneNumber);
        presenterDial.requestEvent();
    }

    private TextView mTvDialHint;
    @Override
    public void initView() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTvDialHint = (TextView) findViewById(R.id.tv_dial_hint);
        // getContactName returns an empty string when no phone row matches, so the number is shown
        // as the name in that case.
        if (TextUtils.isEmpty(callName)){
            mTvName.setText(phoneNumber);
        }else {
            mTvName.setText(callName);
        }
        mTvNumber.setText(phoneNumber);

        ImageView iv_ad = (ImageView) findViewById(R.id.iv_ad);
        ArrayList<AdvertisementBean> sAdvertisementBeans3 = DialADMode.sAdvertisementBeans3;
        // Each advertisement is loaded into the same ImageView in turn, so the last entry in
        // DialADMode.sAdvertisementBeans3 is the one left showing; an empty list leaves the view
        // as the layout defines it.
        for (int i = 0; i < sAdvertisementBeans3.size(); i++) {
            String content = sAdvertisementBeans3.get(i).getContent();
            Glide.with(this).load(content).into(iv_ad);
        }
        Button btn_call = (Button) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);
    }

    @Override
    public void setData(String data) {
        // Only the exact success text produced by DialMode.formatData updates the hint and plays
        // the sound.
        if ("呼叫成功".equals(data)) {
            mTvDialHint.setText("呼叫成功,请注意接听回拨来电...");
            //呼叫成功,播放电话回拨提示音
            playCallRing();
        }

        // Every result, success or not, is toasted and then schedules its own 11-second close
        // through mHandler, whose handleMessage stops the sound before finishing.
        TUtils.showToast(this, data);
        //11秒后自动返回
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(Message.obtain());
            }
        },11*1000);
    }

    /**
     * Not used by this screen; both list methods exist only to satisfy IView.
     */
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
                onBackPressed();
                break;
        }

    }

    /**
     * 通过号码获取联系人姓名
     * @return
     */
    private String getCallName() {
        ContactsManager cm = new ContactsManager(mContext.getContentResolver());
        return cm.getContactName(phoneNumber);
    }

    private MediaPlayer mediaPlayer;
    /**
     * 呼叫成功后, 播放回拨提示音
     */
    private void playCallRing() {
        // The sound is chosen in this order: the bundled callvoice resource when sounds holds the
        // "123" marker; a file in dirName named after the last path segment of sounds, if that
        // file exists; otherwise the bundled resource. For example, ".../a/ring.mp3" maps to
        // <external storage>/data/ring.mp3.
        String urlDownload = DialADMode.sounds;
        String dirName = Environment.getExternalStorageDirectory() + "/data/";
        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdir();
        }
        if ("123".equals(urlDownload)){
            mediaPlayer = MediaPlayer.create(this, R.raw.callvoice);
        }else {
            //检测Sd卡上是否有下载好的手机回拨提示音
            int i = urlDownload.indexOf("/");
            // A value with no slash has no path segment to turn into a file name, so the bundled
            // sound is used.
            if (i > -1){
                String newFilename = urlDownload.substring(urlDownload.lastIndexOf("/") + 1);
                newFilename = dirName  + newFilename;
                Log.i("ss",newFilename);
                File  file= new File(newFilename);
                //如果本地已经下载好铃
                if (file.exists()) {
                    // Only an IOException from setDataSource or prepare swaps in the bundled
                    // sound. The other three catches only log and keep the player as it was.
                    mediaPlayer = new MediaPlayer();
                    // 设置要播放的文件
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
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(this, R.raw.callvoice);
                    }

                    //如果提示音不存在
                } else {
                    // 设置要播放的文件
                    mediaPlayer = MediaPlayer.create(this, R.raw.callvoice);
                }

            }else {
                // 设置要播放的文件
                mediaPlayer = MediaPlayer.create(this, R.raw.callvoice);
            }
        }

        // The prompt plays once; stopCallRing releases the player later.
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    /**
     * 呼叫成功后,关闭声音播放
     */
    private void stopCallRing() {
        // Nulling the field after release makes a second call do nothing. That happens when the
        // back key closes the screen and the delayed handler fires later.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        stopCallRing();
        finish();
    }


}
