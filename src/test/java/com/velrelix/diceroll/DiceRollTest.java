/*
 * Drives each of the three dice screens through Robolectric by starting them, pressing Roll and
 * feeding accelerometer readings, then checks sound, faces, status bar colour and listener
 * registration. phone() installs a fake media decoder and accelerometer before each test and
 * records every MediaPlayer the app creates, so tests count rolls by counting players. start()
 * clears that record and keeps the controller in shown, which the lifecycle check later pauses,
 * stops and restarts. Expected faces come from a java.util.Random seeded like the screen's own
 * static random and replayed in the draw order the tests expect.
 */
package com.velrelix.diceroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The jobs of the three screens, run through the activities as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class DiceRollTest {

    /**
     * One seed serves both the screen's random and the local Random, so both yield the same
     * sequence of values.
     */
    private static final long SEED = 42;
    /**
     * Index k holds the view of die k + 1.
     */
    private static final int[] FACE_VIEWS = {R.id.dice_view1, R.id.dice_view2, R.id.dice_view3};

    private final List<MediaPlayer> players = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Controller of the most recently started screen, so a helper can drive its lifecycle without
     * the test passing it in.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void phone() {
        // Every clip reports a 300 ms duration and no preparation delay, so a sound ends well
        // inside one settle().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Players are kept in creation order, so index 0 after start() is the start sound and the
        // next one belongs to the first roll.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric offers no accelerometer by default, so the screens would have nothing to
        // register their shake listener on.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    @Test
    public void eachScreenIsALauncherEntryAndStartsWithSoundStatusColourAndShakeListener() {
        Context context = RuntimeEnvironment.getApplication();
        // Limited to this package so other apps' launcher entries are not counted.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        Set<String> entries = new HashSet<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(info.activityInfo.name);
        }
        // Exactly these three classes must be launcher entries, no more and no fewer.
        assertEquals(Set.of(DiceRollOne.class.getName(), DiceRollTwo.class.getName(),
                DiceRollThree.class.getName()), entries);

        // The colour each screen is expected to give its status bar.
        int colour = context.getColor(R.color.colorButtton);
        DiceRollOne one = start(DiceRollOne.class);
        assertStarted(one, one.sensorListener, colour);
        DiceRollTwo two = start(DiceRollTwo.class);
        assertStarted(two, two.sensorListener, colour);
        DiceRollThree three = start(DiceRollThree.class);
        assertStarted(three, three.sensorListener, colour);
    }

    @Test
    public void oneDieRollButtonShowsTheDrawnFaceWhenTheShakeEnds() {
        DiceRollOne activity = start(DiceRollOne.class);
        ImageView die = activity.findViewById(R.id.dice_view1);
        // Seeded after start(), so any draws made while starting do not shift the sequence.
        DiceRollOne.random.setSeed(SEED);
        int expected = new Random(SEED).nextInt(6) + 1;

        activity.rollDice.performClick();
        // Index 1, because index 0 is the start sound recorded by start().
        assertTrue(players.get(1).isPlaying());
        assertEquals(AnimationUtils.loadAnimation(activity, R.anim.shake).getDuration(),
                die.getAnimation().getDuration());
        // Right after the click the face has not changed yet; the drawn face only appears once the
        // shake animation runs out.
        assertEquals(R.drawable.dice1, face(die));

        // Advances two seconds of main-looper time, enough for the animation to end and the 300 ms
        // sound to finish.
        settle();
        assertEquals(dice(expected), face(die));
    }

    @Test
    public void oneDieShakeRollsOnlyPastTheThreshold() {
        DiceRollOne activity = start(DiceRollOne.class);
        ImageView die = activity.findViewById(R.id.dice_view1);
        shake(21f);  // a gentle move: the level rises by about 11.2, to at most 12
        shake(SensorManager.GRAVITY_EARTH);  // back at rest: the level falls below 0
        // Still only the start sound, so neither reading started a roll.
        assertEquals(1, players.size());
        assertNull(die.getAnimation());

        // The reading before this was at rest, so the jump to 25 counts as one strong shake.
        assertFaces(activity, DiceRollOne.random, () -> shake(25f), 1);
        assertShakeRollsOnlyWhileShown(DiceRollOne.random, 1);
    }

    @Test
    public void twoDiceRollFromButtonAndShake() {
        DiceRollTwo activity = start(DiceRollTwo.class);
        assertFaces(activity, DiceRollTwo.random, activity.rollDice::performClick, 2);
        assertFaces(activity, DiceRollTwo.random, () -> shake(25f), 2);
        assertShakeRollsOnlyWhileShown(DiceRollTwo.random, 2);
    }

    @Test
    public void threeDiceRollFromButtonAndShake() {
        DiceRollThree activity = start(DiceRollThree.class);
        assertFaces(activity, DiceRollThree.random, activity.rollDice::performClick, 3);
        assertFaces(activity, DiceRollThree.random, () -> shake(25f), 3);
        assertShakeRollsOnlyWhileShown(DiceRollThree.random, 3);
    }

    @Test
    public void randomDiceValueGivesEachOfOneToSix() {
        List<IntSupplier> screens = List.of(DiceRollOne::randomDiceValue,
                DiceRollTwo::randomDiceValue, DiceRollThree::randomDiceValue);
        for (IntSupplier randomDiceValue : screens) {
            Set<Integer> seen = new HashSet<>();
            // 600 draws average about 100 per face if the values are even, so a missing face would
            // point to a narrowed range.
            for (int i = 0; i < 600; i++) {
                seen.add(randomDiceValue.getAsInt());
            }
            // Equality also fails on any value outside 1 to 6.
            assertEquals(Set.of(1, 2, 3, 4, 5, 6), seen);
        }
    }

    private <T extends Activity> T start(Class<T> screen) {
        // Resets the record so each screen's players are counted from zero.
        players.clear();
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        shown = controller;
        return controller.get();
    }

    private void assertStarted(Activity activity, SensorEventListener listener, int colour) {
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(colour, activity.getWindow().getStatusBarColor());
        assertTrue(shadowOf(sensorManager).hasListener(listener, accelerometer));
    }

    /**
     * Rolls with the screen's random seeded. Each die's listener draws one value for every die and
     * keeps the one for its own die, and the dice end in order, so die k shows draw k of listener k.
     */
    private void assertFaces(Activity activity, Random random, Runnable roll, int count) {
        random.setSeed(SEED);
        Random drawn = new Random(SEED);
        int[] expected = new int[count];
        for (int k = 0; k < count; k++) {
            // Every listener consumes count draws. For three dice, draws 0 to 8 are made and the
            // expected faces are draws 0, 4 and 8.
            for (int j = 0; j < count; j++) {
                int value = drawn.nextInt(6) + 1;
                if (j == k) {
                    expected[k] = value;
                }
            }
        }
        // The next player created is this roll's sound, at this index.
        int played = players.size();
        roll.run();
        // One sound per roll, whatever the number of dice.
        assertEquals(played + 1, players.size());
        settle();
        // END means the player was released after its sound finished.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(played)).getState());
        for (int k = 0; k < count; k++) {
            assertEquals("die " + (k + 1), dice(expected[k]),
                    face(activity.findViewById(FACE_VIEWS[k])));
        }
    }

    /** A shake from rest while the screen is stopped rolls nothing; after coming back it rolls. */
    private void assertShakeRollsOnlyWhileShown(Random random, int count) {
        Runnable shakeFromRest = () -> {
            // A rest reading first, so every call is a fresh jump from rest rather than one
            // continued strong reading.
            shake(SensorManager.GRAVITY_EARTH);
            shake(25f);
        };
        // Taken through pause to stopped, where the screen is expected to stop reacting to the
        // sensor.
        shown.pause().stop();
        int played = players.size();
        shakeFromRest.run();
        assertEquals(played, players.size());
        // Back through restart and resume; shown.get() below is still the same activity.
        shown.restart().resume();
        assertFaces(shown.get(), random, shakeFromRest, count);
    }

    private void shake(float magnitude) {
        // Only z carries the magnitude, so GRAVITY_EARTH stands for a phone lying still.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, magnitude}).build());
    }

    private static void settle() {
        // Runs every main-looper task due within two seconds of virtual time, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int face(ImageView die) {
        // Identifies a face by the drawable resource it was created from.
        return shadowOf(die.getDrawable()).getCreatedFromResId();
    }

    private static int dice(int value) {
        // Maps value 1 to 6 onto index 0 to 5; anything outside that throws
        // ArrayIndexOutOfBoundsException.
        return new int[] {R.drawable.dice1, R.drawable.dice2, R.drawable.dice3, R.drawable.dice4,
                R.drawable.dice5, R.drawable.dice6}[value - 1];
    }
}
