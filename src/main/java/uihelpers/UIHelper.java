package uihelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers shared by the activities: dialogs, enabling views and device checks
 */
public class UIHelper {

	/**
	 * Builds an alert dialog with a single button
	 *
	 * @param listener called when the button is pressed, may be null
	 * @return the dialog, not yet shown
	 */
	public static AlertDialog initialiseDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
		// The dialog is not yet shown. A null listener means the button just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, listener);
		return builder.create();
	}

	/**
	 * Enables or disables a view and, for a view group, all of its children
	 */
	public static void enableDisableView(View view, boolean enabled) {
		// Disabling a group does not reach its children, so each child is set here, recursing to
		// the full depth of the tree.
		view.setEnabled(enabled);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				enableDisableView(group.getChildAt(i), enabled);
			}
		}
	}

	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
	}

	public static boolean appInstalledOrNot(Context context, String packageName) {
		try {
			// NameNotFoundException means the package is not installed. The GET_ACTIVITIES flag
			// only affects what is filled in.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isGPSEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts. Network location being on does not make this true.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
