/*
 * Shows one die that rolls when the button is pressed or the phone is shaken. Both triggers call
 * generateDiceView, which plays a sound, starts a shake animation on the die image and, when that
 * animation ends, sets the image to a random face from 1 to 6. An accelerometer listener keeps a
 * filtered shake level in three fields and starts a roll whenever that level passes 12. The
 * listener is registered in onCreate, removed in onStop and added again in onRestart.
 */
package com.velrelix.diceroll;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class DiceRollOne extends Activity {

    ImageView diceView1;
    Button rollDice;

    public static final Random random = new Random();

    private SensorManager sensorManager;
    /**
     * Magnitude of the newest acceleration reading; accelerationLast keeps the previous one, and
     * shake is the filtered change between them.
     */
    private float accelerationValue;
    private float accelerationLast;
    private float shake;

    final SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            accelerationLast = accelerationValue;
            accelerationValue = (float) Math.sqrt((x * x + y * y + z * z));
            float d = accelerationValue - accelerationLast;
            // Keeps 9% of the old level and adds the new change. From rest (9.81), a reading of 25
            // gives d = 15.19 and shake ≈ 15.2, which is above 12, so a roll starts. Falling back
            // to 9.81 gives about 1.37 − 15.19 ≈ −13.8, so only rising jolts trigger.
            shake = shake * .09f + d;
            if (shake > 12) {
                generateDiceView();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
        setContentView(R.layout.activity_dice_roll_one);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // diceView1 is still null here, so this call plays the sound but starts no animation; the
        // null check in generateDiceView keeps it from throwing.
        generateDiceView();


        // setStatusBarColor exists only from API 21, and the color shows only with system bar
        // backgrounds drawn and translucent status off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorButtton));
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
        // Both readings start at standard gravity, so the first delta for a still phone is near
        // zero instead of about 9.81.
        accelerationValue = SensorManager.GRAVITY_EARTH;
        accelerationLast = SensorManager.GRAVITY_EARTH;
        shake = 0.00f;

        diceView1 = findViewById(R.id.dice_view1);

        rollDice = findViewById(R.id.roll_dice);
        rollDice.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        generateDiceView();
                    }
                }
        );
    }

    // Leaving the screen stops the shake rolls; coming back starts them again.
    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop, so this restores the registration removed there rather
        // than adding a second one.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
    }

    //Get dice value
    public static int randomDiceValue() {
        // nextInt(6) returns 0 to 5, and adding 1 shifts it to a face from 1 to 6.
        return random.nextInt(6) + 1;
    }

    private void generateDiceView() {
        diceSoundEffect();
        //Animated dice roll
        final Animation diceAnimation1 = AnimationUtils.loadAnimation(DiceRollOne.this, R.anim.shake);

        diceAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final int diceValue1;
                final int resourceOfDice;


                //Get dice random value
                diceValue1 = randomDiceValue();

                //Randomly generate resource
                resourceOfDice = getResources().getIdentifier("dice" + diceValue1, "drawable", "com.velrelix.diceroll");

                if (diceView1 != null && animation == diceAnimation1) {
                    diceView1.setImageResource(resourceOfDice);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //Start animation
        if (diceView1 != null) {
            diceView1.startAnimation(diceAnimation1);
        }
    }
    //Sound effect on dice roll
    private void diceSoundEffect() {
        // Each roll makes its own player, so sounds from quick repeat rolls can overlap; the
        // completion listener releases each player when its clip ends.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.dice_sound_effect);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

}
