/*
 * Runs the start screen: an ImageSwitcher cross-fades through four drawables, and the
 * self-reposting mSlideshow runnable on mHandler advances it one step every 3.5 seconds. A
 * horizontal fling jumps one image and sets the direction the slideshow keeps. Teller (the current
 * image) and bforward (the direction) are shared by the timer and the fling handler. The slideshow
 * is posted in onResume and removed in onPause and onStop, so it runs only while the screen is in
 * front. A NavigationBar with index 0 is appended below the content, and the activity stays
 * registered with LocationRegistry from onResume to onStop.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import org.osmdroid.util.GeoPoint;

public class MwgGiethoornAppActivity extends Activity implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory, IReceiveLocation{

	private ImageSwitcher switcher;
	private Context mContext;
	private GestureDetector gestureScanner;
	private Handler mHandler = new Handler();
	/**
	 * Index into imgid of the image on screen; the wrapping in mSlideshow and onFling keeps it
	 * within 0..3.
	 */
	private int Teller=0;
	/**
	 * Direction of the timer's steps: true counts Teller up and false counts it down; the last
	 * fling sets it.
	 */
	private boolean bforward=true;
	private Intent intent;
	private Intent locIntent;
	/**
	 * The bound 3 and the modulus 4 used in mSlideshow and onFling match this array's length, so
	 * adding or removing an image means changing them too.
	 */
	private int[] imgid ={
			R.drawable.giethoorn1
			,R.drawable.giethoorn5
			,R.drawable.giethoorn8
			,R.drawable.giethoorn9
	};
	
	/**
	 * getFirstTime reads this preferences file and key and FillDb writes them; an absent key
	 * counts as true.
	 */
	static final String PREFS_NAME ="Giethoorn";
	static final String FIRST_TIME ="FirstTime";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must be called before setContentView! It allows you to use the
        // icon on the left of the title bar of your activity.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        
        // Basic View setup
        setContentView(R.layout.main);
        // Set custom title with the icon   
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        mContext = this; 
        
        // Intent for FillDbService, started by FillDb.
        intent = new Intent(mContext, FillDbService.class);

        // Flipper for the images
		switcher=(ImageSwitcher) findViewById(R.id.switcher);
		// The factory must be set before setImageResource, because the switcher builds its child
		// ImageViews through makeView.
		switcher.setFactory(this);
		switcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		
		// set the first image; onResume starts the slideshow.
		switcher.setImageResource(imgid[0]);
		// The activity is its own gesture listener; touches reach this detector through
		// onTouchEvent.
		gestureScanner = new GestureDetector(this);
		
    	// Make the navigation-bar
        NavigationBar navbar = new NavigationBar(this);
        // Index 0 highlights the start button and makes clicking it do nothing.
        navbar.setIndex(0);        
        LinearLayout l = (LinearLayout)findViewById(R.id.mainnavbarlayout);
        l.addView(navbar, l.getChildCount());

    }
    
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mSlideshow);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The first step fires 3.5 s after the screen resumes; onPause removes it, so each resume
		// leaves exactly one pending post.
		mHandler.postDelayed(mSlideshow, 3500);
		LocationRegistry.getInstance(this.getApplicationContext()).Register(this);
	}
	@Override
	protected void onStop(){
		// Pairs with the Register call in onResume.
		LocationRegistry.getInstance(this.getApplicationContext()).UnRegister(this);
		mHandler.removeCallbacks(mSlideshow);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
 	}
	
	@Override
    public View makeView() {
	// The ImageSwitcher calls this for each child view it needs; each image fills the switcher,
	// keeps its aspect ratio and sits on a black background.
	final ImageView iView=new ImageView(this);
    iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    iView.setLayoutParams(new ImageSwitcher.LayoutParams(
                    ImageSwitcher.LayoutParams.FILL_PARENT,
                    ImageSwitcher.LayoutParams.FILL_PARENT));
    iView.setBackgroundColor(0xFF000000);
    return iView;
    }

    /**
     * Steps Teller one image in the current direction with wraparound, shows that image and
     * reposts itself. For example, forward from 3 gives 0 and backward from 0 gives 3. One post
     * keeps the slideshow going until removeCallbacks clears it.
     */
    private Runnable mSlideshow = new Runnable() {
    	public void run() {
		if (bforward)
		{
			Teller++;
			if (Teller > 3)
			{
				Teller=0;
			}
		}
		else
		{
			Teller--;
			if (Teller < 0)
			{
				Teller=3;
			}				
		}
		switcher.setImageResource(imgid[Teller]);
	    mHandler.postDelayed(mSlideshow, 3500);
    }};

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event, so the rest of the gesture keeps arriving and a
		// fling can be detected.
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		boolean res = false;
		// Both branches need more than 10 ms between the down and up events. A positive velocityX
		// is a swipe to the right and steps back one image, so Teller 0 becomes 3. The timer is
		// reposted, so the next automatic step comes 3.5 s after the swipe and continues in the
		// swiped direction.
		if (e2.getEventTime()-e1.getEventTime() > 10 && velocityX > 0)
		{
			mHandler.removeCallbacks(mSlideshow);
			bforward =false;
			Teller--;
			if (Teller<0)
				Teller=3;
			Teller=Teller%4; 
			mHandler.removeCallbacks(mSlideshow);
			switcher.setImageResource(imgid[Teller]);
			mHandler.postDelayed(mSlideshow, 3500);
			res = true;
		}
		else if (e2.getEventTime()-e1.getEventTime() > 10 && velocityX < 0)
		{
			mHandler.removeCallbacks(mSlideshow);
			bforward =true;
			Teller++;
			Teller=Teller%4; 
			mHandler.removeCallbacks(mSlideshow);
			switcher.setImageResource(imgid[Teller]);
			mHandler.postDelayed(mSlideshow, 3500);
			res =true;
		}
		// False when the gesture lasted 10 ms or less or had zero horizontal velocity.
		return res;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onReceiveLocation(GeoPoint aGeoPoint) {
		
	}

	
	private boolean getFirstTime() {
		// A missing key reads as true, so a fresh install counts as a first run.
		SharedPreferences shared = mContext.getSharedPreferences(PREFS_NAME, Activity.MODE_WORLD_READABLE);
		boolean b = shared.getBoolean(FIRST_TIME, true);
		return b;
	}


	/**
	 * On a first run this shows a progress dialog and a toast, starts FillDbService, then stores
	 * FIRST_TIME as false so later calls skip all of it. The flag is written right after the
	 * service is started, not when the service finishes.
	 */
	private void FillDb() {
		boolean b = getFirstTime();
		if (b ==true)
		{
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("Database wordt gevuld ...");
			pd.show();
			Toast.makeText(this, "De database wordt gevuld ...", Toast.LENGTH_LONG).show();

			// Start the service 
			startService(intent);
						
			SharedPreferences shared = mContext.getSharedPreferences(PREFS_NAME, Activity.MODE_WORLD_WRITEABLE);
			SharedPreferences.Editor  ed = shared.edit();
			ed.putBoolean(FIRST_TIME, false);
			ed.commit();
		}
	}
	
}
