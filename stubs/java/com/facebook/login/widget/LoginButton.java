package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the Facebook SDK's LoginButton (facebook-android-sdk 4.x, not served here): a button whose click
 * asks LoginManager for a login with its read permissions, for the fragment it was given.
 */
public class LoginButton extends Button {

    private Collection<String> mReadPermissions = Collections.emptyList();
    private Fragment mFragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(mFragment, mReadPermissions);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        mReadPermissions = Arrays.asList(permissions);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
}
