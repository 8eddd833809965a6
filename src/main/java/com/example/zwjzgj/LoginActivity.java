/*
 * Lets the user sign in with a phone number, an image captcha and an SMS code. Four requests go
 * through HttpUtils, and all replies land on one MyHandle, which tells them apart by the what
 * value given to each call: 1 captcha, 2 SMS code, 3 login, 4 login record. codeKey and phoneNum
 * carry state between requests. progressHUD is shown by the captcha and SMS requests and closed in
 * their reply branches.
 */
package com.example.zwjzgj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zwjzgj.bean.LoginBean2;
import com.example.zwjzgj.bean.LoginBeans;
import com.example.zwjzgj.bean.SubmitBean;
import com.example.zwjzgj.bean.TaskBean;
import com.example.zwjzgj.http.CallUrls;
import com.example.zwjzgj.http.HttpUtils;
import com.example.zwjzgj.util.CountDownTimerUtils;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login flow. On start the captcha image is loaded, which sets codeKey. The SMS request sends the
 * phone, the image code and codeKey. Logging in with code 200 saves the phone, then posts a record
 * whose reply (what == 4) opens MainActivity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Every HttpUtils call in this class names this handler, so all replies run on the looper of
     * the thread that built the activity.
     */
    private Handler mHandle = new MyHandle(this);
    private EditText mTxYzm;
    private EditText mPhoneInput;//手机号
    private EditText mYzmInput;
    private TextView mSendYzm,mBtn;

    /**
     * Replaced with a new timer after each successful SMS request.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    private LinearLayout pin_code;
    private TextView tv_pin_num1,

            tv_pin_num2,
            tv_pin_num3,
            tv_pin_num4;

    /**
     * Each flag is true while its field holds at least one character. Together they only pick the
     * login button colour; the click handlers still validate the text themselves.
     */
    private boolean isPhone, isDxYzm, isTxYzm;

    private ZProgressHUD progressHUD;

    /**
     * codeKey holds the code_key from the last captcha response. It stays "" until the first
     * captcha reply arrives, and the SMS request sends whatever value it has at that moment.
     */
    private String codeKey = "";
    private ImageView mIvTx;
    /**
     * Sent as the login location. It is not reassigned anywhere in this class, so every login
     * sends "0,0".
     */
    private String address = "0,0";
    private String carrier = "";

    private String model = "";

    /**
     * Set by the login click and read in the what 3 branch, where it is saved and sent with the
     * login record.
     */
    String phoneNum = "";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_login);

        mTxYzm = findViewById(R.id.login_yzm_ed);
        mIvTx = findViewById(R.id.login_yzm_img);
        // Tapping the captcha image fetches a new one, which also replaces codeKey.
        mIvTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });

        // The same "data" file is opened again in the what 3 branch to store the phone number.
        sp = getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        editor = sp.edit();

        progressHUD = ZProgressHUD.getInstance(this, 2);
        progressHUD.setSpinnerType(2);


        // carrier and model are joined with no separator for the source field, so a maker "ABC"
        // with model "X1" sends "ABCX1".
        carrier = Build.MANUFACTURER;
        model = Build.MODEL;

        mPhoneInput = findViewById(R.id.et_phone);
        mYzmInput = findViewById(R.id.et_yzm);
        mSendYzm = findViewById(R.id.tv_send_yzm);

        tv_pin_num1 = findViewById(R.id.tv_pin_num1);
        tv_pin_num2 = findViewById(R.id.tv_pin_num2);
        tv_pin_num3 = findViewById(R.id.tv_pin_num3);
        tv_pin_num4 = findViewById(R.id.tv_pin_num4);

        pin_code = findViewById(R.id.pin_code);
        mBtn = findViewById(R.id.tv_btn);
        //发送验证码
        mSendYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This local phoneNum hides the field of the same name, so asking for an SMS code
                // does not change what the login reply later saves.
                String phoneNum = mPhoneInput.getText().toString();
                String txyzm = mTxYzm.getText().toString();

                // Checks run in this order: empty phone, phone format, then empty captcha text.
                // The first failure toasts and returns before the HUD is shown.
                if (phoneNum.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!isMobileNO(phoneNum)) {
                    Toast.makeText(LoginActivity.this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txyzm.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "图形验证码不能为空!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The progress HUD opened here is dismissed in the what == 2 branch when the reply
                // arrives, whether or not it holds a bean.
                progressHUD.show();
                requestSmsCode(phoneNum, txyzm);
            }
        });
        //登录
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is written before validation. A second tap with a different number
                // while a login is pending therefore changes the number the what 3 branch saves.
                phoneNum = mPhoneInput.getText().toString();
                String yzm = mYzmInput.getText().toString();
                String txyzm = mTxYzm.getText().toString();

                if (phoneNum.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!isMobileNO(phoneNum)) {
                    Toast.makeText(LoginActivity.this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txyzm.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "图形验证码不能为空!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The SMS code is checked last. The captcha text is checked above, but
                // requestLogin sends only the phone and SMS code.
                if (yzm.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "验证码不能为空!", Toast.LENGTH_LONG).show();
                    return;
                }

                // This request does not show the HUD itself; the what 3 branch dismisses it when a
                // bean arrives.
                requestLogin(phoneNum, yzm);
            }
        });

        // The captcha is requested as soon as the view is built, so codeKey is usually set before
        // the user can ask for an SMS code.
        requestCaptcha();

        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher updates only its own flag and then recomputes the colour from all
                // three, so clearing any one field turns the button gray.
                if (s.length() > 0) {
                    isPhone = true;

                } else {
                    isPhone = false;
                }
                if (isPhone && isDxYzm && isTxYzm) {
                    mBtn.setBackgroundColor(getResources().getColor(R.color.viewpager_start));
                } else {
                    mBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTxYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    isTxYzm = true;
                } else {
                    isTxYzm = false;
                }
                if (isPhone && isDxYzm && isTxYzm) {
                    mBtn.setBackgroundColor(getResources().getColor(R.color.viewpager_start));
                } else {
                    mBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mYzmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    isDxYzm = true;
                } else {
                    isDxYzm = false;
                }
                if (isPhone && isDxYzm && isTxYzm) {
                    mBtn.setBackgroundColor(getResources().getColor(R.color.viewpager_start));
                } else {
                    mBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();


    }


    /**
     * 验证手机号码的正则表达式
     */
    public static boolean isMobileNO(String mobiles) {
        // Same pattern as FreeZxActivity.isMobileNO: 11 digits in all. For example, 14712345678
        // passes via 14[57], while 17912345678 fails because 179 is outside 17[3-8].
        Pattern p = Pattern.compile("^(19[0-9]|16[0-9]|13[0-9]|14[57]|15[0-35-9]|17[3-8]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 获取 图形验证码
     */
    private void requestCaptcha() {
        // The HUD is dismissed in the what == 1 branch when the reply arrives, even a failed one.
        progressHUD.show();
        // The list holds one element, the value of HttpUtils.getKey(). The reply is parsed as
        // TaskBean and handled under what 1.
        List<Object> list = new ArrayList<>();
        list.add(HttpUtils.getKey());
        HttpUtils.doYGet(CallUrls.CAPTCHA, list, mHandle, TaskBean.class, 1);
    }

    //获取验证码
    private void requestSmsCode(String phone, String yzm) {
        // Arguments go in this order: phone, captcha text, the fixed channel string also sent as
        // url_code on login, the key, and a query fragment carrying codeKey. For example, codeKey
        // "k1" adds "?code_key=k1".
        List<Object> list = new ArrayList<>();
        list.add(phone);
        list.add(yzm);
        list.add("5b6a54574e28f");
        list.add(HttpUtils.getKey());
        list.add("?code_key=" + codeKey);
        HttpUtils.doYGet(CallUrls.PHONECODE, list, mHandle, LoginBean2.class, 2);
    }

    //登录
    private void requestLogin(String phone, String phoneYzm) {
        // A JSONException is only printed; the request still goes out with whichever fields were
        // added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("code", phoneYzm);
            jsonObject.put("url_code", "5b6a54574e28f");//渠道Id
            jsonObject.put("location", address);
            jsonObject.put("source", carrier + model);//设备厂商和型号

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Object> map = new ArrayList<>();
        map.add(HttpUtils.getKey());
        // The key list travels separately from the JSON body, and the reply is parsed as
        // LoginBeans under what 3.
        HttpUtils.doPostJson(CallUrls.LOGIN, jsonObject, map, mHandle, LoginBeans.class, 3);


    }

    /**
     * Decodes the part between the first and second comma as Base64 image data; for example,
     * "data:image/png;base64,XXXX" decodes "XXXX". Text without a comma makes arr[1] throw, and
     * null input throws too. Both are caught and null is returned, as it also is when
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            String[] arr = string.split(",");
            byte[] bitmapArray = Base64.decode(arr[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoginActivity loginActivity = (LoginActivity) weakReference.get();
            if (loginActivity == null) {
                return;
            }
            switch (msg.what) {
                //获取 图形验证码
                case 1:
                    loginActivity.progressHUD.dismiss();
                    if (msg != null && msg.obj != null) {
                        TaskBean bean = (TaskBean) msg.obj;
                        if (bean != null) {
                            // getData() is used without a null check.
                            loginActivity.mIvTx.setImageBitmap(loginActivity.stringToBitmap(bean.getData().getUrl()));
                            // codeKey changes only here, so each new captcha replaces the key the
                            // next SMS request sends.
                            loginActivity.codeKey = bean.getData().getCode_key();
                        }
                    }
                    break;
                //获取验证码
                case 2:
                    loginActivity.progressHUD.dismiss();
                    if (msg != null && msg.obj != null) {
                        LoginBean2 bean = (LoginBean2) msg.obj;
                        if (bean != null) {
                            Toast.makeText(loginActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            // getCode() is compared as a String. On "200" a 60000 ms countdown
                            // ticking every 1000 ms (60 ticks) runs on the send button. Any other
                            // code fetches a new captcha, which replaces the image and codeKey.
                            if (bean.getCode().equals("200")) {
                                loginActivity.mCountDownTimerUtils = new CountDownTimerUtils(loginActivity, loginActivity.mSendYzm, 60000, 1000);
                                loginActivity.mCountDownTimerUtils.start();
                            } else {
                                loginActivity.requestCaptcha();
                            }
                        }
                    }
                    break;
                //登录
                case 3:
                    if (msg != null && msg.obj != null) {
                        LoginBeans bean = (LoginBeans) msg.obj;
                        if (bean != null) {
                            // Unlike the captcha and SMS branches, the HUD is dismissed here only
                            // when a bean is present.
                            loginActivity.progressHUD.dismiss();
                            Toast.makeText(loginActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            if (bean.getCode().equals("200")) {
                                try {
                                    //存储手机号
                                    SharedPreferences sp = loginActivity.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("phone", loginActivity.phoneNum);
                                    editor.commit();

                                    // This posts to the same CONSULT endpoint FreeZxActivity uses.
                                    // A JSONException here skips the record, so MainActivity is
                                    // not opened.
                                    loginActivity.requestLoginRecord(loginActivity.phoneNum);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    if (msg != null && msg.obj != null) {
                        // Any reply object opens MainActivity, whatever code it holds, and
                        // finish() removes the login screen from the back stack.
                        loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                        loginActivity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the login as a consult record: the name field is the fixed text "登录" and the remark is
     * empty. The reply returns under what 4.
     */
    private void requestLoginRecord(String phone) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("bagName", getResources().getString(R.string.app_name));
        object.put("channel", "android");
        object.put("mobile", phone);
        object.put("name", "登录");
        object.put("remark", "");
        HttpUtils.doPost(LoginActivity.this, CallUrls.CONSULT, object.toString(), SubmitBean.class, mHandle, 4);
    }
}
