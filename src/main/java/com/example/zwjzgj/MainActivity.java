/*
 * Main screen: initView, run from BaseActivity.onCreate, sets the activity_main layout and makes
 * the tv_gsbg entry start GsbgActivity.
 */
package com.example.zwjzgj;

import android.content.Intent;
import android.view.View;

/**
 * Main screen, opened after login. Its entry 公司变更 opens GsbgActivity.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        // The layout has to be set before the findViewById below, which would otherwise find no
        // view.
        setContentView(R.layout.activity_main);
        //公司变更
        findViewById(R.id.tv_gsbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GsbgActivity.class));
            }
        });
    }
}
