// Stand-in for the Facebook SDK's sign-in screen (com.facebook.FacebookActivity; see FacebookSdk): the stand-in
// Facebook's login dialog. It takes the account's email and password, asks the dialog host (www.facebook.com, on
// the "optix.server" server) for an access token with the asked permissions, and returns the token, as the served
// dialog does; Back cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_ERROR = "com.facebook.error";

    private EditText email;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub builds its own email and password form from tagged views, while the real
        // activity shows Facebook's hosted login page rather than a form built inside the app.
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook");
        email = field("email", "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = field("password", "Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        message = new TextView(this);
        message.setTag("message");
        Button login = new Button(this);
        login.setTag("login");
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                logIn();
            }
        });
        form.addView(title);
        form.addView(email);
        form.addView(password);
        form.addView(message);
        form.addView(login);
        setContentView(form);
    }

    private EditText field(String tag, String hint, int variation) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        return field;
    }

    private void logIn() {
        final String form = "email=" + encode(email.getText()) + "&password=" + encode(password.getText())
                + "&scope=" + encode(TextUtils.join(",", getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                final JSONObject answer = post(FacebookSdk.url("www.facebook.com", "v3.2/dialog/oauth"), form);
                main.post(new Runnable() {
                    @Override public void run() {
                        JSONObject error = answer.optJSONObject("error");
                        if (error != null) {
                            message.setText(error.optString("message"));
                        } else {
                            // The result carries only the token string, whereas a real Facebook
                            // login yields an access token that also holds the user id, the
                            // granted permissions and an expiry.
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, answer.optString("access_token")));
                            finish();
                        }
                    }
                });
            }
        }, "FacebookLogin").start();
    }

    private static String encode(CharSequence value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            try {
                return new JSONObject().put("error", new JSONObject().put("message", "Facebook cannot be reached."));
            } catch (org.json.JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }
}
