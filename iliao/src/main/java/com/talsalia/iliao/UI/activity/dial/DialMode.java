/*
 * Places a call through the call server and turns its reply into a message for the screen: getData
 * posts the account, the dialed number and a signature, and formatData maps the numeric result to
 * text. A result of 0 also starts doNumberReturn, a second request that fetches the callback line
 * numbers. saveNumber then replaces the i聊专线 contact with a new one that holds those numbers. Both
 * requests check the network first, and the account data comes from the preferences written at
 * login.
 */
package com.talsalia.iliao.UI.activity.dial;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.iliao.imp.IMode;
import com.talsalia.iliao.mode.ContactsManager;
import com.talsalia.iliao.tools.LogUtils;
import com.talsalia.iliao.tools.MD5;
import com.talsalia.iliao.tools.NetUtils;
import com.talsalia.iliao.tools.SPUtils;
import com.talsalia.iliao.tools.TUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 标题：呼叫拨号Mode
 * 思路:
 * 1.传入上下文和电话号码
 * 2.与网络数据交互(获取最终数据)
 * 3.对数据进行分析(格式化)
 * 4.数据回传
 */
public class DialMode implements IMode {
    private Context mContext;
    /**
     * Number being dialed; it is sent to the call server and, on success, to the callback-line
     * request.
     */
    private String phoneNumber;

    public DialMode(Context context,String phoneNumber){
        mContext = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void getData(final IGetResultCallBack callBack) {
        //获取密码和uid
        String pwd=(String)SPUtils.get(mContext,"user_psw","");
        // Missing keys give empty strings, which are sent as they are.
        String uid=(String)SPUtils.get(mContext,"user_uid","");

        //获取版本号
        PackageManager manager = mContext.getPackageManager();
        // Stays empty if the package lookup fails, and is then sent as an empty v.
        String version="";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without a network the callback fires at once, before this method returns, and no request
        // is made.
        if(NetUtils.isConnected(mContext)){
            // The sign parameter is the MD5 of the uid joined with a fixed suffix; echo and pv are
            // sent with fixed values.
            OkHttpUtils.post()
                    .url("http://m.dialer.example:8899/call")
                    .addParams("uid",uid)
                    .addParams("pwd",pwd)
                    .addParams("called",phoneNumber)
                    .addParams("echo","1")
                    .addParams("pv","Android")
                    .addParams("v",version)
                    .addParams("sign", MD5.toMD5(uid+"SIGN_SALT_PLACEHOLDER"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // Transport failures give this text, while parse failures in
                            // formatData give the similar 请稍后再试 one.
                            callBack.onResult("网络异常,请稍后重试");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            // For result 0, formatData has already started the callback-line
                            // request by the time the screen receives 呼叫成功.
                            String result = formatData(response);
                            callBack.onResult(result);
                        }
                    });
        }else
            callBack.onResult("网络未连接,请检查您的网络");

    }

    @Override
    public void getListData(IGetResultListCallBack callBack) {

    }

    @Override
    public void getListData2(IGetResultListCallBack2 callBack) {

    }

    /**
     * 格式化拨号获取的数据
     * @param data
     * @return
     */
    private String formatData(String data) {
        String resultStr = "";
        LogUtils.d("登录结果:"+data);

        // An empty reply gives an empty message, which the screen still toasts and uses to start
        // its close timer.
        if (TextUtils.isEmpty(data)){
            return resultStr;
        }

        try {
            // A reply that is not JSON, that has no result (get returns null) or whose result is
            // not a number throws here and ends in the catch below.
            int result = new JsonParser().parse(data).getAsJsonObject().get("result").getAsInt();
            // For example, {"result":-9} gives 余额不足，请充值!; codes not listed, such as -5, -7 or any
            // positive value, give 后台程序错误.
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
                    // Only success fetches the callback lines, and the request starts before the
                    // message is returned.
                    doNumberReturn();
                    resultStr = "呼叫成功";
                    break;
                default:
                    resultStr = "后台程序错误";
                    break;
            }
        }catch (Exception e){
            resultStr = "网络异常,请稍后再试";
        }
        return resultStr;
    }
    /**
     * 开始回拨号方法
     */
    private void doNumberReturn() {
        if (NetUtils.isConnected(mContext)) {
            // Asks for the callback line numbers for the dialed number; for code 1 the reply
            // carries the numbers in data as one comma-separated string.
            OkHttpUtils.post()
                    .url("http://b.dialer.example/icallApi.php")
                    .addParams("action","CALLBACK_NUM")
                    .addParams("phone",phoneNumber)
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
                                int code = asJsonObject.get("code").getAsInt();
                                LogUtils.e("返回成功" + code);
                                // Any other code saves nothing and shows no toast.
                                if (code == 1) {
                                    String phoneNumber = asJsonObject.get("data").getAsString();
                                    LogUtils.e("返回成功" + phoneNumber);
                                    saveNumber(phoneNumber);
                                }
                            } catch (Exception e) {
                                // Parse failures, a missing code or data field, and errors thrown
                                // while saveNumber writes contacts all end in the same short
                                // toast.
                                onError(null, e);
                            }
                        }
                    });
        }else
            TUtils.showShort(mContext,"网络未连接,请检查您的网络");
    }
    /**
     * 保存电话号码
     * @param phoneNumber
     */
    private void saveNumber(String phoneNumber) {
        // An empty string means no numbers, so the existing contact is kept.
        if (!"".equals(phoneNumber)){
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();

            ContactsManager contactsManager=new ContactsManager(resolver);
            // Each ID found under this name is deleted before the new contact is written.
            ArrayList<String> contactIDs = contactsManager.getContactIDs("i聊专线");
            if (null != contactIDs && contactIDs.size() > 0) {
                LogUtils.i("contactsManager", "已经有这个联系人了");
                for (int i = 0; i < contactIDs.size(); i++) {
                    String pid = contactIDs.get(i);
                    contactsManager.deleteContact(pid);
                }
            }

            // For example, "075561234567,075561234568" gives two numbers and so two phone rows; a
            // string without commas gives one.
            String[] strings = phoneNumber.split(",");

            LogUtils.e("切割号码的长度" + strings.length);

            // 1.首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取前系统返回的rawContactId
            // 这时后面插入data表的依据，只有执行空值插入，才能使插入的联系人在通讯录里面可见
            Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            // values is reused for every row, so it is cleared before each one to keep earlier
            // columns out.
            values.clear();

            // The name row links to the raw contact by its id and carries only the given name.
            values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
            values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, "i聊专线");
            resolver.insert(Data.CONTENT_URI, values);

            for (int i = 0; i < strings.length; i ++)
            {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, strings[i]);
                // Each number is stored as a phone of type other on the same raw contact.
                values.put(Phone.TYPE, Phone.TYPE_OTHER);
                resolver.insert(Data.CONTENT_URI, values);
            }

        }

    }
}
