package com.example.zwjzgj;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Base of the app's screens: onCreate builds the views with initView(), then initListener().
 * A screen with a title bar keeps its title and back label in mTitle and mReturn.
 */
public class BaseActivity extends Activity {
    protected TextView mTitle;
    protected TextView mReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses set their layout in initView, so it must run before initListener looks up any
        // view.
        initView();
        initListener();
    }

    protected void initView() {
    }

    protected void initListener() {
    }
}
