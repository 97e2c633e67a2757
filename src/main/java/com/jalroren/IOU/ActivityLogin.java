/*
 * A login screen with one button per campus, each opening LoginDialogFragment with that campus in
 * its Campus argument. The dialog reports back through onLoginSuccess. That starts the home screen
 * in a cleared task and finishes this one, so Back cannot return here. ActivityHome opens the same
 * dialog with the same argument key for a drawer login.
 */
package com.jalroren.IOU;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.callbacks.LoginHost;
import app.courses.LoginDialogFragment;

/**
 * Lets the user log in to the Degree or the Diploma campus; a successful login opens the home
 * screen.
 */
public class ActivityLogin extends Activity implements LoginHost {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.buttonLoginDegree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog("Degree");
            }
        });
        findViewById(R.id.buttonLoginDiploma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog("Diploma");
            }
        });
    }

    public final void showLoginDialog(String campus) {
        LoginDialogFragment dialog = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("Campus", campus);
        dialog.setArguments(args);
        // show does not check the tag, so each tap adds another dialog.
        dialog.show(getFragmentManager(), "LoginDialogFragment");
    }

    @Override
    public final void onLoginSuccess() {
        startActivity(new Intent(getApplicationContext(), ActivityHome.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
