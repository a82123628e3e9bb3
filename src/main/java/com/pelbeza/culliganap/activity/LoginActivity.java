/*
 * Runs the username and password sign-in screen and hands off to the web-based SSO screen. A login
 * attempt first checks the form, then fetches the Firebase messaging token and, on API 21 and
 * above, asks for storage permission. Only after both succeed does loginReq post the credentials,
 * with the token sent as the device id. On a "Success" reply it writes the user fields, the
 * approver role and the remember-me choice to SharedPreferences, creates the session and replaces
 * itself with HomeScreenActivity. The permission step only completes because
 * onRequestPermissionsResult forwards results to PermissionsManager.
 */
package com.pelbeza.culliganap.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.culliganap.Constants;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.SessionManager;
import com.pelbeza.culliganap.permissionutils.PermissionsManager;
import com.pelbeza.culliganap.permissionutils.PermissionsResultAction;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // UI references.
    private AutoCompleteTextView mEmailView;
    /**
     * Any editor action on this field starts a login, whatever its action id.
     */
    private EditText mPasswordView;

    private CheckBox rememberLogin;
    private Spinner spinnerCompany;
    private Button ssoLogin;

    /**
     * Holds the label of the selected spinner item. It starts equal to the first list entry, which
     * is a placeholder rather than a company.
     */
    private String name = "Select Company";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        MySingleton.getInstance().setAppContext(LoginActivity.this);

        mEmailView = findViewById(R.id.email);
        rememberLogin = findViewById(R.id.saveLoginCheckBox);
        spinnerCompany = findViewById(R.id.sso_spinner);
        ssoLogin = findViewById(R.id.ssoLogin);
        // SSOActivity reads this "url" extra but keeps it only if its scheme and host match its
        // own portal constant.
        ssoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SSOActivity.class);
                intent.putExtra("url", "https://portal.example/mobile/index.psg");
                startActivity(intent);
            }
        });


        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                attemptLogin();
                return true;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        Button btnClear = findViewById(R.id.btn_reset);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears only the two fields; the remember checkbox and the stored preferences
                // stay as they are.
                mEmailView.setText("");
                mPasswordView.setText("");
            }
        });


        // Fields are restored only when the last successful login here had remember checked.
        // loginReq always writes an empty saveLoginPassword, so only the user id comes back in
        // practice.
        boolean isSaveLogin = (Boolean) SharedPreferencesUtils.getParam(this, "saveLogin", false);
        if (isSaveLogin) {
            String saveLoginEmail = (String) SharedPreferencesUtils.getParam(this, "saveLoginEmail", "");
            String saveLoginPassword = (String) SharedPreferencesUtils.getParam(this, "saveLoginPassword", "");
            mEmailView.setText(saveLoginEmail);
            mPasswordView.setText(saveLoginPassword);
            rememberLogin.setChecked(isSaveLogin);
        }

        // The first entry matches the initial value of name, so the spinner opens on the
        // placeholder.
        List<String> companyList = new ArrayList<>();
        companyList.add("Select Company");
        companyList.add("Northwind User");
        companyList.add("Other Opco User");

        spinnerCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // onNothingSelected leaves name at its last value.
                name = (String) parent.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Creating adapter for spinner
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, companyList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Setting the adapter
        spinnerCompany.setAdapter(dataAdapter);
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, too short password), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        // Clearing old errors first means only the current attempt's problems are shown.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // The password is checked before the email, so when both fail, focusView ends on the email
        // field. For example, an empty email with password "ab" shows both errors and focuses the
        // email field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that an email address was entered.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        // Every branch that sets cancel also sets focusView, so it is non-null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // From here the attempt is asynchronous. If the token fetch fails, the user only sees
            // a toast and no request is sent.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The messaging token is sent as the device id
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The request waits for the storage permission result. If it is denied, a
                        // toast is shown and loginReq is never called. Below API 21 the code goes
                        // straight to loginReq.
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                String token = task.getResult();
                                // A successful task with a null token throws NullPointerException
                                // here, before any request is built.
                                Objects.requireNonNull(token);
                                loginReq(email, password, token);
                            }

                            @Override
                            public void onDenied() {
                                Toast.makeText(getApplicationContext(), "You must allow permission for update your app.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        String token = task.getResult();
                        Objects.requireNonNull(token);
                        loginReq(email, password, token);
                    }
                }
            });
        }
    }

    /**
     * Lets PermissionsManager deliver onGranted or onDenied to the action registered in
     * attemptLogin. Without this forwarding, that action is never called. Errors are logged to
     * Crashlytics rather than thrown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, builds the JSON body and queues the
     * request through MyApplication. The dialog is also passed to Network.postRequest, and each
     * callback closes it.
     */
    private void loginReq(String email, String password, String token) {
        final String deviceType = "Android";
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        String requestURL = "https://portal.example/rest/login/authenticate";

        JSONObject postparams = new JSONObject();
        // If a put fails, the trace is printed and the request still goes out with the fields
        // added so far.
        try {
            postparams.put("userid", email);
            postparams.put("password", password);
            postparams.put("deviceId", token);
            postparams.put("deviceType", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = Network.postRequest(requestURL, postparams, new INetwork() {
            public void success(JSONObject response) {
                try {
                    pDialog.cancel();
                    // optString returns "" for a missing status, so a reply without a status takes
                    // the failure branch.
                    if (response.optString("status").equalsIgnoreCase("Success")) {


                        // Reads the email field as it is now, which may differ from the email
                        // captured when the attempt started.
                        if (rememberLogin.isChecked()) {
                            SharedPreferencesUtils.setParam(LoginActivity.this, "saveLogin", true);
                            SharedPreferencesUtils.setParam(LoginActivity.this, "saveLoginEmail", mEmailView.getText().toString());
                            // Only the user id is remembered; the password is never stored.
                            SharedPreferencesUtils.setParam(LoginActivity.this, "saveLoginPassword", "");
                        } else {
                            SharedPreferencesUtils.setParam(LoginActivity.this, "saveLogin", false);
                            SharedPreferencesUtils.setParam(LoginActivity.this, "saveLoginEmail", "");
                            SharedPreferencesUtils.setParam(LoginActivity.this, "saveLoginPassword", "");
                        }

                        // Both lists stay empty; HomeScreenActivity receives them as empty extras.
                        ArrayList<String> userNames = new ArrayList<String>();
                        ArrayList<String> employee_ids = new ArrayList<String>();


                        // Uses the email captured at attempt time, not the current field text.
                        SharedPreferencesUtils.setParam(LoginActivity.this, "myEmail", email);
                        SharedPreferencesUtils.setParam(LoginActivity.this, "temp_emp_email", email);


                        // get throws JSONException for a missing key. It is caught below, so the
                        // user stays on this screen with the dialog already closed. customerId
                        // alone falls back to "CUS001" when absent.
                        JSONObject userObj = (JSONObject) response.get("user");
                        SharedPreferencesUtils.setParam(LoginActivity.this, "userId", (String) userObj.get("userId"));
                        SharedPreferencesUtils.setParam(LoginActivity.this, "tempEmployeeId", (String) userObj.get("employeeId"));
                        SharedPreferencesUtils.setParam(LoginActivity.this, "employeeId", (String) userObj.get("employeeId"));
                        SharedPreferencesUtils.setParam(LoginActivity.this, "customerId", userObj.optString("customerId", "CUS001"));
                        SharedPreferencesUtils.setParam(LoginActivity.this, "userName", (String) userObj.get("userName"));
                        SharedPreferencesUtils.setParam(LoginActivity.this, Constants.LOGIN_TYPE, Constants.NORMAL_LOGIN);

                        // Each role with isApproverQueue "1" overwrites roleName, so the last
                        // match wins. If no role matches, roleName keeps whatever value it had
                        // stored before.
                        JSONArray roles = (JSONArray) response.get("roles");
                        for (int i = 0; i < roles.length(); i++) {
                            JSONObject role = roles.getJSONObject(i);
                            if (role.getString("isApproverQueue").equals("1")) {
                                SharedPreferencesUtils.setParam(LoginActivity.this, "roleName", role.getString("roleName"));
                            }
                        }
                        MySingleton.getInstance().setInvoiceChangesDone(true);

                        SessionManager sessionManager = new SessionManager(LoginActivity.this);
                        sessionManager.createLoginSession();

                        // finish removes the login screen from the back stack, so Back from home
                        // does not return here.
                        Intent intent = new Intent(LoginActivity.this, HomeScreenActivity.class);
                        intent.putExtra("usernames", userNames);
                        intent.putExtra("employeeIDs", employee_ids);
                        startActivity(intent);
                        finish();

                    } else {
                        String message = response.optString("message");
                        // A missing or empty message, or the literal text "null", becomes the
                        // generic text. For example, {"status":"Failed"} gives "" and shows
                        // "Please enter valid login details!".
                        message = message.equals("") | message.equalsIgnoreCase("null") ? "Please enter valid login details!" : message;
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The message from the network layer is ignored; the user always sees the same toast.
            public void fail(String message) {
                if (pDialog != null) {
                    pDialog.cancel();
                }
                Toast.makeText(LoginActivity.this, "Network problem, please try again!", Toast.LENGTH_SHORT).show();
            }
        }, pDialog);
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Needs at least three characters: "abc" passes and "ab" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 2;
    }

}
