// Stand-in for the Facebook SDK (sign-in service): the login button. A click starts the sign-in
// app with the requested permissions; its answer comes back as an activity result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginButton extends Button {

    private final ArrayList<String> permissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Intent intent = new Intent(LoginManager.ACTION_LOGIN).putStringArrayListExtra("permissions", permissions);
        ((Activity) getContext()).startActivityForResult(intent, LoginManager.REQUEST_CODE);
        return true;
    }
}
