/*
 * main runs the Run test through JUnitCore, prints each failure's trace and exits with 0 or 1, so
 * it can start as a plain program. The test creates the manifest's content providers in initOrder
 * order, reports the Application's database and subscribed messaging topics, and then builds the
 * launcher activity. It follows the chain of started intents: each target is built and settled,
 * and a visible agree button is pressed. A screen that finishes hands its result back to its
 * opener, which becomes current again. When no intent with a component is pending, the last
 * screen's texts and image are written out.
 */
package start;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talmelio.basecal.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.resources.ViewIds;

/**
 * Starts the app as its host does, under Robolectric: the Application from the manifest, then the
 * activity of the manifest's MAIN/LAUNCHER intent. Prints what the start did and the texts on the
 * screen it reaches, and writes that screen to target/start-screen.png.
 */
public class AppStart {

    public static void main(String[] args) {
        // Running through JUnitCore makes the Robolectric runner apply even when this is started
        // from main.
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed, so a calling script can check the start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            // The host installs the manifest's content providers, highest initOrder first;
            // Robolectric leaves that to us.
            Application app = (Application) RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            // Sorts in descending initOrder; for example, orders 100, 0 and 50 become 100, 50 and
            // 0.
            java.util.Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo provider : providers) {
                // create(provider) passes the manifest's ProviderInfo, so each provider gets its
                // declared authority and metadata.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
            System.out.println("Application: " + app.getClass().getName());
            // A null database is reported instead of failing, so the start goes on to the
            // launcher.
            if (app.getDatabase() == null) {
                System.out.println("Database: not opened");
            } else {
                // Counts every row of obj_store_data, and how many of their ids getCellData
                // returns non-null for.
                int rows = 0;
                int cells = 0;
                try (Cursor c = app.getDatabase().getReadableDatabase()
                        .rawQuery("SELECT _id FROM obj_store_data", null)) {
                    while (c.moveToNext()) {
                        rows++;
                        if (app.getDatabase().getCellData(c.getString(0)) != null) cells++;
                    }
                }
                System.out.println("Database: " + app.getDatabase().getDatabaseName() + " opened, "
                        + cells + " of " + rows + " cell data rows loaded");
            }
            System.out.println("Topics subscribed: " + FirebaseMessaging.getInstance().getSubscribedTopics());

            // Limited to the app's own package, and the first match is used.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                System.out.println("Launcher activity: none in the manifest");
                return;
            }
            // setClassName makes the intent explicit and names the resolved activity, so the
            // activity sees a launch intent with its own component.
            launcher.setClassName(app, found.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            settle(activity);
            Activity shown = activity;
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("Launcher activity: " + activity.getClass().getName());
            // An intent without a component cannot be built here, so it ends the chain just as no
            // intent does.
            while (next != null && next.getComponent() != null) {
                // Kept so that a screen which finishes can hand its result back.
                Activity opener = shown;
                shown = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle(shown);
                System.out.println("Started: " + shown.getClass().getName());
                // A first run shows the terms: the start accepts them, as the user does.
                View agree = shown.findViewById(ViewIds.agree_button);
                if (agree != null && agree.getVisibility() == View.VISIBLE) {
                    System.out.println("Pressed: " + ((TextView) agree).getText());
                    agree.performClick();
                    settle(shown);
                }
                // If the shown screen finished while its opener is alive, the opener receives the
                // result code and intent for next, as a result from a started activity arrives.
                // The opener then becomes current again, and its next started intent continues the
                // chain.
                if (shown.isFinishing() && !opener.isFinishing()) {
                    org.robolectric.Shadows.shadowOf(opener).receiveResult(next,
                            org.robolectric.Shadows.shadowOf(shown).getResultCode(),
                            org.robolectric.Shadows.shadowOf(shown).getResultIntent());
                    settle(opener);
                    shown = opener;
                }
                next = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen texts:");
            printTexts(root);
            // Both sides are at least 1, because createBitmap rejects 0 for a root that was never
            // laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist for the stream to open.
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getPath());
        }

        /** Runs the main looper a few seconds and draws the screen, as frames do. */
        private static void settle(Activity activity) throws InterruptedException {
            // Thirty rounds of 100 ms give 3 s of looper time and about 0.6 s of wall time.
            // Drawing in each round lets work that happens during drawing run, as it would on real
            // frames.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                View decor = activity.getWindow().getDecorView();
                decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                        Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
                Thread.sleep(20);
            }
        }

        private static void printTexts(View view) {
            // An invisible or gone view is skipped together with all its children, and empty texts
            // are not printed.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }
}
