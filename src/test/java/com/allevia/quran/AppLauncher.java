package com.allevia.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevia.quran.reading.ReadingFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in Robolectric, the way the README's start command runs it (not part of the tests):
 * the manifest's launcher activity, or -Dlaunch.activity=class with -Dlaunch.extras=key=text,key:int=5.
 * Activities that it starts follow one another; the texts of the last screen are printed and a PNG of
 * it is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final Map<String, Service> services = new HashMap<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String qualifiers = System.getProperty("launch.qualifiers", ""); // e.g. w360dp-h640dp-xxhdpi: 1080x1920 px is 360dp wide
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        String name = System.getProperty("launch.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String extra : System.getProperty("launch.extras", "").split(",")) {
            if (extra.isEmpty()) continue;
            String[] pair = extra.split("=", 2);
            if (pair[0].endsWith(":int")) intent.putExtra(pair[0].substring(0, pair[0].length() - 4), Integer.parseInt(pair[1]));
            else intent.putExtra(pair[0], pair[1]);
        }
        ShadowEnvironment.addExternalDir("target/storage"); // the device's shared storage, where the OBB folder lies
        bindServices(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // every sound plays, a minute long
        if (Boolean.getBoolean("launch.reading")) ReadingFixture.install(); // what the reader's downloads would leave
        Activity activity = start(intent);
        for (long quiet = System.nanoTime() + 3_000_000_000L; System.nanoTime() < quiet; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                quiet = System.nanoTime() + 3_000_000_000L;
            }
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null) {
                service(started).onStartCommand(started, 0, 1);
            }
            Thread.sleep(100);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Robolectric hands a null binder to bindService unless told which service answers: as the system would, each declared service answers. */
    private static void bindServices(Application app) throws Exception {
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, info.name);
            try {
                IBinder binder = service(intent).onBind(intent);
                if (binder == null) continue;
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
                // The online player binds with its play action; a bind is matched on the action too.
                Intent play = new Intent(intent).setAction("PLAY_NEW_MEDIA");
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(play, intent.getComponent(), binder);
            } catch (Exception | LinkageError e) {
                System.out.println("Not bound: " + info.name + " (" + e + ")");
            }
        }
    }

    /** One instance of each service, created on its first use, as the system keeps it. */
    @SuppressWarnings("unchecked")
    private static Service service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            services.put(name, service);
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
