/*
 * Shows messages through one shared application-context Toast, so each call replaces its text
 * rather than creating another.
 */
package com.example.zwjzgj.util;

import android.widget.Toast;

import com.example.zwjzgj.MyApplication;

public class ToastUtil {

    private static Toast sToast = Toast.makeText(MyApplication.getContext(), "", Toast.LENGTH_SHORT);

    public static void show(String message) {
        sToast.setText(message);
        sToast.show();
    }
}
