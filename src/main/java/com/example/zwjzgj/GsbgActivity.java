/*
 * Shows the company-change screen with a title and a return view, and its consult icon opens
 * FreeZxActivity.
 */
package com.example.zwjzgj;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

//公司变更
public class GsbgActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_gsbg);
        mTitle = findViewById(R.id.toolbar_title);
        mReturn = findViewById(R.id.tv_return);
        mReturn.setVisibility(View.VISIBLE);
        mTitle.setText("公司变更");
        //返回
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed here only calls the superclass, so the return view acts like the
                // system back key.
                onBackPressed();
            }
        });

        //打开免费咨询
        findViewById(R.id.iv_zxkf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "phone" extra is put in this Intent, so FreeZxActivity starts with an empty
                // phone field.
                startActivity(new Intent(GsbgActivity.this,FreeZxActivity.class));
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
        // As in FreeZxActivity, the inherited return view is hidden on pause.
        mReturn.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
