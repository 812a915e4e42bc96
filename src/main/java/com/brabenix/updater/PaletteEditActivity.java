/*
 * Edits a Palette received in the "palette" intent extra, or a new active one when none arrives,
 * and hands it back to the caller as the "palette" extra with RESULT_OK. Interval colors, two
 * offset seek values and three interface colors are copied into an EditorOption array shown
 * through EditorArrayAdapter. Each reported change copies every option back into the palette
 * through updatePalette and redraws the preview bitmap. A separate sensitivity seek bar writes
 * straight into the palette. Any edit or rename sets haveChanges, which decides whether Back asks
 * before leaving.
 */
package com.brabenix.updater;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.brabenix.updater.ui.common.EditorActivityInterface;
import com.brabenix.updater.ui.common.EditorArrayAdapter;
import com.brabenix.updater.ui.common.EditorOption;
import com.brabenix.v8.decoration.Palette;

public class PaletteEditActivity extends AppCompatActivity implements
        EditorActivityInterface, ColorPickerDialogListener {

    /**
     * Mutated in place by every edit and returned whole as the result extra.
     */
    private Palette palette;
    private ImageView previewImage;
    /**
     * Starts false and is only ever set to true, by the sensitivity bar, a rename or
     * onHaveChanges.
     */
    boolean haveChanges = false;
    /**
     * Positions are fixed: updatePalette reads entries 1, 2, 5, 6, 9, 10 and 11 by index.
     */
    private EditorOption[] options;
    private EditorArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palette_edit);

        Bundle extras = getIntent().getExtras();
        // With no extras, or no "palette" entry, pl stays null and a new palette is built below.
        Palette pl = extras == null ? null : (Palette)extras.getSerializable("palette");

        if (pl == null) {
            pl = new Palette("\u041d\u043e\u0432\u0430\u044f \u043f\u0430\u043b\u0438\u0442\u0440\u0430");
            pl.setActive(true);
        }
        palette = pl;
        // Sensitivity is reset to 1 on every open, for passed-in palettes too; only the
        // sensitivity seek bar changes it afterwards.
        pl.setSensitivity(1);
        setTitle(pl.getName());
        previewImage = findViewById(R.id.imagePreview);

        findViewById(R.id.save_button).setOnClickListener(v -> {
            saveAndFinish();
        });

        // Field v of each interval feeds the first color group and v2 the second, one color per
        // interval.
        int[] colorsMain = new int[pl.intervals.length];
        int[] colorsBack = new int[pl.intervals.length];

        for (int i = 0; i < pl.intervals.length; i++) {
            colorsMain[i] = pl.intervals[i].v;
            colorsBack[i] = pl.intervals[i].v2;
        }

        // Inserting, removing or reordering entries shifts the indices updatePalette reads, so
        // both must change together. Each seek bar starts at the position recovered from the
        // matching bounds (a for the first group, a1 for the second).
        options = new EditorOption[] {
                EditorOption.createLabel("\u041e\u0442\u0440\u0430\u0436\u0430\u044e\u0449\u0430\u044f \u043f\u043e\u0432\u0435\u0440\u0445\u043d\u043e\u0441\u0442\u044c \u043e\u0431\u044a\u0435\u043a\u0442\u0430"),
                EditorOption.createSeekBar("\u0421\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u043f\u0430\u043b\u0438\u0442\u0440\u044b", getValueByInterval(true)),
                EditorOption.createArrayColors("\u041f\u043e\u0440\u044f\u0434\u043e\u043a \u0446\u0432\u0435\u0442\u043e\u0432 (\u0441\u043b\u0430\u0431\u044b\u0439 - \u0441\u0438\u043b\u044c\u043d\u044b\u0439)", "", colorsMain),

                EditorOption.createDivider(),

                EditorOption.createLabel("\u0422\u0435\u043b\u043e \u043e\u0431\u044a\u0435\u043a\u0442\u0430"),
                EditorOption.createSeekBar("\u0421\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u043f\u0430\u043b\u0438\u0442\u0440\u044b", getValueByInterval(false)),
                EditorOption.createArrayColors("\u041f\u043e\u0440\u044f\u0434\u043e\u043a \u0446\u0432\u0435\u0442\u043e\u0432 (\u0441\u043b\u0430\u0431\u044b\u0439 - \u0441\u0438\u043b\u044c\u043d\u044b\u0439)", "", colorsBack),

                EditorOption.createDivider(),

                EditorOption.createLabel("\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441"),
                EditorOption.createColor("\u0428\u043a\u0430\u043b\u0430", pl.scaleColor),
                EditorOption.createColor("\u0422\u0435\u043a\u0441\u0442", pl.fontDepthColor),
                EditorOption.createColor("\u0424\u043e\u043d \u0442\u0435\u043a\u0441\u0442\u0430", pl.fontBackColor)
        };


        ListView listView = findViewById(R.id.theme_options_list);
        // The adapter is kept so onColorSelected can pass picker results to it.
        listView.setAdapter(adapter = new EditorArrayAdapter(this, getLayoutInflater(), options));

        previewImage.setImageBitmap(pl.getPreview(this));

        // Inside the anonymous listener, this is the listener, so the activity is captured here
        // for getPreview.
        PaletteEditActivity owner = this;
        SeekBar sensitivityBar = findViewById(R.id.sensitivitySeekBar);
        sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sensitivity skips updatePalette: progress goes into the palette directly, then
                // the preview is redrawn.
                palette.setSensitivity(progress);
                previewImage.setImageBitmap(palette.getPreview(owner));
                haveChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_edit == item.getItemId()) {
            showEditNameDialog();
        }
        // Every selected item id is logged at error level, not only action_edit.
        Log.e("OPTION", "id = " + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // Recovers the seek bar position from the bound of the second interval
    private int getValueByInterval(boolean isMain) {
        // This inverts convertValueToInterval for index 1 and needs at least two intervals. For a
        // = 31, high is floor((-19)/4) + 50 = 45, so low 30 is used and 69 is returned. For a =
        // 130, high is 70 and 29 is returned.
        int a = (isMain)? palette.intervals[1].a : palette.intervals[1].a1;
        int low = a - 1;
        int high = Math.floorDiv(a - 50, 4) + 50;
        return 99 - ((high >= 50)? high : low);
    }

    // Spreads the seek bar position over the six interval bounds (first is 0, last is 255)
    private void convertValueToInterval(int seekValue, boolean isMain) {
        // The bar is inverted, so seek 99 gives v 0. For seek 29, v is 70 and the bounds are 0,
        // 130, 160, 190, 220, 255. For seek 69, v is 30 and they are 0, 31, 62, 93, 124, 255.
        int v = 99 - seekValue;
        // Exactly six bounds are written, so the palette needs at least six intervals.
        for (int i = 0; i < 6; i++) {
            int bound;
            // Below 50 the bounds grow by v + 1 per step. From 50 up they start at 50 per step and
            // add (v - 50) times the number of steps left to the end.
            if (v < 50)
                bound = i + i * v;
            else
                bound = i * 50 + (v - 50) * (5 - i);
            // The ends are pinned whatever v is. For example, seek 29 computes 250 at the last
            // step, but 255 is stored.
            if (i == 0)
                bound = 0;
            if (i == 6 - 1)
                bound = 255;
            if (isMain)
                palette.intervals[i].a = bound;
            else
                palette.intervals[i].a1 = bound;
        }
    }

    @Override
    public void onBackPressed() {
        // Without changes the activity closes with no result set. The save question cannot be
        // dismissed, so the user must pick yes or no.
        if (!haveChanges) {
            this.finish();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f?")
                    .setCancelable(false)
                    .setPositiveButton("\u0414\u0430", (dialog, id) -> saveAndFinish())
                    .setNegativeButton("\u041d\u0435\u0442", (dialog, id) -> this.finish()).show();
        }
    }

    private void updatePalette() {
        for (int i = 0; i < palette.intervals.length; i++) {
            // One color is read per interval from each color group, so both groups must hold at
            // least as many colors as there are intervals.
            palette.intervals[i].v = options[2].getColor(i);
            palette.intervals[i].v2 = options[6].getColor(i);
        }
        // Seek positions become bounds only here. Moving a bar changes nothing in the palette
        // until the next update.
        convertValueToInterval(options[1].getSeekValue(), true);
        convertValueToInterval(options[5].getSeekValue(), false);

        palette.scaleColor = options[9].getOneColor();
        palette.fontDepthColor = options[10].getOneColor();
        palette.fontBackColor = options[11].getOneColor();
    }

    private void saveAndFinish() {
        // Copying options first puts every pending editor value into the returned palette, even if
        // no change was reported.
        updatePalette();
        Intent output = new Intent();
        output.putExtra("palette", palette);
        setResult(RESULT_OK, output);
        finish();
    }

    public void showEditNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c");

        View nameEditor = getLayoutInflater().inflate(R.layout.name_editor, null);
        builder.setView(nameEditor);

        TextView t = nameEditor.findViewById(R.id.editText);
        // The field starts with the current name.
        t.setText(palette.getName());

        builder.setPositiveButton("OK", (dialog, which) -> {
            EditText editText = nameEditor.findViewById(R.id.editText);
            String txt = editText.getText().toString();
            sendDialogDataToActivity(txt);
        });

        // A null listener only dismisses the dialog, leaving the name unchanged.
        builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
        builder.create().show();
    }

    private void sendDialogDataToActivity(String data) {
        // The text is applied as typed, empty text included, to both the palette and the title.
        palette.setName(data);
        setTitle(data);
        haveChanges = true;
    }

    @Override
    public void onHaveChanges() {
        // All options are copied back before the preview is rebuilt, so the preview always shows
        // the whole editor state.
        updatePalette();
        previewImage.setImageBitmap(palette.getPreview(this));
        haveChanges = true;
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The adapter must store the picked color first; updatePalette in onHaveChanges then reads
        // it from the options.
        adapter.onColorSelected(dialogId, color);
        onHaveChanges();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Returns this activity in the FragmentActivity form required by EditorActivityInterface.
        return this;
    }
}
