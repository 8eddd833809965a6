package com.thuongnh.zprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Stand-in for the ZProgressHUD library, which no registry here serves: a dialog holding an
 * indeterminate spinner, shown and dismissed by its caller. It draws one kind of spinner, whatever
 * type is asked for.
 */
public class ZProgressHUD extends Dialog {

    private ZProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public static ZProgressHUD getInstance(Context context, int type) {
        return new ZProgressHUD(context);
    }

    public void setSpinnerType(int spinnerType) {
    }
}
