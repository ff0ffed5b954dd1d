/*
 * A Fragment that hosts a WebView, built by one of three factories that store a plain URL, a
 * payment URL, or HTML data with a base URL in its arguments. onCreateView inflates the layout and
 * applies default settings: a custom client, no caching, JavaScript, an "Android" bridge and
 * back-key history navigation. onActivityCreated then picks what to load. In payment mode the
 * "Android" bridge is replaced by the Spreedly handler, whose callbacks end in toasts, a dialog or
 * finishing the host activity. Page results from the default bridge reach the
 * JavascriptFuncCallback set through setCallback.
 */
package prilatia.net.optixapp.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.canvas.ui.CanvasExtensionsKt;
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity;

public class OptixWebViewFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * While null, results from loginAs and canvasCommand are dropped.
     */
    private JavascriptFuncCallback callback = null;

    public static OptixWebViewFragment instance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);

        OptixWebViewFragment fragment = new OptixWebViewFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Only "data" is checked at load time; "baseUrl" may be null.
     */
    public static OptixWebViewFragment instance(String baseUrl, String data) {
        Bundle arguments = new Bundle();
        arguments.putString("baseUrl", baseUrl);
        arguments.putString("data", data);

        OptixWebViewFragment fragment = new OptixWebViewFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public static OptixWebViewFragment spreedlyInstance(String spreedlyUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("spreedlyUrl", spreedlyUrl);

        OptixWebViewFragment fragment = new OptixWebViewFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public OptixWebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = (WebView) v.findViewById(R.id.contentWebView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // Runs after webView is assigned, because setBackWithinWebView returns early when the
        // field is null.
        setupWithDefaults(webView);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        // Keys are tried in order url, spreedlyUrl, data, so the first one present wins even if a
        // bundle holds several.
        if (hasArgs(args, "url")) {
            webView.loadUrl(args.getString("url"), null);
        } else if (hasArgs(args, "spreedlyUrl")) {
            // Registering under the same "Android" name replaces the default handler. It has to
            // happen before loadUrl so the loaded page sees it.
            setupWithSpreedly(webView);
            webView.loadUrl(args.getString("spreedlyUrl"), null);
        } else if (hasArgs(args, "data")) {
            webView.loadDataWithBaseURL(
                    args.getString("baseUrl"),
                    args.getString("data"),
                    "text/html",
                    "utf-8",
                    null
            );
        }
    }

    /**
     * Only a missing or null value counts as absent; an empty string still counts as present.
     */
    private boolean hasArgs(@Nullable Bundle args, String key) {
        return args != null &&
                args.getString(key, null) != null;
    }

    private void setupWithDefaults(WebView webView) {
        webView.setWebViewClient(new OptixWebViewClient());
        // Caching is turned off, so every load goes to the network.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSaveFormData(true);
        // Pages reach this object as "Android", and only its @JavascriptInterface methods are
        // callable.
        webView.addJavascriptInterface(new JavaScriptHandler(getContext()), "Android");
        setBackWithinWebView();
    }

    private void setupWithSpreedly(WebView webView) {
        webView.getSettings().setSupportZoom(false);
        webView.addJavascriptInterface(new SpreedlyJavaScriptHandler(getContext()), "Android");
    }

    private final class OptixWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The bar shows only for a non-empty URL, and any finished load hides it.
            if (!TextUtils.isEmpty(url)) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // mailto links go to an email app and tel links to the dialer with the number filled
            // in; after either, the current page reloads. If no app can handle the intent, only a
            // stack trace is printed. Every other URL loads inside this same WebView, so each case
            // returns true.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                view.reload();
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                view.reload();
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        private Intent newEmailIntent(String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array, so the single address is wrapped.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc);
            intent.setType("message/rfc822");
            return intent;
        }
    }

    /**
     * Default bridge; loginAs and canvasCommand both hand their string to invokeCallback
     * unchanged.
     */
    public class JavaScriptHandler {

        Context mContext;

        private JavaScriptHandler(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void loginAs(String result) {
            invokeCallback(result);
        }

        @JavascriptInterface
        public void canvasCommand(String result) {
            invokeCallback(result);
        }

        /**
         * Expects JSON with a "command" field. "close" asks the host activity to close, and
         * "android_package" opens the store page for the package id held in "url". Any other
         * command does nothing. For example, {"command":"android_package","url":"some.package"}
         * opens the listing for some.package. Null or malformed JSON shows the generic failure
         * toast.
         */
        @JavascriptInterface
        public void optixWebviewCallback(String jsonAsString) {
            if (jsonAsString == null) {
                Toast.makeText(mContext, getString(R.string.Webview_fragment_generic_callback_failure), Toast.LENGTH_LONG).show();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonAsString);

                // Check if there is a 'command' node
                if (jsonObject.optString("command", "").equals("close")) {

                    if (getActivity() != null)
                        CanvasExtensionsKt.customCloseFromServer(getActivity());

                } else if (jsonObject.optString("command", "").equals("android_package")) {
                    String packageId = jsonObject.optString("url", "");

                    openGooglePlayStore(packageId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.Webview_fragment_generic_callback_failure), Toast.LENGTH_LONG).show();
            }

        }

        /**
         * A null result triggers the error callback and any other result is passed on; with no
         * callback set, nothing happens.
         */
        private void invokeCallback(String result) {
            if (result == null) {
                if (callback != null)
                    callback.onJavascriptFuncInvocationError();
            } else {
                if (callback != null)
                    callback.onJavascriptFuncInvoked(result);
            }
        }

        /**
         * Tries the market scheme first, then falls back to the web store page when no app handles
         * it.
         */
        private void openGooglePlayStore(String packageId) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
                startActivity(i);
            }
        }
    }

    public class SpreedlyJavaScriptHandler {

        Context mContext;

        private SpreedlyJavaScriptHandler(Context context) {
            mContext = context;
        }

        /**
         * A null response counts as success. Otherwise type_id and is_verified each default to 1.
         * {"type_id":2,"is_verified":0} shows the unverified dialog, {"type_id":2} shows the
         * verified toast and finishes, and malformed JSON finishes without a toast.
         */
        @JavascriptInterface
        public void addPaymentMethodCallbackSuccess(String response) {

            if (response == null) {
                Toast.makeText(mContext, getString(R.string.SpreedlyWebview_payment_method_added_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else {

                try {

                    JSONObject responseJson = new JSONObject(response);

                    // a missing type_id is treated as type 1
                    int typeId = responseJson.optInt("type_id", 1);
                    int isVerified = responseJson.optInt("is_verified", 1);

                    // type 1 needs no verification
                    if (typeId == 1) {
                        Toast.makeText(mContext, getString(R.string.SpreedlyWebview_payment_method_added_successfully), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    // if its not verified, show user
                    else if (isVerified == 0) {
                        showUnverifiedDialog();
                    }
                    else {
                        Toast.makeText(mContext, getString(R.string.SpreedlyWebview_payment_method_verified_successfully), Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    finish();
                }

            }
        }

        /**
         * A null error shows the generic failure text. With JSON, the "error" field is shown, and
         * a missing field gives an empty message.
         */
        @JavascriptInterface
        public void addPaymentMethodCallbackFailure(String error) {

            if (error == null) {
                Toast.makeText(mContext, getString(R.string.SpreedlyWebview_payment_method_added_failure), Toast.LENGTH_LONG).show();
            } else {

                try {
                    JSONObject errorJson = new JSONObject(error);
                    String errorStr = errorJson.optString("error", "");

                    Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.SpreedlyWebview_payment_method_added_failure), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * The dialog cannot be cancelled, so only OK dismisses it, and OK finishes the host. It
         * returns early if the fragment is no longer attached.
         */
        private void showUnverifiedDialog() {

            if (getContext() == null)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.SpreedlyWebview_payment_method_unverified))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * A SpreedlyWebViewActivity host is finished through setResultAndFinish, any other host
         * through a plain finish, and nothing happens when the fragment is detached.
         */
        private void finish() {
            if (getActivity() instanceof SpreedlyWebViewActivity) {
                ((SpreedlyWebViewActivity) getActivity()).setResultAndFinish();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }

    }

    public void setBackWithinWebView() {
        if (webView == null)
            return;

        // On back key-down, the WebView steps back through its history while it can. Otherwise the
        // listener returns false, so the back press falls through to the activity.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });
    }

    public void setCallback(JavascriptFuncCallback callback) {
        this.callback = callback;
    }


    /**
     * onJavascriptFuncInvoked receives non-null bridge results, and
     * onJavascriptFuncInvocationError runs for null ones.
     */
    public interface JavascriptFuncCallback {
        abstract void onJavascriptFuncInvoked(String response);

        abstract void onJavascriptFuncInvocationError();
    }
}
