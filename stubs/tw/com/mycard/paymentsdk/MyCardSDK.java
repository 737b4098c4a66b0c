// Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk.MyCardSDK). Its pay screen
// answers at once through the activity's onActivityResult (request 9999): cancelled, unless a
// test called setPaid(true); then RESULT_OK with a paid result holding the auth code.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	private static boolean paid;
	private final Activity activity;

	/** Test hook: whether payments succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean debug, String authCode) {
		Intent data = new Intent();
		data.putExtra(Config.PaySDK_Result, "{\"returnCode\":\"1\",\"payResult\":\"3\",\"authCode\":\"" + authCode + "\"}");
		boolean ok = paid;
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, 9999, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? data : null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
