// Stand-in for the TV box that runs the app: Robolectric hosts it. This is the README's start:
//   mvn -q test -Dtest=TvBox [-Dtvbox.deviceId=..] [-Dtvbox.productId=..] [-Dtvbox.orderCode=..]
//       [-Dtvbox.loginServer=false]
// It starts the stand-in servers, launches nvnproject, runs the main looper until the game has
// started or the loading screen shows its message, prints the screen, then calls initstr,
// chenmicheck and pay as the game's native code would. The tests use its helpers too.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvato.tordedex.R;
import com.renvato.tordedex.nvnproject;
import com.tordedex.tv.sdk.PayActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TvBox {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Servers.start(!"false".equals(System.getProperty("tvbox.loginServer")));
        nvnproject game = launch(System.getProperty("tvbox.deviceId", "tv-box-0001")).get();
        idleUntil(60000, () -> gameStarted(game) || loadingMessage(game) != null);
        System.out.println("screen: " + screen(game));
        if (!gameStarted(game)) {
            return;
        }
        System.out.println("initstr: " + initstr(game));
        idleUntil(3000, () -> "1".equals(game.chenmicheck()));
        System.out.println("chenmicheck: " + game.chenmicheck());
        String payResult = pay(game, System.getProperty("tvbox.productId", "gem60"),
                System.getProperty("tvbox.orderCode", "order-" + System.currentTimeMillis()));
        System.out.println("pay: the game received " + payResult);
    }

    /** Sets the device's ANDROID_ID and launches the app as the launcher would. */
    public static ActivityController<nvnproject> launch(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        return Robolectric.buildActivity(nvnproject.class).setup();
    }

    /** Launches the app and runs it until the game has started; fails when it does not. */
    public static nvnproject started(String deviceId) throws InterruptedException {
        nvnproject game = launch(deviceId).get();
        if (!idleUntil(30000, () -> gameStarted(game))) {
            throw new AssertionError("the game did not start: " + screen(game));
        }
        return game;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    /** True once realstart has replaced whatever was shown by the game's view. */
    public static boolean gameStarted(nvnproject game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return content.getChildCount() > 0 && game.findViewById(R.id.progressBar) == null;
    }

    /** The loading screen's message once it shows one other than the download's percentage. */
    public static String loadingMessage(nvnproject game) {
        TextView title = game.findViewById(R.id.lblTitle);
        String text = title == null ? "" : title.getText().toString();
        return text.isEmpty() || text.endsWith("%") ? null : text;
    }

    /** Calls initstr as the game does and waits until the game's library got the real-name check. */
    public static String initstr(nvnproject game) throws InterruptedException {
        System.clearProperty("game.SetRenZhengResult");
        String app = game.initstr("");
        idleUntil(10000, () -> System.getProperty("game.SetRenZhengResult") != null);
        return app;
    }

    /** Calls pay as the game does, brings up the screen it starts, and returns what the game got. */
    public static String pay(nvnproject game, String productId, String orderCode) throws InterruptedException {
        System.clearProperty("game.SetPayResult");
        game.pay(productId, orderCode);
        idleUntil(30000, () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && PayActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(PayActivity.class, started).setup();
            }
            return System.getProperty("game.SetPayResult") != null;
        });
        return System.getProperty("game.SetPayResult");
    }

    /** What the screen shows: each text, progress bar and image, in layout order. */
    public static String screen(nvnproject game) {
        StringBuilder shown = new StringBuilder();
        describe(game.findViewById(android.R.id.content), shown);
        return shown.length() == 0 ? "(nothing)" : shown.toString();
    }

    private static void describe(View view, StringBuilder shown) {
        if (view instanceof TextView) {
            shown.append("[text: ").append(((TextView) view).getText()).append("] ");
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            shown.append("[progress: ").append(bar.getProgress()).append('/').append(bar.getMax()).append("] ");
        } else if (view instanceof ImageView) {
            shown.append(((ImageView) view).getDrawable() == null ? "[no image] " : "[image] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
