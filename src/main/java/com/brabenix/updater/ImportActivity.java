/*
 * Receives a file opened from outside the app and reads all of its bytes through the content
 * resolver. It forwards them to MainActivity when the header marks them as a theme or a palette.
 * The first byte must be '~' and the second must be 0 for themes or 1 for palettes. A null Uri, a
 * read failure or any other header starts nothing.
 */
package com.brabenix.updater;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri != null) {
            byte[] data;
            // The buffer grows until it holds the whole stream, filled four bytes per read.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                byte[] b = new byte[4];

                int bytesRead;
                while ((bytesRead = inputStream.read(b, 0, b.length)) != -1) {
                    buffer.write(b, 0, bytesRead);
                }
                buffer.flush();

            } catch (IOException e) {
                // Bytes read before the failure are not a whole file, so nothing is forwarded.
                return;
            }

            data = buffer.toByteArray();

            // The length check guarantees that data[1] exists. For example, the bytes '~', 1, ...
            // open nav_palletes.
            if (data.length > 1 && data[0] == '~') {
                if (data[1] == 0) {
                    // Themes
                    importDecorator(R.id.nav_themes, data);
                }
                if (data[1] == 1) {
                    // Pallets
                    importDecorator(R.id.nav_palletes, data);
                }
            }
        }
    }

    /**
     * Поскольку данная активность является прокладкой между внешним вызовом импорта
     * и основной активностью, здесь запускаем главное окно с таргетом нужного фрагмента
     */
    private void importDecorator(int fragmentId, byte[] data) {
        // MainActivity reads these extras back under the same keys, "fragment" and "data".
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", fragmentId);
        intent.putExtra("data", data);
        startActivity(intent);
    }
}
