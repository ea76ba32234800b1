/*
 * Shows the image named by the launching intent in a CropImageView. When Done is pressed, the
 * cropped bitmap goes into CommanUtil.img_cut and EraserActivity starts. The back button and the
 * back key both close the screen with a fade. The windowFocused flag links onWindowFocusChanged
 * and onResume, so the controls are enabled from the first focus gain onward.
 */
package valnofen.autoerase.background.eraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Crop screen for the image URI in the launching intent. Its controls start disabled and are
 * enabled when the window first gains focus, and again by each resume after that.
 */
public class CropActivity extends Activity {
    Button GoBack;
    Button HelpBtn;
    Button DoneBtn;
    CropActivity cropActivity;
    Uri imageUri;
    CropImageView ImgView;
    String filePath;
    boolean windowFocused = false;
    
    /**
     * The crop is stored before EraserActivity starts. This activity is not finished here, so it
     * stays on the back stack.
     */
    static void handleDone(CropActivity crAct) {
    	CommanUtil.img_cut = crAct.ImgView.getCroppedImage();
    	crAct.startActivity(new Intent(crAct, EraserActivity.class));
    }
    /**
     * Ignores its argument and always returns 1.
     */
    public static int getOne(Activity activity) {
    	return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The intent must carry data; a null URI makes getBitmap below throw.
        imageUri = getIntent().getData();
        Bitmap picture = null;
        // A failed load is only printed and leaves picture null, so the view then gets no bitmap.
        try {
        	picture = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
		} 
        catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        GoBack = (Button) findViewById(R.id.cropTitleAndBackButton);
        this.HelpBtn = (Button) findViewById(R.id.cropHelpButton);
        this.DoneBtn = (Button) findViewById(R.id.cropDoneButton);
        
        this.GoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                goback();
			}
        });
        // Holds this activity so the anonymous listener below can pass it to the static
        // handleDone.
        this.cropActivity = this;
        this.DoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDone(cropActivity);
			}
		});
        
        this.ImgView = (CropImageView)findViewById(R.id.cropImageView);
        if (picture != null) {
            ImgView.setImageBitmap(picture);
        }

        // Stays disabled until the window first gains focus.
        setControlsEnabled(false);
    }

    /**
     * Each control is null-checked, so a missing view id is skipped instead of throwing.
     */
    final void setControlsEnabled(boolean enabled) {
    	if (GoBack != null) {
    		GoBack.setEnabled(enabled);
    	}
    	if (HelpBtn != null) {
    		HelpBtn.setEnabled(enabled);
    	}
    	if (DoneBtn != null) {
    		DoneBtn.setEnabled(enabled);
    	}
    	if (ImgView != null) {
    		ImgView.setEnabled(enabled);
    	}
    }

    /**
     * The fade transition is applied after finish so the closing screen fades out.
     */
    final void goback() {
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // The back key runs goback and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        
    	// Once the window has had focus, each resume enables the controls.
    	if (windowFocused) {
    		setControlsEnabled(true);
    	}
        super.onResume();
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	// Only the first focus gain enables the controls and sets the flag. Later gains or
        	// losses of focus leave the controls as they are.
        	if (!windowFocused) {
        		windowFocused = true;
        		setControlsEnabled(true);
        	}
        }
    }
}
