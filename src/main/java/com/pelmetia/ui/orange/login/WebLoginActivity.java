package com.pelmetia.ui.orange.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.ui.BaseActivity;

import utils.Logger;

public class WebLoginActivity extends BaseActivity
{
    private static final String TAG = WebLoginActivity.class.getSimpleName();

    public static final String LOGIN_URL_KEY = "LOGIN_URL_KEY";
    public static final String SERVICE_NAME_KEY = "SERVICE_NAME_KEY";

    /**
     * Written by the WebViewClient when the custom-scheme URL arrives, then read by respondWithOk.
     */
    private String resultUrl;

    @Bind(R.id.img_back)
    protected ImageView img_back;

    @Bind(R.id.wv_orange)
    protected WebView wv_orange;

    @Bind(R.id.fl_progress)
    protected FrameLayout fl_progress;

    @Bind(R.id.txt_title)
    protected TextView txt_title;

    @Override
    protected void init()
    {
        super.init();
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.orange_login_orange;
    }

    @Override
    protected void onCreateFinished()
    {
        super.onCreateFinished();

        String serviceName = getIntent().getStringExtra(SERVICE_NAME_KEY);
        // Only the first character is upper-cased, so "orange" becomes "Orange"; because charAt(0)
        // is read, the extra must be a non-empty string.
        String capitalServiceName = serviceName.toUpperCase().charAt(0) + serviceName.substring(1);
        txt_title.setText(capitalServiceName);

        // The progress overlay is shown only here and stays up until onPageFinished hides it.
        fl_progress.setVisibility(View.VISIBLE);
        wv_orange.getSettings().setJavaScriptEnabled(true);
        wv_orange.getSettings().setLoadWithOverviewMode(true);
        wv_orange.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.d(TAG, "shouldOverrideUrlLoading() url=" + url);
                // Ordinary pages are left to the WebView. Only a URL with the custom scheme is
                // intercepted, and its full text becomes the result.
                if (!url.startsWith("instantify://"))
                {
                    return false;
                }
                resultUrl = url;
                respondWithOk();
                // Returning true stops the WebView from loading the intercepted URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // This runs for every finished page, but the overlay is never shown again, so
                // later page loads run without it.
                fl_progress.setVisibility(View.GONE);
            }
        });

        String loginUrl = getIntent().getStringExtra(LOGIN_URL_KEY);
        wv_orange.loadUrl(loginUrl);
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                respondWithCancel();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back never steps through the WebView's history; it always
        // cancels the login.
        respondWithCancel();
    }

    private void respondWithCancel()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void respondWithOk()
    {
        Intent data = new Intent();
        // The key is a literal here, so the caller must read the result URL under exactly
        // "SERVICE_RESPONSE_RESULT_URL_KEY".
        data.putExtra("SERVICE_RESPONSE_RESULT_URL_KEY", resultUrl);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
