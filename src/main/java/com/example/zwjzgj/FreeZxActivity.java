/*
 * Collects a name, phone number and optional remark, checks them, and posts them as a JSON consult
 * request through HttpUtils.doPost. The reply comes back on MyHandle with what 1. Code 200 opens a
 * confirmation dialog built by showDialog, and any other code shows the server message as a toast.
 * A phone number passed in the launching Intent under "phone" pre-fills the phone field.
 */
package com.example.zwjzgj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zwjzgj.bean.SubmitBean;
import com.example.zwjzgj.http.CallUrls;
import com.example.zwjzgj.http.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeZxActivity extends BaseActivity {
    private TextView mBtn;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtBeizhu;

    /**
     * Created as a field while the activity is constructed, so the no-argument Handler constructor
     * binds it to that thread's looper. It is the target every consult reply is delivered to.
     */
    private MyHandle myHandle = new MyHandle(this);

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_freezx);
        // mTitle and mReturn are not declared in this class, so they are inherited BaseActivity
        // fields that this method fills in.
        mTitle = findViewById(R.id.toolbar_title);
        mBtn = findViewById(R.id.tv_btn);
        mReturn = findViewById(R.id.tv_return);
        mEtName = findViewById(R.id.et_name);
        mEtPhone = findViewById(R.id.et_phone);
        mEtBeizhu = findViewById(R.id.et_beizhu);
        mReturn.setVisibility(View.VISIBLE);
        mTitle.setText("免费咨询");

        //接收数据
        if (getIntent().getStringExtra("phone") != null) {
            mEtPhone.setText(getIntent().getStringExtra("phone"));
        }

        //返回键
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //提交
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: name, empty phone, then phone format. The first
                // failure shows its toast and nothing is sent, so an empty name with a bad phone
                // reports only the name. The remark may be empty.
                if (mEtName.getText().toString().isEmpty()) {
                    Toast.makeText(FreeZxActivity.this, "姓名不能为空!", Toast.LENGTH_LONG).show();
                } else if (mEtPhone.getText().toString().isEmpty()) {
                    Toast.makeText(FreeZxActivity.this, "电话不能为空!", Toast.LENGTH_LONG).show();
                } else if (!isMobileNO(mEtPhone.getText().toString())) {
                    Toast.makeText(FreeZxActivity.this, "电话格式不正确!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        requestConsult(mEtName.getText().toString(), mEtPhone.getText().toString(), mEtBeizhu.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The return view is hidden whenever the activity pauses; within this class only initView
        // makes it visible.
        mReturn.setVisibility(View.GONE);
    }


    /**
     * 验证手机号码的正则表达式
     */
    public static boolean isMobileNO(String mobiles) {
        // The number must be exactly 11 digits: an allowed three-digit prefix plus eight more. For
        // example, 13812345678 passes via 13[0-9], 15412345678 fails because 15[0-35-9] leaves out
        // 154, and a ten-digit number fails the {8} count.
        Pattern p = Pattern.compile("^(19[0-9]|16[0-9]|13[0-9]|14[57]|15[0-35-9]|17[3-8]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //提交
    private void requestConsult(String name, String phone, String remark) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("bagName", getResources().getString(R.string.app_name));
        object.put("channel", "android");
        object.put("mobile", phone);
        object.put("name", name);
        object.put("remark", remark);
        // The last argument, 1, is the what value MyHandle switches on.
        HttpUtils.doPost(FreeZxActivity.this, CallUrls.CONSULT, object.toString(), SubmitBean.class, myHandle, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void showDialog(Context context, View v) {
        // The dialog spans the full width and sits centred. The confirm button dismisses it, and
        // touching outside does not close it.
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_my, null, false);
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialog.setCanceledOnTouchOutside(false);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private static class MyHandle extends Handler {
        /**
         * Only a weak reference to the activity is kept, so a pending reply does not hold a
         * finished activity in memory.
         */
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected; such a reply is dropped.
            final FreeZxActivity freeZxActivity = (FreeZxActivity) weakReference.get();
            if (freeZxActivity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A message without an object shows nothing to the user.
                    if (msg != null && msg.obj != null) {
                        SubmitBean bean = (SubmitBean) msg.obj;
                        if (bean.getCode() == 200) {
                            freeZxActivity.showDialog(freeZxActivity, null);
                        } else {
                            Toast.makeText(freeZxActivity, bean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }
}
