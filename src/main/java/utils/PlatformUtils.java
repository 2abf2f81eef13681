/*
 * Gives static access to Android resources, system services and device details through one lazily
 * created instance that holds the application context. Each method that needs that context reaches
 * it through p(), so the application's static INSTANCE must be set before the first such call; the
 * context captured then is never replaced. Resource lookups turn a missing resource into a fixed
 * default instead of an exception. The toast helpers share one reused Toast object, while the
 * keyboard, activity and device-fix helpers use the Context or Activity the caller passes in.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmetia.InstantifyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Class wrapper for platform w/ app context to access to static methods (singleton).
 */
public final class PlatformUtils {

	private static String TAG = PlatformUtils.class.getSimpleName();

	/**
	 * Created on the first p() call and reused after that.
	 */
	private static PlatformUtils INSTANCE;
	/**
	 * Read from the application's INSTANCE once, in the constructor; if that is still null at that
	 * moment, every later call that uses this field fails.
	 */
	private Context m_Context;
	/**
	 * Shared by both showToast overloads and created on first use.
	 */
	private Toast toast;

	private PlatformUtils() {
		m_Context = InstantifyApplication.INSTANCE;
	}

	private static PlatformUtils p() {
		if (INSTANCE == null)
			INSTANCE = new PlatformUtils();
		return INSTANCE;
	}

	/**
	 * Returns "N/A" when resID names no string resource; the getters below fall back to 0 or false
	 * in the same way.
	 */
	public static String getString(int resID) {
		String str = "N/A";
		try {
			str = p().m_Context.getResources().getString(resID);
		} catch(Resources.NotFoundException e) {
		}

		return str;
	}
	
	public static int getColor(int resID) {
		int color = 0;
		try {
			color = p().m_Context.getResources().getColor(resID);
		} catch(Resources.NotFoundException e) {}
		
		return color;
	}

	public static int getInt(int resID) {
		int value = 0;

		try {
			value = p().m_Context.getResources().getInteger(resID);
		} catch(Resources.NotFoundException e) {}

		return value;
	}

	public static boolean getBoolean(int resID) {
		boolean value = false;
		try {
			value = p().m_Context.getResources().getBoolean(resID);
		} catch(Resources.NotFoundException e) {}

		return value;
	}

	public static boolean isOnline() {
		final ConnectivityManager cm = (ConnectivityManager) p().m_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, so online means an active network that also reports
		// itself connected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static void showToast(int messageID, boolean lengthLong) {
		showToast(PlatformUtils.getString(messageID), lengthLong);
	}

	public static void showToast(String message, boolean lengthLong) {
		Context context = p().m_Context;
		// The placeholder text and short duration are overwritten below before show, so each call
		// displays its own message and length.
		if (p().toast == null)
			p().toast = Toast.makeText(context, "??",
				Toast.LENGTH_SHORT);
		p().toast.setText(message);
		p().toast.setDuration(lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		p().toast.show();
	}

	public static float convertDP2Pixels(float dp) {
		// Scales by the display density: at density 2.0, 16 dp gives 32 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, p().m_Context.getResources()
				.getDisplayMetrics());
	}

	public static float getDimension(int resID) {
		float dim = 0;
		try {
			dim = p().m_Context.getResources().getDimension(resID);
		} catch(Resources.NotFoundException e) {
		}

		return dim;
	}

	public static int[] getScreenSize() {
		WindowManager wm = (WindowManager) p().m_Context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point point = new Point();
		display.getSize(point);

		// Width first, then height, in pixels of the default display.
		return new int[]{point.x, point.y};
	}

	public static void showKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	public static void showKeyboard(Context context, View v ){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
			Context.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = context.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if(view == null)
			view = new View(context);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static Drawable getAppLaunchIcon(String packageName) {
		Drawable icon = null;
		try {
			// Stays null when no package with that name is installed.
			icon = p().m_Context.getPackageManager().getApplicationIcon(packageName);
		} catch(PackageManager.NameNotFoundException e) {
		}
		return icon;
	}

	public static int getAppVersion() {
		try {
			Context context = p().m_Context;
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			// -1 signals that the app's own package info could not be read.
			return -1;
		}
	}

	public static void copyInClipboard(String data, String message) {
		ClipboardManager clipboard= (ClipboardManager) p().m_Context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(data);
		// The message is shown as a long toast after the copy.
		showToast(message, true);
	}

	public static void shareUrl(String url, String packageName) {
		Context context = p().m_Context;
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		// Limits the share to the one app with this package name.
		sendIntent.setPackage(packageName);
		sendIntent.setType("text/plain");
		// NEW_TASK is needed because the start comes from the application context, not from an
		// activity.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(sendIntent);

	}

	public static String getCarrierInfo() {
		String info = null;
		try {
			TelephonyManager manager = (TelephonyManager)
				p().m_Context.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = manager.getNetworkOperatorName();
			String countryCode = manager.getNetworkCountryIso();
			// Joins the operator name and ISO country code with a bar; null is returned if any
			// step throws.
			info = carrierName + "|" + countryCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	public static String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		// For language en and country US this gives "en-US,en".
		return language + "-" + Locale.getDefault().getCountry() + "," + language;
	}

	public static void showActivityClearTop(Activity current, Class<? extends Activity> activityToOpen) {
		Intent intent = new Intent(current, activityToOpen);
		// Together with SINGLE_TOP, an instance of the target already in the task is brought
		// forward and the activities above it are finished, instead of a new instance being
		// stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		current.startActivity(intent);
	}

	public static long getAvailableSpaceInBytesExternal() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply: 1,000,000 blocks of 4096 bytes is
		// 4,096,000,000, past the int limit of 2,147,483,647.
		return  ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
	}

	public static long getAvailableSpaceInBytesInternal() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Same calculation as the external variant, applied to the data directory.
		return  ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
	}

	public static void fixClipboardSamsung(Context context) {
		try {
			// Looks up this class by name and calls its static getInstance with the given context;
			// any failure, including the class not existing, is ignored.
			Class<?> clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
			Method m = clazz.getDeclaredMethod("getInstance", Context.class);
			m.setAccessible(true);
			m.invoke(null, context);
		} catch (Exception e) {

		}
	}

	public static void fixAudioManagerSamsung(Context context) {
		try {
			AudioManager mAudioManager  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Stores context in AudioManager's static mContext_static field; the object argument
			// is ignored for a static field, and any failure is ignored.
			Field field = AudioManager.class.getDeclaredField("mContext_static");
			field.setAccessible(true);
			field.set(AudioManager.class, context);

		} catch (Exception e) {

		}
	}
}
