package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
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

/**
 * Starts the app as its host does, under Robolectric: the Application from the manifest, then the
 * activity of the manifest's MAIN/LAUNCHER intent. Prints what the start did and the texts on the
 * screen it reaches, and writes that screen to target/start-screen.png.
 */
public class AppStart {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            // The host installs the manifest's content providers; Robolectric leaves that to us.
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
            Application app = (Application) RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            if (app.getDatabase() == null) {
                System.out.println("Database: not opened");
            } else {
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

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                System.out.println("Launcher activity: none in the manifest");
                return;
            }
            launcher.setClassName(app, found.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            ShadowLooper.idleMainLooper();
            Activity shown = activity;
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("Launcher activity: " + activity.getClass().getName());
            while (next != null && next.getComponent() != null) {
                shown = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("Started: " + shown.getClass().getName());
                next = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen texts:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getPath());
        }

        private static void printTexts(View view) {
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
