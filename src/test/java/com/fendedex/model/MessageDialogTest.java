/*
 * Drives MessageDialog under Robolectric on a bare Activity to check how its positive and negative
 * buttons appear, what they show and how a click closes the dialog. Each test builds the dialog,
 * sets a button, shows it and clicks. The first test also checks that setContentView puts a view
 * inside the c_view container while the title and message views stay in place.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendedex.sdk.r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	@Test
	public void buttonsShowOnceLabelledAndCloseBeforeTheirListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageDialog dialog = new MessageDialog(activity);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("body");
		Button positive = dialog.findViewById(R.id.positive_button);
		Button negative = dialog.findViewById(R.id.negative_button);
		// A button stays GONE until a setter gives it a label, so a fresh dialog shows neither
		// button.
		assertEquals(View.GONE, positive.getVisibility());
		assertEquals(View.GONE, negative.getVisibility());

		// A one-element array lets the lambda write back. It starts true, so it turns false only
		// if the listener runs after the dialog is already dismissed.
		final boolean[] showingInListener = { true };
		dialog.setPositiveButton(R.string.ok, v -> showingInListener[0] = dialog.isShowing());
		dialog.show();
		// The shown dialog is not cancelable, so only its buttons can close it.
		assertFalse(org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		assertEquals(View.VISIBLE, positive.getVisibility());
		assertEquals(View.GONE, negative.getVisibility());
		assertEquals("OK", positive.getText().toString());

		TextView extra = new TextView(activity);
		dialog.setContentView(extra);
		LinearLayout content = dialog.findViewById(R.id.c_view);
		// setContentView adds the given view as the first child of c_view rather than replacing
		// the whole layout, as the title and message reads below confirm.
		assertEquals(extra, content.getChildAt(0));
		assertEquals("body", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		assertEquals("FendeDex SDK",
				((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

		positive.performClick();
		assertFalse(showingInListener[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void negativeButtonWithoutListenerOnlyCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageDialog dialog = new MessageDialog(activity);
		// A null listener is accepted, and the click must still dismiss the dialog.
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
		assertTrue(dialog.isShowing());
		((Button) dialog.findViewById(R.id.negative_button)).performClick();
		assertFalse(dialog.isShowing());
	}
}
