package start;

import Platform.Browser.C_Canvas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.view.Window;

import android.ident.IntentLauncher;

import app.serial.ObjectList;

import com.advert.app.R;

import stuffs.gcmutils.GcmKeyFetcher;
import stuffs.plus.PlusProfileLoader;

/** The start: the game's GL canvas as the whole screen with the profile button (R.layout.main) over it, the intent launcher and the push registration. */
public class MainActivity extends Activity {
	public static MainActivity instance;
	/** Version name of the client */
	public static String version;
	public static GestureDetector gestureDetector;

	public IntentLauncher launcher;
	private C_Canvas canvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package info leaves "?" as the version.
			version = "?";
		}
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
		// Android takes window features only before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		launcher = new IntentLauncher(this);
		C_Canvas.fenixEnabled = true;
		canvas = new C_Canvas(this);
		setContentView(canvas);
		// The profile layout is laid over the canvas at its own size, not replacing it.
		addContentView(getLayoutInflater().inflate(R.layout.main, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		findViewById(R.id.valButton).setOnClickListener(button -> loadProfile());
		// The canvas takes key input, not the button laid over it.
		canvas.requestFocus();
		new GcmKeyFetcher(getApplicationContext());
	}

	/** The profile button: an OAuth token for the device's first e-mail account (AccountManager's callback), then its profile on the button */
	private void loadProfile() {
		ObjectList accounts = launcher.getEmailAccounts();
		// Without an e-mail account, the button does nothing.
		if (accounts.size() == 0) {
			return;
		}
		AccountManager.get(this).getAuthToken(new Account(accounts.getString(0), "com.google"), "oauth2:https://www.googleapis.com/auth/plus.me", null, this, future -> {
			try {
				// getResult() throws when the request was cancelled or failed; the error is
				// printed and no profile is loaded.
				new PlusProfileLoader().startLoad(future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, null);
	}

	/** A page is about to load for a link: the progress indicator shows until the app is back */
	public void beforeWebLoad() {
		// onResume hides it again.
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities the launcher started go back to it.
		launcher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The canvas follows the activity's pause and resume.
		canvas.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in the app after a link: the indicator set in beforeWebLoad is hidden.
		setProgressBarIndeterminateVisibility(false);
		canvas.onResume();
	}
}
