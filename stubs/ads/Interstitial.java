package ads;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for an ad network's full-screen interstitial ad, which is not part of this project:
 * it shows a plain placeholder dialog.
 */
public class Interstitial
{
	public static void Show(Activity activity)
	{
		new AlertDialog.Builder(activity).setTitle("Advertisement").setMessage("An ad would show here.")
				.setPositiveButton("Close", null).show();
	}
}
