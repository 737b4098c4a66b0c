package unnamed;

import com.galvito.recordsdk.WeRecFloatView;

/** Sets up a new WeRecFloatView: the connection through which it binds FloatViewService. */
public final class FloatViewInitializer {

	public FloatViewInitializer(WeRecFloatView view) {
		WeRecFloatView.setConnection(view, view.new FloatServiceConnection());
	}
}
