/*
 * Host stand-in: starts the update server stand-in with its sample firmware, plugs in the echo
 * sounder stand-in, starts the app under Robolectric as Android's
 * launcher starts it (the MAIN / LAUNCHER intent to MainActivity) and prints what the Home screen
 * shows. Not part of the test run;
 * start it with: mvn test -Dtest=Launcher
 */
package com.brabenix.host;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brabenix.updater.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        File folder = new File("target/update-server");
        UpdateServer.publishSample(folder);
        UpdateServer.start(folder);
        new EchoSounder().attach();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(com.brabenix.updater.R.id.nav_host_fragment_content_main));
    }

    /** Prints the text of every shown text view and button, in layout order. */
    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
