/*
 * Base screen for the app: it loads the layout with a side drawer and left menu, keeps the display
 * on, and ties each screen to the device Bluetooth helper. onCreate stores the drawer layout and
 * obtains the GardanorBluetooth object; subclasses then call createMenu or disableMenu, which both
 * need that drawer, and place their page with setContentFragment. The activity listens for device
 * events only between onResume and onPause, so they reach the screen in front. Error states and
 * device failures become toasts, a return to the connect screen, or failure dialogs, and
 * subclasses override the callbacks they need.
 */
package com.gardanor.homelight.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.gardanor.homelight.R;
import com.gardanor.homelight.bluetooth.Bluetooth;
import com.gardanor.homelight.bluetooth.gardanor.GardanorBluetooth;
import com.gardanor.homelight.bluetooth.gardanor.OnGardanorBluetoothListener;
import com.gardanor.homelight.dialogfragment.FailureDialogFragment;
import com.gardanor.homelight.fragment.LeftMenuFragment;
import com.sollevia.common.util.DebugLog;

public class BaseActivity extends ActionBarActivity implements OnGardanorBluetoothListener {
	/**
	 * Milliseconds between closing the drawer and starting the next activity in the instance
	 * startActivity.
	 */
	private static final int START_ACTIVITY_DELAY = 300;

	// Request code for enabling Bluetooth
	Integer REQ_BT_ENABLE = 1;
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private GardanorBluetooth mBluetooth;


	/**
	 * Static, so one value is shared by all instances of every subclass for the life of the
	 * process.
	 */
	private static boolean isBluetoothDevice = false;
	/**
	 * Replaces whatever is in R.id.container with the fragment under the given tag, which
	 * subclasses later use to find it. With addToBackstack false, back cannot return to the
	 * replaced fragment. commit is asynchronous, so the fragment cannot be found by tag until the
	 * transaction has run.
	 */
	public void setContentFragment(Fragment fragment, boolean addToBackstack, String tag)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if( addToBackstack ) {
			ft.addToBackStack(null);
		}
		ft.replace(R.id.container, fragment, tag).commit();
	}

	public void createMenu()
	{
		// mDrawerLayout is set in onCreate, so this can only be called after super.onCreate.
		mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, R.drawable.actionbar_ico_menu_spacing, R.string.menu_drawer_open, R.string.menu_drawer_close );
		mDrawerLayout.setDrawerListener( mDrawerToggle);
		mDrawerToggle.syncState();
	}
	
	public void disableMenu()
	{
		// Locks the drawer closed so it cannot be swiped open; used by screens that show no menu.
		mDrawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
	}

	/**
	 * When already ready, listeners are told STATE_READY at once. When the adapter is off, the user
	 * is asked to enable it and the connect happens in onActivityResult.
	 */
	public void bluetoothConnect() {
		if (mBluetooth != null) {
			if( mBluetooth.isReady() ) {
				// already connected
				onGardanorBluetoothStateChanged(Bluetooth.STATE_READY);
			} else {
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					//The user has bluetooth disabled, request to enabled it
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQ_BT_ENABLE);
				} else {
					mBluetooth.connect();
				}
			}
		}
	}

	public void bluetoothDisconnect() {
		if (mBluetooth != null) {
			mBluetooth.close();
		}
	}

	/**
	 * Like the other Bluetooth helpers, this does nothing when no GardanorBluetooth object was
	 * obtained.
	 */
	public void bluetoothSetPower(int newPower) {
		if (mBluetooth != null) {
			mBluetooth.sendPower(newPower);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The result is whatever the drawer toggle reports; the dashboard treats false as meaning
		// the item is its own to handle.
		return mDrawerToggle.onOptionsItemSelected( item );
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mBluetooth != null) {
			mBluetooth.removeOnGardanorBluetoothListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Removed on pause and added back on resume, so a screen in the background gets no device
		// events.
		if (mBluetooth != null) {
			mBluetooth.removeOnGardanorBluetoothListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mBluetooth != null) {
			mBluetooth.setOnGardanorBluetoothListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.activity_base );
		
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		// Fetching Widgets
		mDrawerLayout = (DrawerLayout)findViewById( R.id.drawerlayout );
		getSupportFragmentManager().beginTransaction().replace(R.id.left_menu,  new LeftMenuFragment() ).commit();
		
		// Activate/Desactivate actionBar and its icons
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled( true );
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setHomeButtonEnabled( true );
		actionBar.setDisplayShowHomeEnabled( true );
		actionBar.setTitle( null );

		mBluetooth = GardanorBluetooth.getInstance( this );
	}
	
	/**
	 * Closes the drawer, then posts the start so the drawer can finish closing first; a menu tap
	 * at time t starts the activity at t plus 300 ms.
	 */
	public void startActivity(final Class<?> activity, int flags ) {
		closeDrawers();
		
		final Intent intent = new Intent( BaseActivity.this, activity );
		intent.addFlags( flags );
		
		new Handler().postDelayed(new Runnable() {         
		    @Override
		    public void run() {
		        startActivity( intent );
		    }
		}, START_ACTIVITY_DELAY);
	}
	
	/**
	 * The static variants start the activity at once, with no drawer handling, from any Context.
	 */
	public static void startActivity(Context context, final Class<?> activity, int flags) {
		final Intent intent = new Intent( context, activity );
		intent.addFlags( flags );
		
		context.startActivity( intent );
	}
	
	public static void startActivity(Context context, final Class<?> activity) {
		final Intent intent = new Intent( context, activity );
		context.startActivity( intent );
	}

	public void closeDrawers()
	{
		mDrawerLayout.closeDrawers();
	}

	@Override
	public void onGardanorBluetoothStateChanged(int state) {
		DebugLog.i("TEST BaseActivity onGardanorBluetoothStateChanged " + state);
		// STATE_ERROR_UNKNOWN and STATE_ERROR_DISCONNECTED show a toast and go to ConnectActivity
		// with NEW_TASK and CLEAR_TASK, which empties the back stack. Any other state is ignored here.
		if( state == Bluetooth.STATE_ERROR_UNKNOWN ) {
			Toast.makeText(this, FailureDialogFragment.FailureType.UNKNOWN.getMessage(), Toast.LENGTH_SHORT).show();
			// Uses the delayed instance startActivity, so the drawer closes and the connect screen
			// starts 300 ms later.
			startActivity(ConnectActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else if( state == Bluetooth.STATE_ERROR_DISCONNECTED ) {
			Toast.makeText(this, FailureDialogFragment.FailureType.DISCONNECTED.getMessage(), Toast.LENGTH_SHORT).show();
			startActivity(ConnectActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
	}

	@Override
	public void onGardanorBluetoothFlashing() {
		
	}

	@Override
	public void onGardanorBluetoothLifeEnd(int lifeCounter) {
		// Each device failure callback shows a FailureDialogFragment of the matching type;
		// lifeCounter is not used here.
		FailureDialogFragment.show(getSupportFragmentManager(), FailureDialogFragment.FailureType.LIFE_END);
	}

	@Override
	public void onGardanorBluetoothChargingFailure() {
		FailureDialogFragment.show(getSupportFragmentManager(), FailureDialogFragment.FailureType.CHARGING_FAILURE);
	}

	@Override
	public void onGardanorBluetoothFanFailure() {
		FailureDialogFragment.show(getSupportFragmentManager(), FailureDialogFragment.FailureType.FAN_FAILURE);
	}

	@Override
	public void onGardanorBluetoothTemperatureHigh() {
		FailureDialogFragment.show(getSupportFragmentManager(), FailureDialogFragment.FailureType.TEMPERATURE_HIGH);
	}

	/**
	 * Empty here, like the flashing callback; the session and treatment screens override them.
	 */
	@Override
	public void onGardanorBluetoothPowerChanged(int newPower) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled enable request is handled like STATE_ERROR_UNKNOWN and leads back to the
	    // connect screen.
	    // Other result codes do nothing.
	    if( requestCode == REQ_BT_ENABLE ) {
	        if (resultCode == RESULT_OK) {
	        	// The adapter is now on, so the connect that bluetoothConnect could not start runs
	        	// here.
	        	mBluetooth.connect();
	        }
	        if (resultCode == RESULT_CANCELED) {
	            // The user cancelled the dialog
	        	onGardanorBluetoothStateChanged(Bluetooth.STATE_ERROR_UNKNOWN);
	        }
	    }
	}

	/**
	 * @return the isBluetoothDevice
	 */
	public static boolean isBluetoothDevice() {
		return isBluetoothDevice;
	}

	/**
	 * @param isBluetoothDevice the isBluetoothDevice to set
	 */
	public static void setIsBluetoothDevice(boolean isBluetoothDevice) {
		BaseActivity.isBluetoothDevice = isBluetoothDevice;
	}
}
