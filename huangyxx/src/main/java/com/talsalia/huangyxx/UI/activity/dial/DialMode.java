/*
 * Sends a call request for one number to the server and turns the server's numeric result code
 * into a user message for IMode.IGetResultCallBack. getData reads the saved uid and password, adds
 * the app version name and an MD5 sign of the uid, and posts them; formatData maps the JSON result
 * field to text. Each path through getData ends in one onResult call. A result of 0 also starts
 * doNumberReturn, a second request whose reply lists one or more numbers. saveNumber writes those
 * numbers to the device contacts as a single contact under a fixed name, after deleting earlier
 * contacts with that name.
 */
package com.talsalia.huangyxx.UI.activity.dial;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.huangyxx.imp.IMode;
import com.talsalia.huangyxx.mode.ContactsManager;
import com.talsalia.huangyxx.tools.LogUtils;
import com.talsalia.huangyxx.tools.MD5;
import com.talsalia.huangyxx.tools.NetUtils;
import com.talsalia.huangyxx.tools.SPUtils;
import com.talsalia.huangyxx.tools.TUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 拨打电话的model层
 * 1.网络请求的联网操作
 * 2.回调请求结果
 */

public class DialMode implements IMode {
    private Context mContext;
    private String phoneNumber;
    /**
     * The context serves preferences, package info, connectivity checks, toasts and the contacts
     * provider. phoneNumber is both the called number and the phone sent by doNumberReturn.
     */
    public DialMode(Context mContext, String phoneNumber) {
        this.mContext = mContext;
        this.phoneNumber = phoneNumber;
    }

    /**
     * 网络请求的联网操作
     * 1.请求网络操作
     * 2.请求结果在回调中返回
     *
     * @param callBack 网络请求结果返回
     */
    @Override
    public void getData(final IGetResultCallBack callBack) {
        //登录的密码,uid
        String pwd = (String) SPUtils.get(mContext, "user_psw", "");
        String uid = (String) SPUtils.get(mContext, "user_uid", "");
        //版本名称
        PackageManager manager = mContext.getPackageManager();
        // version stays an empty string if the package lookup fails, and the request is still
        // sent.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //网络监测
        if (!NetUtils.isConnected(mContext)) {
            // When offline, the callback gets this message at once on the calling thread, and no
            // request is made.
            callBack.onResult("网络未连接,请检查您的网络");
            return;
        }
        // echo and pv are fixed values. sign is the lowercase MD5 hex of the uid followed by a
        // fixed suffix, so it changes only with the uid.
        OkHttpUtils.post()//
                .url("http://mob.example:8899/call")
                .addParams("uid", uid)
                .addParams("pwd", pwd)
                .addParams("called", phoneNumber)
                .addParams("echo", "1")
                .addParams("pv", "Android")
                .addParams("v", version)
                .addParams("sign", MD5.toMD5(uid + "SIGN_SALT_PLACEHOLDER"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        callBack.onResult("网络异常,请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // formatData may start doNumberReturn before the result string reaches the
                        // callback.
                        String result = formatData(response);
                        callBack.onResult(result);
                    }
                });
    }


    @Override
    public void getListData(IGetResultListCallBack callBack) {

    }

    @Override
    public void getListData2(IGetResultListCallBack2 callBack) {

    }

    /**
     * 解析数据
     * @param data
     */
    private String formatData(String data) {
        // A null or empty body skips parsing and returns an empty string, so the view receives an
        // empty message.
        String resultStr = "";
        LogUtils.d("登录结果:"+data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JsonObject regobj = new JsonParser().parse(data).getAsJsonObject();
                // A body that is not a JSON object, that lacks result, or whose result is not
                // numeric throws into the catch below and yields the network error text. For
                // example, {"result":-9} gives the insufficient-balance message, while
                // {"result":5} falls to the default backend-error text.
                int result = regobj.get("result").getAsInt();

                switch (result) {
                    case -1:
                        resultStr = "账户余额查找失败，请重新登录!";
                        break;
                    case -2:
                        resultStr = "密码错误，请重新登录!";
                        break;
                    case -3:
                        resultStr = "呼叫的号码错误或短号对应的号码不存在!";
                        break;
                    case -4:
                        resultStr = "绑定手机号码查找失败，请重新注册!";
                        break;
                    case -6:
                        resultStr = "Sign错误!";
                        break;
                    case -8:
                        resultStr = "您的帐户已过有效期，须充值激活!";
                        break;
                    case -9:
                        resultStr = "余额不足，请充值!";
                        break;
                    case -10:
                        resultStr = "帐户已被冻结，请联系客服人员!";
                        break;
                    case 0:
                        // doNumberReturn is started before the string is returned, so each
                        // successful call also triggers the contact update request.
                        doNumberReturn();
                        resultStr = "呼叫成功";
                        break;
                    default:
                        resultStr = "后台程序错误";
                        break;
                }
            } catch (Exception e) {
               resultStr = "网络异常,请稍后再试";
            }
        }
        return resultStr;
    }

    /**
     * ICALL添加专线
     */
    private void doNumberReturn() {
        // When offline, only a toast is shown here; formatData still reports the call as
        // successful.
        if (!NetUtils.isConnected(mContext)) {
            TUtils.showShort(mContext, "网络未连接,请检查您的网络");
            return;
        }
        OkHttpUtils.post()//
                .url("http://biz.example/icallApi.php")
                .addParams("action", "CALLBACK_NUM")
                .addParams("phone", phoneNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        formatData(response);
                        try {
                            JsonObject asJsonObject = new JsonParser().parse(response).getAsJsonObject();
                            // Only code 1 is acted on. data is read as one string; for example,
                            // "111,222" becomes two phone rows in saveNumber.
                            int code = asJsonObject.get("code").getAsInt();
                            LogUtils.e("返回成功"+code);
                            if (code == 1) {
                                String phoneNumber = asJsonObject.get("data").getAsString();
                                LogUtils.e("返回成功"+phoneNumber);
                                saveNumber(phoneNumber);

                            }
                        } catch (Exception e) {
                            // Parse failures are routed to onError with a null Call, which only
                            // logs and shows the network toast.
                            onError(null, e);
                        }
                    }
                });
    }

    /**
     * 保存回拨专线号码
     * @param phoneNumber
     */
    private void saveNumber(String phoneNumber) {
        // An empty string returns before anything is deleted, so the existing contact is kept.
        if ("".equals(phoneNumber)) {
            return;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();

        // Every raw contact whose primary display name equals the fixed name is deleted first, so
        // repeated successful calls leave one such contact instead of duplicates.
        ContactsManager contactsManager = new ContactsManager(resolver);

        //删除oldPhoneNumber
        ArrayList<String> contactIDs = contactsManager.getContactIDs("i聊专线");
        if(contactIDs!=null&&contactIDs.size()>0){
            LogUtils.i("contactsManager","已经有这个联系人了");
            for (int i = 0; i < contactIDs.size(); i++) {
                String pid = contactIDs.get(i);
                contactsManager.deleteContact(pid);
            }
        }

        //拿到号码
        String[] phoneArray = phoneNumber.split(",");
        LogUtils.e("切割号码的长度"+phoneArray.length);

        //添加联系人及名称
        Uri raw_Contact_Uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The raw contact is created from empty values. Its id, parsed from the returned URI, ties
        // the name row and the phone rows below to it.
        long raw_Contact_ID = ContentUris.parseId(raw_Contact_Uri);
        //先清空
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_Contact_ID);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "i聊专线");
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        //开始添加对方的号码
        for (int i = 0; i < phoneArray .length;i++){

            // values is reused across inserts, so it is cleared before each row; otherwise keys
            // from the previous row would carry over. Each comma-separated part becomes one phone
            // row of type other: "a,b" gives two rows, and a value without commas gives one.
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_Contact_ID);//根据消息联系人id和电话号码
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneArray[i]);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        }

    }
}
