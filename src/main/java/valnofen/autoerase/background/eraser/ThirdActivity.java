/*
 * Reads EraserActivity.workingBitmap, a static field shared with the eraser screen, both to show
 * and to save, so that bitmap must be set before this screen starts; saving runs on the click, on
 * the UI thread.
 */
package valnofen.autoerase.background.eraser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Result screen: shows the erased picture and saves it as a PNG, transparency kept, into the app's
 * pictures folder, telling the file's path.
 */
public class ThirdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third);
        ((ImageView) findViewById(R.id.saveImageView)).setImageBitmap(EraserActivity.workingBitmap);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    final void save() {
        // The millisecond timestamp makes each save a new file; getExternalFilesDir gives the
        // app's own pictures folder.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "erased-" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream whether compress succeeds or throws; on an
        // IOException the message is shown in place of the path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            EraserActivity.workingBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
