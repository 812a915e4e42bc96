/*
 * Edits a Theme received in the "theme" extra, or a new active one, and returns it as the "theme"
 * extra with RESULT_OK. Five editor rows, four single colors and one two-color gradient, are shown
 * through EditorArrayAdapter. Each reported change copies them back with updateTheme and redraws
 * the preview bitmap. Renames and edits set haveChanges, which makes Back ask whether to save.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.brabenix.updater.ui.common.EditorActivityInterface;
import com.brabenix.updater.ui.common.EditorArrayAdapter;
import com.brabenix.updater.ui.common.EditorOption;
import com.brabenix.v8.decoration.Theme;

public class ThemeEditActivity extends AppCompatActivity implements
        EditorActivityInterface, ColorPickerDialogListener {

    /**
     * Changed in place by every edit and returned whole on save.
     */
    private Theme theme;
    private ImageView previewImage;
    /**
     * Starts false by Java default and is only ever set to true.
     */
    boolean haveChanges;
    /**
     * Read by index in updateTheme, so its order is fixed.
     */
    private EditorOption[] options;
    private EditorArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_edit);

        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing "theme" entry leave t null, so a new theme is built.
        Theme t = extras == null ? null : (Theme)extras.getSerializable("theme");

        if (t == null) {
            t = new Theme("\u041d\u043e\u0432\u0430\u044f \u0442\u0435\u043c\u0430");
            t.setActive(true);
        }
        theme = t;
        setTitle(t.getName());
        previewImage = findViewById(R.id.imagePreview);

        findViewById(R.id.save_button).setOnClickListener(v -> {
            saveAndFinish();
        });

        // Entry 3 is a gradient holding two colors, the up color at index 0 and the down color at
        // index 1. The other four entries hold one color each.
        options = new EditorOption[] {
                EditorOption.createColor("\u041e\u0431\u0449\u0438\u0439 \u0444\u043e\u043d", t.backColor),
                EditorOption.createColor("\u0420\u0430\u043c\u043a\u0430", t.borderColor),
                EditorOption.createColor("\u0428\u0440\u0438\u0444\u0442", t.foreColor),
                EditorOption.createGradient("\u0424\u043e\u043d \u0432\u044b\u0434\u0435\u043b\u0435\u043d\u043d\u043e\u0433\u043e \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u0430", t.focusBackColorUp, t.focusBackColorDown),
                EditorOption.createColor("\u0428\u0440\u0438\u0444\u0442 \u0432\u044b\u0434\u0435\u043b\u0435\u043d\u043d\u043e\u0433\u043e \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u0430", t.focusFontColor)
        };

        ListView listView = findViewById(R.id.theme_options_list);
        // The adapter is kept for forwarding picker results in onColorSelected.
        listView.setAdapter(adapter = new EditorArrayAdapter(this, getLayoutInflater(), options));

        previewImage.setImageBitmap(t.getPreview());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_edit == item.getItemId()) {
            showEditNameDialog();
        }
        // Logs every selected item id at error level before the default handling.
        Log.e("OPTION", "id = " + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void updateTheme() {
        theme.backColor = options[0].getOneColor();
        theme.borderColor = options[1].getOneColor();
        theme.foreColor = options[2].getOneColor();
        // Both gradient ends come from the same option, read by position.
        theme.focusBackColorUp = options[3].getColor(0);
        theme.focusBackColorDown = options[3].getColor(1);
        theme.focusFontColor = options[4].getOneColor();
    }

    private void saveAndFinish() {
        // Copying options first makes the returned theme match the editor even if no change was
        // reported.
        updateTheme();
        Intent output = new Intent();
        output.putExtra("theme", theme);
        setResult(RESULT_OK, output);
        finish();
    }


    public void showEditNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c");

        View nameEditor = getLayoutInflater().inflate(R.layout.name_editor, null);
        builder.setView(nameEditor);

        TextView t = nameEditor.findViewById(R.id.editText);
        // The field is filled with the current name.
        t.setText(theme.getName());

        builder.setPositiveButton("OK", (dialog, which) -> {
            EditText editText = nameEditor.findViewById(R.id.editText);
            String txt = editText.getText().toString();
            sendDialogDataToActivity(txt);
        });

        builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
        builder.create().show();
    }

    private void sendDialogDataToActivity(String data) {
        // Any text is accepted, including an empty one.
        theme.setName(data);
        setTitle(data);
        haveChanges = true;
    }

    @Override
    public void onBackPressed() {
        // An unchanged theme closes with no result set. The save question cannot be cancelled,
        // only answered.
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

    @Override
    public void onHaveChanges() {
        // The whole option set is copied back before the preview is redrawn.
        updateTheme();
        previewImage.setImageBitmap(theme.getPreview());
        haveChanges = true;
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The adapter must record the color before onHaveChanges reads the options.
        adapter.onColorSelected(dialogId, color);
        onHaveChanges();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Provides this activity as the FragmentActivity required by EditorActivityInterface.
        return this;
    }
}
