/*
 * The settings screen that MainActivity's preferences menu item opens. Each switch shows a flag
 * stored in the "volumeValue1" preferences, with MainActivity's defaults, and stores 1 or 0 when
 * it is changed: soundOn for the beep, vibrateOn for the vibration and colorCheck for the coloured
 * page, which also stores myBackGround as pageColor when switched on, as the camera grant does.
 * MainActivity's onResume reads them back when the user returns.
 */
package com.daltatro.barcodereader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

public class settings extends AppCompatActivity {
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        pref = getSharedPreferences("volumeValue1", MODE_PRIVATE);
        bindSwitch(R.id.soundSwitch, "soundOn", 1);
        bindSwitch(R.id.vibrateSwitch, "vibrateOn", 1);
        bindSwitch(R.id.colorSwitch, "colorCheck", 0);
    }

    private void bindSwitch(int id, final String key, int defaultValue) {
        SwitchCompat toggle = findViewById(id);
        toggle.setChecked(pref.getInt(key, defaultValue) == 1);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(key, on ? 1 : 0);
                if (on && key.equals("colorCheck")) {
                    editor.putInt("pageColor", ContextCompat.getColor(settings.this, R.color.myBackGround));
                }
                editor.apply();
            }
        });
    }
}
