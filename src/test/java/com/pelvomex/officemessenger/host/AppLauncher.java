/*
 * Runs the program's first screen off-device for a person to look at. It starts the server from a
 * data file, points the program's API base URL at it, and opens LoginAct, then prints every
 * visible text and hint and writes a 720 by 1280 PNG. With om.company set, it fills the three
 * login fields and logs in. It then polls up to about 30 seconds for the activity the program
 * starts next, which it shows the same way.
 */
package com.pelvomex.officemessenger.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.stubserver.MessengerServer;
import com.pelvomex.officemessenger.ui.login.LoginAct;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part only: starts the stand-in server and the manifest's launcher activity (LoginAct)
 * under Robolectric, prints the texts the screen shows and saves it as a PNG. Given
 * -Dom.company, -Dom.id and -Dom.password it types them, presses login and, once the program
 * opens the main screen, shows that the same way. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // om.data picks the seed file, with a default path when it is not set.
        MessengerServer.Ports ports = MessengerServer.start(System.getProperty("om.data", "stubs/server/data.json"));
        // Loopback address and the HTTP port the server reports.
        PathConfig.apiBaseUrl = "http://127.0.0.1:" + ports.http;
        // Granted before the screen is built, so the program's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(LoginAct.class).setup().get();
        show(screen, "target/screen-login.png");

        String company = System.getProperty("om.company");
        if (company == null) return;
        ((EditText) screen.findViewById(R.id.etCompanyCode)).setText(company);
        ((EditText) screen.findViewById(R.id.etUserName)).setText(System.getProperty("om.id", ""));
        ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("om.password", ""));
        screen.findViewById(R.id.btnLogin).performClick();
        View agree = screen.findViewById(R.id.confirmButton);
        // The consent button's parent is its panel; the button is clicked only when that panel is
        // showing.
        if (((View) agree.getParent()).getVisibility() == View.VISIBLE) agree.performClick();

        Intent next = null;
        // 300 rounds of 100 ms, about 30 seconds. Each round runs the main looper's queued work
        // and takes the next started activity's intent, if any.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            // With nothing started, the login screen is saved again, overwriting the first PNG
            // with the state after the attempt.
            show(screen, "target/screen-login.png");
            return;
        }
        // Rebuilt from the intent's class name and the intent itself, so its extras reach the new
        // activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(type, next).setup().get(), "target/screen-next.png");
        MessengerServer.stop();
    }

    private static void show(Activity activity, String png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // Exact 720 by 1280 to match the bitmap; under NATIVE graphics mode the draw below
        // produces real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditTexts and buttons are TextViews too, so an empty field prints its hint in brackets.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
