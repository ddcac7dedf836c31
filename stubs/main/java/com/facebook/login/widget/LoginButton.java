// Stand-in for the Facebook login button: a click asks for a user id in a plain dialog.
package com.facebook.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real button offers to log out while a user is signed in. Here every click asks for a
        // user id again.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText userId = new EditText(getContext());
                userId.setHint("user id");
                new AlertDialog.Builder(getContext())
                        .setTitle("Facebook")
                        .setView(userId)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginManager.getInstance().finishLogin(userId.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginManager.getInstance().finishLogin(null);
                            }
                        })
                        .show();
            }
        });
    }
}
