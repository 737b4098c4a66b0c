package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

/** Sets up a new small window: its record callback and the phone receiver that stops a recording on a call. */
public final class SmallViewInitializer {

	public SmallViewInitializer(FloatWindowSmallView view) {
		FloatWindowSmallView.setRecordCallback(view, RecordCallback.getInstance());
		FloatWindowSmallView.setPhoneReceiver(view, view.new PhoneStateReceiver());
	}
}
