/* Stand-in for FirebaseUI Auth's phone sign-in screens (the real FirebaseUI and Firebase phone verification can't be reached here): a number typed here signs in at once. */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class PhoneSignInActivity extends Activity {
    /** View id of the phone number field. */
    public static final int PHONE_INPUT_ID = View.generateViewId();
    /** View id of the "Verify" button. */
    public static final int VERIFY_BUTTON_ID = View.generateViewId();

    /** FirebaseUI's ErrorCodes.DEVELOPER_ERROR. */
    private static final int DEVELOPER_ERROR = 3;

    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        ArrayList<String> providers = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS);
        if (providers == null || !providers.contains(AuthUI.PHONE_PROVIDER)) {
            FirebaseUiException error = new FirebaseUiException(DEVELOPER_ERROR, "The phone provider was not enabled");
            setResult(RESULT_CANCELED, new IdpResponse(error).toIntent());
            finish();
            return;
        }

        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Enter your phone number");
        root.addView(title);

        phoneInput = new EditText(this);
        phoneInput.setId(PHONE_INPUT_ID);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint("Phone number, e.g. +15555550100");
        root.addView(phoneInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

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

    /**
     * Accepts 7 to 15 digits, optionally after "+", ignoring spaces, brackets, dots and dashes.
     * The user becomes uid "phone-" + digits with phone number "+" + digits.
     */
    private void verify() {
        String number = phoneInput.getText().toString().replaceAll("[\\s().-]", "");
        if (!number.matches("\\+?\\d{7,15}")) {
            phoneInput.setError("Enter a valid phone number");
            return;
        }
        String digits = number.startsWith("+") ? number.substring(1) : number;
        FirebaseAuth.getInstance().updateCurrentUser(
                new FirebaseUser("phone-" + digits, "+" + digits, null, null, null));
        setResult(RESULT_OK, new IdpResponse(null).toIntent());
        finish();
    }

    /** Backing out cancels the sign-in with no result data. */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
