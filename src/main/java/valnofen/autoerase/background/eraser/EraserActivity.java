/*
 * Runs an image background eraser screen by turning touches on the image view into drawing on
 * workingCanvas, with the action chosen by a mode string that the mode buttons set. Manual mode
 * clears pixels along the finger path, Repair mode copies pixels back from originalBitmap through
 * a mask, Auto mode starts a background task when the finger lifts, and Zoom mode passes gestures
 * to the image view. After a stroke, a copy of workingBitmap is pushed onto an undo list of names
 * backed by an in-memory cache and saved by a task. Undo and redo redraw a snapshot from the
 * cache, or start a load task when it is gone. The name lists, selected button ids, brush size and
 * threshold go into the saved instance state, and the Done button shows a loaded interstitial ad
 * before opening the next screen.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class EraserActivity extends Activity {
   /**
    * Static so that the static computeAutoErase can read workingBitmap and write autoErasedBitmap.
    * waterShed copies sourceBitmap into workingBitmap, and repair rebuilds pixels from
    * originalBitmap using maskBitmap as scratch space.
    */
   static Bitmap sourceBitmap;
   static Bitmap autoErasedBitmap;
	static Bitmap workingBitmap;
	static Bitmap extractorBitmap;
	static Bitmap maskBitmap;
	static Bitmap originalBitmap; 
	
	/**
	 * One paint for each drawing role, all set up in onCreate. Stroke widths are set again on
	 * every touch-down from the current cursor radius.
	 */
	Paint PaintExtrectMode;
	Paint PaintEraseMode;
	Paint PaintCoverageMode;
	Paint PaintRepairMode;
	
	Paint srcPaint;
	Paint srcInPaint;
    /**
     * Reused on every repair step to hold the dirty area in bitmap pixels, clamped to 0 and
     * bmpWidth/bmpHight, so that only that area is rebuilt.
     */
    Rect  repairRect; 
    
	Canvas workingCanvas;
	Canvas maskCanvas;
	Canvas extractorCanvas;
	double bmpWidth;
	double bmpHight;
	 
	/**
	 * The field has the same name as its type, so Java resolves calls such as
	 * EraserImageView.invalidate() to this instance rather than to a static method.
	 */
	static EraserImageView EraserImageView;
	
    /**
     * Takes the values Menual, Auto, Repair, Zoom or Extract in onClickCalled. The touch listener
     * tests it with matches(), which is a regex match, and none of these literals contains a regex
     * metacharacter.
     */
    String MainOption="Menual";
    String SubOtion="";
    /**
     * BrushSizeVlue is stored in seek bar units, while lastTouchX/Y and brushWidth are in image
     * pixels and carry a stroke from one touch event to the next.
     */
    double BrushSizeVlue;
    double lastTouchX;
    double lastTouchY;
    double brushWidth;
    
    
   public static SeekBar BrushSize;
   TextView BrushSizeInt;
   TextView BrushType;
    Button MainresetBtn;
    Button MainUndoBtn;
    Button MainRedoBtn;
    Button MainAutoBtn;
    Button MainMenualBtn;
    Button MainRepairBtn;
    Button MainZoomBtn;
    LinearLayout eraserExtractorPanel;
    Button EraserBtn;
  	Button DoneBtn;
	Button BgChangeBtn;
	FrameLayout eraserFrameLayout;
	Boolean BgTypeFlag;
	int eraserButtonId;
	int extractorButtonId;
	/**
	 * Makes onResume start the image load task only once per activity instance.
	 */
	Boolean FirstStart=false; 
	Boolean autoRerunNeeded=false;
	Boolean stateFlag;
	Button TotalUndo;
	Button TotalRedo; 
	/**
	 * These transform values are static, so the constructor resets them for every new instance,
	 * and getNewPoint inverts them when mapping a point.
	 */
	private static float mScaleFactor;
	private   static float rotate;
	private   static float rotateTemp;
	private static float translateX;
	private static float translateY;
	/**
	 * Each list holds snapshot names with the newest at index 0. bitmapCache maps those names to
	 * bitmaps.
	 */
	ArrayList RedoExtrect;
    ArrayList UndoExtrect;
    ArrayList RedoMain;
    ArrayList UndoMain;
    LruCache bitmapCache;
    int zoomMoveCount=0;
	public static SeekBar CursorOffset;
   TextView CursorOffsetTxt;
   double CursorOffsetValue;
   private InterstitialAd mInterstitialAd;
long maxUndoRedoCount=10;
     /**
      * zoomGestureActive tracks a multi-finger gesture. waterShedReady is set by waterShed and
      * makes restartAutoErase snapshot the result before resetting it.
      */
     Boolean zoomGestureActive=false;
     Boolean extractPending=false;
     Boolean waterShedReady=false;
	public EraserActivity(){super();
		mScaleFactor=1;
		rotate=0;
		rotateTemp=0;
		translateX=0;
		translateY=0; 
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate( savedInstanceState); 
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
     			WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		this.setContentView(R.layout.activity_eraser);
		mInterstitialAd = new InterstitialAd(this); 
		mInterstitialAd.setAdUnitId(AdConfig.INTRESTITIAL_AD_PUB_ID);
		// Closing the ad preloads the next one and then opens ThirdActivity, so the Done button
		// reaches the same screen with or without an ad.
		mInterstitialAd.setAdListener(new AdListener() {  
		    @Override
		    public void onAdClosed() {
		      requestNewInterstitial();
		      Intent mainIntent = new Intent(EraserActivity.this,ThirdActivity.class);
		      EraserActivity.this.startActivity(mainIntent);
		    }
		});	
	   	EraserBtn=(Button) findViewById(R.id.eraserTitleAndBackButton);
	   	CursorOffset=(SeekBar) findViewById (R.id.eraserOffsetSeekBar);
	    CursorOffsetTxt=(TextView) findViewById (R.id.eraserOffsetSeekBarTitleTextView);
	   	DoneBtn=(Button) findViewById(R.id.eraserDoneButton);
	   	eraserFrameLayout=(FrameLayout) findViewById(R.id.eraserFrameLayout); 
	   	BgChangeBtn=(Button) findViewById(R.id.eraserBackgroundColorButton);
	   	EraserImageView=(EraserImageView)findViewById(R.id.eraserImageView); 
	   	eraserExtractorPanel=(LinearLayout)findViewById(R.id.eraserExtractorPanel);
	   	BrushSizeInt=(TextView) findViewById(R.id.eraserSeekBarValueTextView);
	   	BrushSize=(SeekBar) findViewById(R.id.eraserSeekBar);
	   	BrushType=(TextView) findViewById(R.id.eraserSeekBarTitleTextView);
	   	MainUndoBtn=(Button)findViewById(R.id.eraserUndoButton);
	   	MainRedoBtn=(Button)findViewById(R.id.eraserRedoButton);
	   	MainresetBtn=(Button) findViewById(R.id.eraserExtractorButton);
	   	MainAutoBtn=(Button) findViewById(R.id.eraserAutoButton);
	   	MainAutoBtn.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_star, 0, 0);
	   	MainMenualBtn=(Button) findViewById(R.id.eraserManualButton);
	   	MainRepairBtn=(Button) findViewById(R.id.eraserRepairButton);
	   	MainZoomBtn=(Button) findViewById(R.id.eraserZoomButton); 
	   	MainresetBtn.setSelected(false);
	   	MainAutoBtn.setSelected(false);
	   	MainMenualBtn.setSelected(true);
	   	MainRepairBtn.setSelected(false);
	   	MainZoomBtn.setSelected(false);
		// Must run after all the findViewById calls above, because it sets limits and listeners on
		// those views.
		SetAll();
	    
		// Extract paint replaces pixels with opaque blue under SRC, without antialiasing, so no
		// edge pixels come out partly blue.
		PaintExtrectMode=new Paint();
	    PaintExtrectMode.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	    PaintExtrectMode.setStrokeCap(Paint.Cap.ROUND); 
	    PaintExtrectMode.setStrokeJoin(Paint.Join.ROUND);
	    PaintExtrectMode.setAntiAlias(false);
	    PaintExtrectMode.setColor(Color.BLUE);

	    PaintEraseMode=new Paint();
	    PaintEraseMode.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    PaintEraseMode.setStrokeCap(Paint.Cap.ROUND); 
	    PaintEraseMode.setStrokeJoin(Paint.Join.ROUND);
	    PaintEraseMode.setAntiAlias(true);
	    
	    PaintCoverageMode=new Paint();
	    // On 0–255 channels each output becomes 255×alpha clamped to 255. For example, alpha 1
	    // gives 255, so any pixel that is not fully transparent turns opaque white, and alpha 0
	    // stays 0. The result is a hard coverage mask.
	    PaintCoverageMode.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				0, 0, 0, 255, 0, 
				0, 0, 0, 255, 0, 
				0, 0, 0, 255, 0, 
				0, 0, 0, 255, 0 })));  
	    // White and opaque, so the strokes it draws on maskBitmap count as coverage for the SRC_IN
	    // step that follows.
	    PaintRepairMode=new Paint();
	    PaintRepairMode.setColor(Color.WHITE);
	    PaintRepairMode.setStrokeCap(Paint.Cap.ROUND); 
	    PaintRepairMode.setStrokeJoin(Paint.Join.ROUND);
	    PaintRepairMode.setAntiAlias(true);
	
	    srcInPaint=new Paint();
	    srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	 
	    srcPaint=new Paint(); 
	    srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	    repairRect=new Rect();
	    
		// Worked example: maxMemory 256 MB, totalMemory 64 MB and freeMemory 8 MB give 56 MB in
		// use, so cacheSize is (256−56)/4 = 50 MB, expressed in bytes.
		long totalMemory=Runtime.getRuntime().totalMemory();
		long maxMemory=Runtime.getRuntime().maxMemory();
		long freeMemory=Runtime.getRuntime().freeMemory();
		// a quarter of the memory still available to the app
		int cacheSize =(int) ((maxMemory-(totalMemory-freeMemory))/4);
		
		bitmapCache=new BitmapCache(this, cacheSize);
		
		// Restored lists keep their saved order, newest name first, so undo and redo continue
		// where they left off.
		if (savedInstanceState!=null){
			UndoMain=savedInstanceState.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER");
			RedoMain=savedInstanceState.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER");
		} 
		else{
			UndoMain = new ArrayList();	
			RedoMain = new ArrayList();	
		}

	    // Brush and offset controls stay disabled until selectMode picks a mode that enables them.
	    setEnabled(false); 
		
		if (savedInstanceState!=null){
			UndoExtrect=savedInstanceState.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR");
			RedoExtrect=savedInstanceState.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR");
		} 
		else{
			UndoExtrect = new ArrayList();	
			RedoExtrect = new ArrayList();	
		}
	    
	    // The argument is ignored, and the button states follow the list sizes only.
	    setUndoRedoEnabled(false);
	    
	    // Defaults that onRestoreInstanceState may overwrite, because it runs after onCreate.
	    BrushSizeVlue=15.0;
	    CursorOffsetValue=25.0;
	    
	    if(savedInstanceState!=null){
	    	eraserButtonId=savedInstanceState.getInt("KEY_OF_SELECTED_ERASER_BUTTON_ID")	;
	    	extractorButtonId=savedInstanceState.getInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID");
	    }
	    
   		else{
	    	eraserButtonId=MainMenualBtn.getId();
	    }
    }
	

	    private void requestNewInterstitial() {
			    AdRequest adRequest = new AdRequest.Builder() 
			    .build();
	            
			    mInterstitialAd.loadAd(adRequest);  
	}
	@Override
	 public void onPause(){
	     super.onPause();
	 }
	@Override
    public void onResume() {    
        super.onResume();
        if(!mInterstitialAd.isLoaded()){
 	        requestNewInterstitial();
         }
         if (!FirstStart) {
        	 	FirstStart = true;
             new LoadImageTask(this).execute();
         }
    }  
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	/**
	 * Offset runs from 0 to 90 and starts at 90. Brush size runs from 0 to 50.
	 */
	public void SetAll(){
		BgTypeFlag=false;
		CursorOffset.setMax(90);
		CursorOffset.setProgress(90);
		EraserImageView.setCursorOffsetDip(CursorOffset.getProgress());
		BrushSize.setMax(50);
 		EraserBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				GoBackAlert();
			}
		});
		// Called after setOnClickListener, which marks a view clickable, so that both buttons end
		// up unclickable here.
		EraserBtn.setClickable(false);
		DoneBtn.setClickable(false);
		DoneBtn.setOnClickListener(new View.OnClickListener() {
  		
			@Override
			public void onClick(View arg0) {
				
				if(mInterstitialAd.isLoaded()){
					 mInterstitialAd.show();
				}
				else{
					Intent mainIntent = new Intent(EraserActivity.this,ThirdActivity.class);
				    EraserActivity.this.startActivity(mainIntent);
				}
			}
		});
		BgChangeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 				ChangeBgType();
			}
		});
		
		EraserImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                 
				if (v.getId() == R.id.eraserImageView) {
					
				}
				return false;
			}
				
		});
		
			CursorOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
					
					
					
				}
				
				@Override
				public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
					
					// Progress 0 is sent as 1, so the view never receives a zero offset. Every
					// other value passes through unchanged.
					if(arg0.getProgress()==0){
						EraserImageView.setCursorOffsetDip(1);
						EraserImageView.invalidate();
					}
		            else {
						EraserImageView.setCursorOffsetDip(arg0.getProgress());
						EraserImageView.invalidate();
					}
		            
				}
			});
		
		BrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				
				SetFormetBrushSizeValue();
				// The seek bar has two uses. In Auto mode its progress is the colour threshold
				// kept in CursorOffsetValue, and otherwise it is the brush size, with half of it
				// used as the cursor radius; for example, progress 30 gives a 15 dip radius.
				if(MainAutoBtn.isSelected()){
					CursorOffsetValue=arg0.getProgress();
				}
	            else {
	            	BrushSizeVlue=arg0.getProgress();
	            	EraserImageView.setCursorRadiusDip(BrushSizeVlue/2);
				}
				
	            EraserImageView.invalidate();
	            // Reruns auto erase only when autoRerunNeeded is set. Every touch on the image and
	            // every click other than the image clear it.
	            if(MainAutoBtn.isSelected()&&autoRerunNeeded){
	            	restartAutoErase();
	            	
	            }
				
			}
		});
			
		MainUndoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mainUndo();
			}
		});
		MainRedoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				mainRedo();
				
				
			 }
		});
		// Dispatches on MainOption. Returning true consumes the event so the view keeps receiving
		// the rest of the gesture, while false leaves other cases unhandled.
		EraserImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.eraserImageView) {
					autoRerunNeeded=false;
					// In Zoom mode every event goes straight to the view's own gesture handling
					// and this return ends the listener.
					if(MainOption.matches("Zoom")){
						return EraserImageView.handleTouch(event);
					}
					if(MainOption.matches("Menual")){
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							
						    // The cursor radius in image pixels is doubled to get a stroke width,
						    // so the stroke covers exactly the circle that is shown.
						    brushWidth=EraserImageView.getCursorRadiusOnImage()*2; 
							PaintEraseMode.setStrokeWidth((float)brushWidth);
							
						    double touchX=event.getX();
						    double touchY=event.getY();
						    // The raw touch point is handed to the view, and drawing uses the
						    // cursor point the view reports in image coordinates, not the finger
						    // position.
						    EraserImageView.setCursorPosition(touchX, touchY);
						    touchX=EraserImageView.getCursorPointXOnImage();
						    touchY=EraserImageView.getCursorPointYOnImage();
						    lastTouchX=touchX;
						    lastTouchY=touchY;
						    	// PaintEraseMode uses CLEAR, so this disk and the round-capped
						    	// lines that follow make pixels fully transparent. Coordinates are
						    	// converted to image space first.
						    	workingCanvas.drawCircle((float)touchX, (float)touchY, (float)brushWidth/2, PaintEraseMode);
							EraserImageView.invalidate();
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_MOVE){
								
							double touchX=event.getX();
						    double touchY=event.getY();
							EraserImageView.setCursorPosition(touchX, touchY);		
							touchX=EraserImageView.getCursorPointXOnImage();
							touchY=EraserImageView.getCursorPointYOnImage();
						        // Round caps and joins make consecutive segments meet without
						        // gaps, continuing from the point saved on the previous event.
						        workingCanvas.drawLine((float)lastTouchX, (float)lastTouchY, (float)touchX, (float)touchY, PaintEraseMode);
						        EraserImageView.invalidate();
					        lastTouchX=touchX;
							lastTouchY=touchY; 
							return true;
						}
						
						else if(event.getAction()==MotionEvent.ACTION_UP){
							// A stroke ends on finger lift, and only then is one snapshot pushed,
							// so a whole stroke undoes as a single step.
							setUndoRedoEnabled(true);
							pushMainUndo();
							return true;
						}
					}	
					if(MainOption.matches("Repair")){
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							brushWidth=EraserImageView.getCursorRadiusOnImage()*2; 
							PaintRepairMode.setStrokeWidth((float)brushWidth);
							double touchX=event.getX();
						    double touchY=event.getY();
						    EraserImageView.setCursorPosition(touchX, touchY);
						    
						    touchX=EraserImageView.getCursorPointXOnImage();
						    touchY=EraserImageView.getCursorPointYOnImage();
						  
						    lastTouchX=touchX;
						    lastTouchY=touchY;
				    
						    // On touch-down lastTouch equals touch, so the rect is a brushWidth
						    // square around the point. For example, a point at (10,40) with width
						    // 30 gives (0,25,25,55), because the left edge clamps from −5 to 0.
						    repairRect.set((int)Math.max(0, Math.min(touchX, lastTouchX)-brushWidth/2),						    	
						    			   (int)Math.max(0, Math.min(touchY, lastTouchY)-brushWidth/2),
						    			   (int)Math.min(bmpWidth, Math.max(touchX, lastTouchX)+brushWidth/2),
						    			   (int)Math.min(bmpHight, Math.max(touchY, lastTouchY)+brushWidth/2));
						    	// Clearing first keeps earlier passes out of this one. Next,
						    	// workingBitmap's coverage plus the white brush circle mark which
						    	// pixels may show. SRC_IN then fills only those marked pixels from
						    	// originalBitmap, and SRC copies maskBitmap's rect onto workingCanvas,
						    	// replacing rather than blending. Reordering these steps changes
						    	// which pixels come back.
						    	maskCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
						    	maskCanvas.drawBitmap(workingBitmap, repairRect, repairRect, PaintCoverageMode);
						    	maskCanvas.drawCircle((float)touchX, (float)touchY,(float)brushWidth/2, PaintRepairMode);	
						    	maskCanvas.drawBitmap(originalBitmap, repairRect, repairRect, srcInPaint);
						    	workingCanvas.drawBitmap(maskBitmap, repairRect, repairRect, srcPaint);
	   				    
							EraserImageView.invalidate(); 
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_MOVE){
							
							double touchX=event.getX();
						    double touchY=event.getY();
							EraserImageView.setCursorPosition(touchX, touchY);
							touchX=EraserImageView.getCursorPointXOnImage();
							touchY=EraserImageView.getCursorPointYOnImage();
							    // The rect spans both ends of the segment plus half a brush on
							    // each side. For example, last (100,100), now (120,90) and width
							    // 20 give (90,80,130,110).
							    repairRect.set((int)Math.max(0, Math.min(touchX, lastTouchX)-brushWidth/2),						    	
		    			                       (int)Math.max(0, Math.min(touchY, lastTouchY)-brushWidth/2),
		    			                       (int)Math.min(bmpWidth, Math.max(touchX, lastTouchX)+brushWidth/2),
		    			                       (int)Math.min(bmpHight, Math.max(touchY, lastTouchY)+brushWidth/2));
	    			            	maskCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
	    			            	maskCanvas.drawBitmap(workingBitmap, repairRect, repairRect, PaintCoverageMode);
	    			            	// A line from the last point replaces the touch-down circle,
	    			            	// so fast moves leave no gaps in the repaired path.
	    			            	maskCanvas.drawLine((float)lastTouchX, (float)lastTouchY, (float)touchX, (float)touchY, PaintRepairMode);
	    			            	maskCanvas.drawBitmap(originalBitmap, repairRect, repairRect, srcInPaint);
	    			            	workingCanvas.drawBitmap(maskBitmap, repairRect, repairRect, srcPaint);
				    
						    EraserImageView.invalidate(); 
						    lastTouchX=touchX;
							lastTouchY=touchY;
							return true;
						}
				else if(event.getAction()==MotionEvent.ACTION_UP){
							// Repair strokes are pushed as undo snapshots the same way as erase
							// strokes.
							pushMainUndo();
							return true;
						}
					}	
					if(MainOption.matches("Auto")){
						// Down and move events only place the cursor. The auto task starts once,
						// on finger lift, at the last cursor position.
						if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE)
			    		{
				    	 double touchX=event.getX();
				    	 double touchY=event.getY();
				    	 EraserImageView.setCursorPosition(touchX, touchY);
				    	 EraserImageView.invalidate(); 
				    	 
				    	
				    	 return true;
			    		}
	       
						else if(event.getAction()==MotionEvent.ACTION_UP){ 
				    	 	EraserImageView.invalidate(); 
				    	 	runAutoTask();
							return true;
						}
					}
					if(MainOption.matches("Zoom")){
						if(event.getAction()==MotionEvent.ACTION_DOWN){						
							zoomMoveCount=0;
						}
						else if(event.getAction()==MotionEvent.ACTION_MOVE){
							zoomMoveCount++;
						}
						if(event.getPointerCount()>1){
							if (zoomGestureActive){ 
								return EraserImageView.handleTouch(event); 
							}
							else{
								zoomGestureActive=true;
							}
							if(zoomMoveCount>=5){
								if(MainMenualBtn.isSelected())
									pushMainUndo();
								else if(MainRepairBtn.isSelected())
									pushMainUndo();								
							}
							else{
								drawExtractUndo();
							}
						}
						else{ 
							if(zoomGestureActive){
							  if(event.getAction()==MotionEvent.ACTION_UP){
								zoomGestureActive=false;
								return EraserImageView.handleTouch(event);
							  }
							  return true;
							}						
						}
						
					}
					
				}
				
				return false;
					
			}
		});
		
		
	}
	
	/**
	 * Each call starts a new EraserLoadTask, so every finger lift gives one auto-erase run.
	 */
	final void runAutoTask(){
	    	EraserLoadTask task = new EraserLoadTask(this); 
	    	task.execute();
	    }	
	 /**
	  * Maps the clicked button's id to a mode string, then calls selectMode to update selection,
	  * labels and the view mode. A click on an id that matches no button leaves MainOption
	  * unchanged.
	  */
	 public void onClickCalled(View av) { 
		if(av.getId()==R.id.eraserImageView){
		}
		else{
			autoRerunNeeded=false;
		}

		if(av.getId()==MainresetBtn.getId()){
			MainOption="Extract";
		}
		else if(av.getId()==MainAutoBtn.getId()){
			MainOption="Auto";	
		}
		else if(av.getId()==MainMenualBtn.getId()){
			MainOption="Menual";
		}
		else if(av.getId()==MainRepairBtn.getId()){
			MainOption="Repair";
		}
		else if(av.getId()==MainZoomBtn.getId()){
			MainOption="Zoom";
		}
		selectMode(av.getId(),extractorButtonId); 	
		EraserImageView.invalidate();
	 } 
	
	 /**
	  * Index 0 holds the current state, so undo draws index 1 and moves the index-0 name to the
	  * front of redo. For example, undo [c,b,a] draws b and leaves undo [b,a] and redo [c]. The
	  * button is enabled only when there are at least two names.
	  */
	 public void mainUndo(){
			if (UndoMain.size()>0){
				setUndoRedoEnabled(true);
				String tempName=(String) UndoMain.get(1);
				Bitmap b=(Bitmap) bitmapCache.get(tempName);
				 if (b==null){
					 // When the snapshot is no longer cached, LoadUndoTask is given the name and
					 // this method changes neither list.
					 LoadUndoTask task = new LoadUndoTask(this,tempName);
					 task.execute();
				 }
				 else {
					 // Clearing first is needed because drawBitmap with a null paint blends over
					 // what is there, so pixels that are transparent in the snapshot would
					 // otherwise keep old content.
					 workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					 workingCanvas.drawBitmap(b, 0,0,null);
					 EraserImageView.invalidate(); 
						tempName=(String) UndoMain.get(0); 
						RedoMain.add(0,tempName);
						UndoMain.remove(tempName);
						setUndoRedoEnabled(true);						
					}
			    }					
	}
	 /**
	  * Redo draws the front redo name and puts it at the front of undo, where it becomes the
	  * current state. Continuing the undo example, redo [c] draws c and leaves undo [c,b,a].
	  */
	 public void mainRedo(){
		
			if(RedoMain.size()>0){
				setUndoRedoEnabled(false);
				String tempName=(String) RedoMain.get(0);
				Bitmap b=(Bitmap) bitmapCache.get(tempName);
						if (b==null){
							LoadRedoTask task = new LoadRedoTask(this,tempName);
							task.execute(); 
						}
				 else {	
					 workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					 workingCanvas.drawBitmap(b, 0,0,null);
					 EraserImageView.invalidate(); 
					 UndoMain.add(0,tempName);
					RedoMain.remove(tempName);
				setUndoRedoEnabled(true);		
				 }			
		    } 
	 }
	
	
	@Override
	protected void onRestoreInstanceState(Bundle SavedInstanceState){
		super.onRestoreInstanceState(SavedInstanceState);
		try{
			BrushSizeVlue=SavedInstanceState.getDouble("KEY_OF_ERASER_WIDTH_DIP");
			CursorOffsetValue=SavedInstanceState.getDouble("KEY_OF_AUTO_THRESHOLD");
		    	
		}
		catch(Exception ex){
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER", UndoMain);
		outState.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER", RedoMain);
		outState.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR", UndoExtrect);
		outState.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR", RedoExtrect);
		outState.putInt("KEY_OF_SELECTED_ERASER_BUTTON_ID", eraserButtonId);
		outState.putInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID", extractorButtonId);
		outState.putDouble("KEY_OF_ERASER_WIDTH_DIP", BrushSizeVlue);
		outState.putDouble("KEY_OF_AUTO_THRESHOLD", CursorOffsetValue);
	}
	@Override
    protected void onStart(){
  	  super.onStart();
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	boolean flag=false;
    	if (keyCode == KeyEvent.KEYCODE_BACK ) {
    		GoBackAlert();
    		flag=true;
    	}
    	else
    		flag=super.onKeyDown(keyCode, event);        
        return flag;
    }
	/**
	 * If a waterShed result is pending, it is pushed as a snapshot before the view is reset to
	 * originalBitmap and ClearExtractTask runs.
	 */
	final void restartAutoErase(){
		extractPending=false;
		if(waterShedReady){
			waterShedReady=false;
			pushMainUndo();
		}
		setUndoRedoEnabled(true);
		EraserImageView.setOriginalBitmap(originalBitmap);
		ClearExtractTask task =new ClearExtractTask(this);
		task.execute();
	}
	/**
	 * Each mode branch marks exactly one button selected, sets the label, loads the seek bar from
	 * the stored value, and sets the view mode: 1 Auto, 2 Manual, 3 Repair, 4 Zoom.
	 */
	final void selectMode(int id,int SubId){ 
		if(id==MainAutoBtn.getId()){
			MainAutoBtn.setSelected(true);
			MainMenualBtn.setSelected(false);
			MainRepairBtn.setSelected(false);
			MainZoomBtn.setSelected(false);
			BrushType.setText("Threshold of similar Color"); 
			// The selection flags must be set before this call, because setProgress can fire the
			// brush listener, which picks the field to write from MainAutoBtn.isSelected(). Here
			// it writes back into CursorOffsetValue, truncated to an int.
			BrushSize.setProgress((int)CursorOffsetValue);
			SetFormetBrushSizeValue();
			EraserImageView.setMode(1);
			EraserImageView.setShowOriginal(true);
			setUndoRedoEnabled(true);
			setEnabled(true);
		}
		else if(id==MainMenualBtn.getId()){
			MainAutoBtn.setSelected(false);
			MainMenualBtn.setSelected(true);
			MainRepairBtn.setSelected(false);
			MainZoomBtn.setSelected(false);
			BrushType.setText("Manual Size");
			// Manual is already selected at this point, so the listener fired by setProgress
			// updates BrushSizeVlue and the cursor radius instead of the threshold.
			BrushSize.setProgress((int)BrushSizeVlue);
			SetFormetBrushSizeValue();
		    EraserImageView.setMode(2);
		    EraserImageView.setShowOriginal(false);
		    setUndoRedoEnabled(true);
		    setEnabled(true);
		}
		else if(id==MainRepairBtn.getId()){
			MainAutoBtn.setSelected(false);
			MainMenualBtn.setSelected(false);
			MainRepairBtn.setSelected(true);
			MainZoomBtn.setSelected(false);
			BrushType.setText("Repair Size");
			BrushSize.setProgress((int)BrushSizeVlue);
			SetFormetBrushSizeValue();
			EraserImageView.setMode(3);
		    EraserImageView.setShowOriginal(true);
		    setUndoRedoEnabled(true);
		    setEnabled(true);
		}
		
		else if(id==MainZoomBtn.getId()){
			
			
				// Zoom clears the label and disables the size controls, since neither applies to
				// panning or scaling.
				BrushType.setText("");
			
				MainresetBtn.setSelected(false);
				MainAutoBtn.setSelected(false);
				MainMenualBtn.setSelected(false);
				MainRepairBtn.setSelected(false);
				MainZoomBtn.setSelected(true);
				EraserImageView.setMode(4);
				setUndoRedoEnabled(false);
				setEnabled(false);
	
		
		}
		
		else if(id==MainresetBtn.getId()){
				Bitmap b=CommanUtil.img_cut;
				// When img_cut is null, workingCanvas keeps its pixels and the mode still switches to
				// manual.
				if(b!=null){
					workingCanvas.drawColor(Color.BLACK,PorterDuff.Mode.CLEAR);
					workingCanvas.drawBitmap(b, 0,0,null);
				    setUndoRedoEnabled(true);
				}
				// Re-enters through onClickCalled with the manual button, so MainOption, the
				// selection and the view all move to manual after the reset.
				onClickCalled(MainMenualBtn);
		}
	}
	@SuppressLint("NewApi")
	void pushMainUndo(){
		setUndoRedoEnabled(true);
		Bitmap bt=workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String temp=BitmapIo.newUndoFileName();
		UndoMain.add(0,temp);
		bitmapCache.put(temp, bt);
		new SaveUndoTask(this,bt,temp).execute();
	}

	private void loadInitialState(){
		new LoadImageTask(this).execute();
	}

	/**
	 * Copies every pixel of sourceBitmap into workingBitmap, so workingBitmap must be mutable and
	 * at least as large. Success is then recorded in waterShedReady for restartAutoErase.
	 */
	final boolean waterShed() {  
    	  boolean result;
		  int w=sourceBitmap.getWidth();
		  int h=sourceBitmap.getHeight();
		  int totalPixels=w*h;
		  int[]pixs=new int[totalPixels];
		  int[]mask=new int[totalPixels];
	      sourceBitmap.getPixels(pixs, 0, w, 0, 0, w, h);
	      maskBitmap.getPixels(mask,0,w,0,0,w,h);
	      result=true;
	      workingBitmap.setPixels(pixs, 0, w, 0, 0, w, h);
	      waterShedReady=result;
	      return result;
	 }
    private native boolean nativeWaterShed(int[] pixs,int[] marker, int width, int height);
    private native void nativeFloodFill(int[]pixs,int x,int y,int w,int h);
   
    /**
     * Builds the inverse of the view transform: remove the translation, scale by 1/scale about the
     * pivot, then rotate back. For example, translate (10,0), scale 2, pivot (100,100) and no
     * rotation map (130,100) to (120,100) and then to (110,100).
     */
    private static float[] getNewPoint(float ovx,float ovy,float rotate,float translateX,float translateY,float mScaleFactor,float px,float py){
		Matrix m=new Matrix();
		m.postTranslate(-translateX, -translateY);
		m.postScale(1/mScaleFactor,1/mScaleFactor,px,py);
		m.postRotate(-rotate, px, py);
		float []p={ovx,ovy};
		m.mapPoints(p);
		return p;
	}
    /**
     * Returns false when the cursor is on row or column 0, outside the bitmap, or on a fully
     * transparent pixel. Otherwise it maps the point about the bitmap centre (integer halves, so
     * width 801 gives 400) and stores the view's result in autoErasedBitmap.
     */
    static Boolean computeAutoErase(EraserActivity activity){
    	Boolean result=false;
    	int tx=(int)EraserImageView.getCursorPointXOnImage();
 	    int ty=(int)EraserImageView.getCursorPointYOnImage();

 	     if(tx>0&&ty>0&&tx<workingBitmap.getWidth()&&tx>=0&&ty<workingBitmap.getHeight()&&ty>=0){
 	    	int color=workingBitmap.getPixel(tx, ty);
 	    	if(Color.alpha(color)==0)
 	    		return false;
 	       float []temp=getNewPoint(tx,ty,rotate+rotateTemp,translateX,translateY, mScaleFactor,workingBitmap.getWidth()/2,workingBitmap.getHeight()/2);
 	       autoErasedBitmap=EraserImageView.getAutoErasedBitmapAdvanced(workingBitmap, (int)temp[0], (int)temp[1],workingBitmap.getWidth(),workingBitmap.getHeight());
 	      result=true;
 	     }
    	return result;
 }
    @SuppressLint("NewApi")
	private void pushExtractUndo(){
		setUndoRedoEnabled(false);
		Bitmap bt=extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String temp=BitmapIo.newUndoFileName();
		bitmapCache.put(temp, bt);
		UndoExtrect.add(0,temp);
		SaveExtractTask task=new SaveExtractTask(this,bt,temp);
		task.execute();		
		
  }
    @SuppressLint("NewApi")
	private void drawExtractUndo(){
    	if(UndoExtrect.size()>0){
	    	String eu=(String)UndoExtrect.get(0);
			Bitmap b=(Bitmap)bitmapCache.get(eu);
			if (b==null){			  
				b=CommanUtil.img_cut;
				bitmapCache.put(eu, b);
	     }
		 
		    extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		    extractorCanvas.drawBitmap(b, 0,0,null);
		    EraserImageView.invalidate(); 
    }
    	
 }
    
	/**
	 * The undo count leaves out the index-0 current state, so three names show "2" and two are
	 * needed to enable undo. Redo shows its full size.
	 */
	public void setUndoRedoEnabled(Boolean Flag){
		if(UndoMain.size()>1){
			MainUndoBtn.setEnabled(true);
			MainUndoBtn.setText(""+(UndoMain.size()-1));
		}
		else{
			MainUndoBtn.setEnabled(false);
			MainUndoBtn.setText("");
		}
		if(RedoMain.size()>0){
			MainRedoBtn.setEnabled(true);
			MainRedoBtn.setText(""+RedoMain.size());
		}
		else{
			MainRedoBtn.setEnabled(false);
			MainRedoBtn.setText("");
		}
	}
	
    public void setEnabled(Boolean flag){
		BrushSizeInt.setEnabled(flag);
		BrushType.setEnabled(flag);
		BrushSize.setEnabled(flag);
		CursorOffset.setEnabled(flag);
		CursorOffsetTxt.setEnabled(flag);
    }
    
   /**
    * Single digits get a leading space, so 7 shows as " 7" and 12 as "12", which keeps the label
    * width steady.
    */
   public void SetFormetBrushSizeValue(){
		int temp=BrushSize.getProgress();
		if(temp<10){
			BrushSizeInt.setText(" "+temp);
		}
		else
			BrushSizeInt.setText(String.valueOf(temp));
	}
	
	/**
	 * Toggles the checkerboard background between bright and dark. The button icon always shows
	 * the other choice.
	 */
	public void ChangeBgType(){
		Resources res=this.getResources();
		if(BgTypeFlag) {
	   		eraserFrameLayout.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_repeat_bright));
	   		BgChangeBtn.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.transparent_2x2_r_dark, 0, 0);
	   		BgTypeFlag=false;
	   	}else{
	   		eraserFrameLayout.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_repeat_dark));
	   		BgChangeBtn.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.transparent_2x2_r_bright, 0, 0);
	   		BgTypeFlag=true;
	   	}
		
	}

	/**
	 * The positive button, labelled Cancel, only closes the dialog. Stop Editing finishes the
	 * activity without saving the edits.
	 */
	public void GoBackAlert(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Stop Editing ?");
		alert.setMessage("You will lose the edited image.");
		alert.setPositiveButton( "Cancel",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();        

			}
		});
		alert.setNegativeButton( "Stop Editing",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EraserActivity.this.finish();
			}
		});
 		alert.show();
	}

    

}
