package com.zalratec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.BannerItem;

/**
 * Shows a web page: the extra "url", or the action url of the BannerItem "item".
 */
public class ExtraWebActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail);
        findViewById(R.id.button_backward).setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        BannerItem item = (BannerItem) getIntent().getSerializableExtra("item");
        if (item != null) {
            ((TextView) findViewById(R.id.text_actionbar_title)).setText(item.getTitle());
            if (url == null) {
                url = item.getActUrl();
            }
        }
        WebView webView = (WebView) findViewById(R.id.sign_web_view);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_backward) {
            finish();
        }
    }
}
