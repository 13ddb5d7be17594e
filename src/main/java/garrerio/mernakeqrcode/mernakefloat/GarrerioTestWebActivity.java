/*
 * Shows a WebView with JavaScript enabled that loads the URL passed in the "url" intent extra, or
 * a fixed default when the extra is missing or empty. JavaScript alerts appear as native dialogs
 * that can't be cancelled, and page starts, page finishes and link loads are logged.
 */
package garrerio.mernakeqrcode.mernakefloat;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garrerio.mernakeqrcode.mernakefloat.util.Logger;
import garrerio.res.R;

public class GarrerioTestWebActivity extends FragmentActivity {

  private WebChromeClient chromeClient = new WebChromeClient() {
    @Override
    public boolean onJsAlert (WebView view , String url , String message , JsResult result) {
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder (view.getContext ());
      alertBuilder.setMessage (message).setPositiveButton ("确定" , null);
      alertBuilder.setCancelable (false);
      alertBuilder.create ().show ();
      result.confirm ();
      return true;
    }
  };

  private WebViewClient webClient = new WebViewClient () {
    @Override
    public void onPageFinished (WebView view , String url) {
      Logger.debug ("________onPageFinished url=" + url);
    }

    @Override public void onPageStarted (WebView view , String url , Bitmap favicon) {
      Logger.debug ("________onPageStarted url=" + url);
    }

    // Defers to the base class, so the WebView loads the link itself and this only logs it.
    @Override public boolean shouldOverrideUrlLoading (WebView view , String url) {
      Logger.debug ("________shouldOverrideUrlLoading url=" + url);
      return super.shouldOverrideUrlLoading (view , url);
    }
  };

  @Override protected void onCreate (@Nullable Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.garrerio_test_webactivity);

    WebView wv = (WebView) this.findViewById (R.id.wv);
    wv.setWebViewClient (webClient);
    wv.setWebChromeClient (chromeClient);
    wv.getSettings ().setJavaScriptEnabled (true);

    String url = getIntent ().getStringExtra ("url");
    Logger.debug (this , "++++++url1=" + url);
    // A null or empty extra falls back to the default page.
    if(url == null || url.isEmpty ()){
      url = "http://www.demo-site.example/test/jump_get_vouter.html";
    }
    Logger.debug (this , "++++++url2=" + url);
    wv.loadUrl (url);
  }
}
