/*
 * Shows either the terms of use or the privacy page in a WebView, chosen by the fromAction extra
 * sent from AboutFragment. A progress message is shown before loading, and the WebView client
 * closes it when the page finishes. Both the home button and back simply finish the activity.
 */
package com.mivitra.taxi.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.util.Messages;

public class TermOfUseActivity extends PsgActivity {
    @InjectView(R.id.wvTermOfUse)
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The client is set before any loadUrl, so onPageFinished, which closes the progress shown
        // below, is delivered for the first page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Messages.closeMessage();
            }
        });
        Messages.showProgress(this);
        webView.getSettings().setJavaScriptEnabled(true);


        Intent intent = getIntent();
        if(intent != null){
            // A missing extra defaults to 0, which falls into the privacy branch just as 2 does;
            // only 1 loads the terms.
            int fromAction = intent.getIntExtra("fromAction",0);
            if( fromAction == 1) {
                if("demoflavor".equals("chofer")) {
                    webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + getString(R.string.link_term));
                }else{
                    webView.loadUrl(getString(R.string.link_term));
                }
            }else{
                // Only the privacy page changes the title.
                setTitle(getString(R.string.privacy));
                webView.loadUrl(getString(R.string.link_privacy));
            }
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.term_of_user_activity;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
