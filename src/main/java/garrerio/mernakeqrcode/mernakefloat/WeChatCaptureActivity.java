/*
 * Puts a bare SurfaceView on screen and, once its surface exists, opens the default camera and
 * feeds every preview frame to onPreviewFrame. Each frame is read as a grey image and passed to a
 * QR reader. The first frame that decodes sets result 68 with the text and finishes. Both onPause
 * and surfaceDestroyed go through release, whose null check makes a second call do nothing.
 */
package garrerio.mernakeqrcode.mernakefloat;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import garrerio.mernakeqrcode.mernakefloat.util.Logger;

/**
 * Scans a QR code from the camera preview and returns its text as extra "result" with result code 68.
 */
public class WeChatCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
  public static final int RESULT_SCANNED = 68;
  private final QRCodeReader reader = new QRCodeReader ();
  private Camera camera;

  @Override protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    SurfaceView surface = new SurfaceView (this);
    setContentView (surface);
    surface.getHolder ().addCallback (this);
  }

  @Override public void surfaceCreated (SurfaceHolder holder) {
    try {
      // If opening the camera or attaching the preview throws, the error is logged and the screen
      // closes with no result set.
      camera = Camera.open ();
      camera.setPreviewDisplay (holder);
      camera.setPreviewCallback (this);
      camera.startPreview ();
    } catch (Exception e) {
      Logger.error (this , "camera " + e);
      finish ();
    }
  }

  @Override public void surfaceChanged (SurfaceHolder holder , int format , int width , int height) {
  }

  @Override public void surfaceDestroyed (SurfaceHolder holder) {
    release ();
  }

  @Override public void onPreviewFrame (byte[] data , Camera cam) {
    // The frame's dimensions come from the camera's preview size. PlanarYUVLuminanceSource reads
    // the first width*height bytes as luminance and crops nothing, so the whole frame is scanned
    // without mirroring.
    Camera.Size size = cam.getParameters ().getPreviewSize ();
    try {
      String text = reader.decode (new BinaryBitmap (new HybridBinarizer (new PlanarYUVLuminanceSource (data ,
          size.width , size.height , 0 , 0 , size.width , size.height , false)))).getText ();
      setResult (RESULT_SCANNED , new Intent ().putExtra ("result" , text));
      finish ();
    } catch (ReaderException e) {
      Logger.debug (this , "no code in frame");
    }
  }

  @Override protected void onPause () {
    super.onPause ();
    release ();
  }

  private void release () {
    if (camera != null) {
      // The callback is cleared before release so that no further frame reaches onPreviewFrame for
      // a camera that has been freed.
      camera.setPreviewCallback (null);
      camera.release ();
      camera = null;
    }
  }
}
