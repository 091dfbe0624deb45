/* Stand-in for FirebaseUI Auth's phone sign-in screens (the real FirebaseUI and Firebase phone verification can't be reached here): a number typed here signs in at once. */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PhoneSignInActivity extends Activity {
    public static final int PHONE_INPUT_ID = View.generateViewId();
    public static final int VERIFY_BUTTON_ID = View.generateViewId();

    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneInput = new EditText(this);
        phoneInput.setId(PHONE_INPUT_ID);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput);
        Button verify = new Button(this);
        verify.setId(VERIFY_BUTTON_ID);
        verify.setText("Verify");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        root.addView(verify);
        setContentView(root);
    }

    /** At least 7 digits sign in as uid "phone-" + digits, phone "+" + digits. */
    private void verify() {
        String digits = phoneInput.getText().toString().replaceAll("\\D", "");
        // Seven or more digits sign in at once with no SMS code, unlike FirebaseUI, which verifies
        // the number by a texted code.
        if (digits.length() < 7) {
            phoneInput.setError("Enter a valid phone number");
            return;
        }
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("phone-" + digits, "+" + digits, null, null, null));
        // The result Intent is empty; FirebaseUI puts the IdpResponse in it.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
