// Stand-in for the device: starts the app (MainActivity) under Robolectric, the host here, with the
// platform stand-in serving the sample pages, then prints what the screen shows and writes a
// screenshot to target/screenshot.png. Run: mvn -q test -Dtest=DeviceHost -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import java.io.FileOutputStream;
import java.time.Duration;

import nu.bi.binuapp.MainActivity;
import nu.bi.binuproxy.BinuProxy;
import nu.bi.coreapp.BinuWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class DeviceHost {

    @Test
    public void start() throws Exception {
        PlatformStub.start(8471, 8472);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        settle();
        System.out.println("free status: " + BinuProxy.FREE_STATUS);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        print(root);
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screenshot: target/screenshot.png");
        } catch (RuntimeException e) {
            System.out.println("no screenshot here: " + e);
        }
    }

    /** Lets the page load and its images arrive: up to 10 s of main looper turns. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void print(View v) {
        if (v instanceof BinuWebView) {
            System.out.println("web view: " + shadowOf((BinuWebView) v).getLastLoadedUrl()
                + " proxy " + ((BinuWebView) v).getProxyMode()
                + " js " + ((BinuWebView) v).getSettings().getJavaScriptEnabled());
        } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println("text: " + ((TextView) v).getText());
        } else if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            System.out.println("image: " + (d == null ? "none" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
