/*
 * Shows a firmware update as five labelled steps, each with its own progress bar, driven by a
 * Controller built from the intent extras. onCreate picks the firmware source from the "source"
 * extra and builds the transfer from the "transfer" name. It then registers the progress,
 * step-done and error listeners, builds one label and one bar per step, and only then starts the
 * controller with the requested version. The close button stays disabled until an error or a
 * finished controller enables it. While it is disabled, back press asks for confirmation.
 */
package com.brabenix.updater;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brabenix.v8.firmware.Controller;
import com.brabenix.v8.source.CacheSource;
import com.brabenix.v8.source.FileSource;
import com.brabenix.v8.source.SiteSource;
import com.brabenix.v8.source.SourceInterface;
import com.brabenix.v8.transfer.TransferFactory;

import java.util.ArrayList;

public class FirmwareActivity extends AppCompatActivity {
    /**
     * The position of each name is the step index that the controller listeners pass to
     * updateStepStatus, which uses it to look up the matching label and bar.
     */
    final ArrayList<String> stepsNames = new ArrayList<String>() {{
        add("Скачивание обновления");
        add("Проверка данных");
        add("Проверка соединения");
        add("Загрузка на эхолот");
        add("Перезагрузка устройства");
    }};
    /**
     * Runs parallel to stepsNames and is read with the same loop counter, so it needs at least as
     * many entries. true makes an indeterminate bar, and false makes a bar that shows the reported
     * percent.
     */
    final boolean[] stepsWait = {false, true, true, false, true};
    final ArrayList<TextView> stepsLabels = new ArrayList<>();
    final ArrayList<ProgressBar> stepsProgress = new ArrayList<>();
    private Controller controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);

        Bundle bundle = getIntent().getExtras();
        String version = bundle.getString("version");
        String filePath = bundle.getString("path");
        String source = bundle.getString("source");
        String transfer = bundle.getString("transfer");
        Log.e("params, version: ", version == null ? "[null]" : version);
        Log.e("params, filePath: ", filePath == null ? "[null]" : filePath);
        Log.e("params, source: ", source == null ? "[null]" : source);

        CacheSource cache = new CacheSource(this);
        SourceInterface fw;
        // The "file" source reads from the Uri in the "path" extra and renames step 0 to match.
        // The "site" source and any other value use SiteSource backed by the cache.
        switch (source) {
            case "file":
                stepsNames.set(0, "Чтение файла");
                fw = FileSource.fromUri(Uri.parse(filePath), this);
                break;
            case "site":
            default:
                fw = new SiteSource(cache);
                break;
        }

        controller = new Controller(fw,
                TransferFactory.createByName(transfer, this));

        // Progress and completion both go through updateStepStatus. A finished step is forced to
        // 100 percent.
        controller.setOnProgressListener((step, percent) -> updateStepStatus(step, percent, false));
        controller.setOnStepDoneListener(step -> updateStepStatus(step, 100, true));
        controller.setOnErrorListener(this::updateErrorStatus);

        LinearLayout layout = findViewById(R.id.progress_layout);
        int i = 0;
        // i walks stepsNames and stepsWait together. Each step adds its label and then its bar, so
        // the layout alternates label, bar, label, bar.
        for (String name : stepsNames) {

            stepsLabels.add(createLabel(name));
            stepsProgress.add(createProgress(stepsWait[i]));

            layout.addView(stepsLabels.get(i));
            layout.addView(stepsProgress.get(i));

            i++;
        }

        findViewById(R.id.close_button).setOnClickListener((v -> finish()));
        // Enabled again only by updateErrorStatus or by a finished controller in updateStepStatus.
        // onBackPressed reads this flag to tell whether the run is over.
        findViewById(R.id.close_button).setEnabled(false);

        this.controller.start(version);
    }

    /**
     * Ends the run from the user's point of view: close is enabled and the message appears. The
     * step views keep whatever state they last had.
     */
    private void updateErrorStatus(String error) {
        findViewById(R.id.close_button).setEnabled(true);

        TextView tv = findViewById(R.id.errorTextView);
        tv.setText(error);
        findViewById(R.id.errorTextView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An enabled close button means the run ended, by success or error, so back leaves at
        // once. Otherwise finishing needs a confirmed dialog.
        if (findViewById(R.id.close_button).isEnabled()) {
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Вы действительно хотите прервать загрузку?")
                    .setCancelable(false)
                    .setPositiveButton("Да", (dialogInterface, i) -> finish())
                    .setNegativeButton("Нет", null)
                    .show();
        }
    }

    /**
     * A progress update colours the label active and shows the bar at percent. For example, step 3
     * at 40 gives a visible bar at 40. Done recolours the label, prefixes a check mark and hides
     * the bar again.
     */
    private void updateStepStatus(int step, int percent, boolean done) {
        if (!done) {
            stepsLabels.get(step).setTextColor(getResources()
                    .getColor(R.color.step_active));
            stepsProgress.get(step).setVisibility(View.VISIBLE);
            stepsProgress.get(step).setProgress(percent);
        } else {
            stepsLabels.get(step).setTextColor(getResources()
                    .getColor(R.color.step_done));
            stepsLabels.get(step).setText("✓ " + stepsLabels.get(step).getText());
            stepsProgress.get(step).setProgress(100);
            stepsProgress.get(step).setVisibility(View.INVISIBLE);
        }

        // Checked after every update, so the success message appears on whichever step update
        // finds the controller done. errorTextView is reused for it, recoloured to main_blue.
        if (this.controller.isDone()) {
            findViewById(R.id.close_button).setEnabled(true);

            TextView tv = findViewById(R.id.errorTextView);
            tv.setText("Успешно");
            tv.setTextColor(getResources().getColor(R.color.main_blue));
            tv.setVisibility(View.VISIBLE);
        }
    }

    private TextView createLabel(String text) {
        TextView textView = new TextView(getApplicationContext());
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.step_wait));
        textView.setTextSize(18);
        textView.layout(0, 8, 0, 0);

        return textView;
    }

    /**
     * Every bar starts hidden and becomes visible on the first progress update for its step.
     */
    private ProgressBar createProgress(boolean active) {
        ProgressBar progressBar = new ProgressBar(getApplicationContext(), null,
                android.R.attr.progressBarStyleHorizontal);

        if (active) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setProgress(0);
        }

        progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.main_blue)));

        progressBar.setVisibility(View.INVISIBLE);

        return progressBar;
    }
}
