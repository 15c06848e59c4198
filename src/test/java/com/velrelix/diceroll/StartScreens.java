/*
 * Starts every launcher entry of the app under Robolectric with native graphics, so drawing
 * produces real pixels. Each entry has Roll pressed and two seconds of main-looper time passed.
 * The class name, launcher label, face resource names and button text are then printed, and the
 * whole window is drawn into a bitmap and written as a PNG under target. A fake decoder and
 * accelerometer are installed first so the screens' start sound and shake listener have something
 * to use.
 */
package com.velrelix.diceroll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start, as the launcher does it: every MAIN/LAUNCHER entry of the app is started, Roll is
 * pressed, and the screen is printed and saved as target/<ActivityName>.png. Run by the README's
 * start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void startEachLauncherEntry() throws Exception {
        // The phone's decoder and accelerometer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            // An explicit component with the launcher's action and category, the way a launcher
            // tap delivers it.
            Intent intent = new Intent(launcher).setClassName(context, entry.activityInfo.name);
            // asSubclass throws ClassCastException if the entry's class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            activity.findViewById(R.id.roll_dice).performClick();
            // Lets the roll animation and sound complete, so the faces read below are the final
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            StringBuilder faces = new StringBuilder();
            for (int id : new int[] {R.id.dice_view1, R.id.dice_view2, R.id.dice_view3}) {
                ImageView die = activity.findViewById(id);
                // Screens with fewer dice lack the later views, so findViewById gives null for
                // them.
                if (die != null) {
                    // Prints resource names such as dice4 rather than numeric ids.
                    faces.append(' ').append(context.getResources().getResourceEntryName(
                            shadowOf(die.getDrawable()).getCreatedFromResId()));
                }
            }
            String name = activity.getClass().getSimpleName();
            System.out.println(name + " (" + entry.loadLabel(context.getPackageManager()) + "):"
                    + faces + ", button "
                    + ((Button) activity.findViewById(R.id.roll_dice)).getText());

            View screen = activity.getWindow().getDecorView();
            // The decor view covers the whole window, status bar area included.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory and the target directory must already
            // exist; a later run replaces the file.
            try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
