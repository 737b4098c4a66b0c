/*
 * Wraps a themed Dialog whose title, message and buttons live in a fixed layout, so title and
 * content calls write into its views instead of the window. Show, cancel and dismiss log and
 * swallow any exception the platform raises. Each button click first cancels the dialog, then runs
 * the caller's listener.
 */
package com.fendedex.model;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendedex.sdk.r.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Non-cancellable dialog built on the fendedex_dialog layout. Both buttons start hidden and appear
 * only once a label is set for them.
 */
class MessageDialog extends Dialog {

	private static final Logger log = LoggerFactory
			.getLogger(MessageDialog.class);

	public MessageDialog(Context context) {
		super(context, R.style.dialogTheme);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// The layout must be installed first because every findViewById in this class needs it;
		// super is called because the override below only fills c_view.
		super.setContentView(R.layout.fendedex_dialog);
		((Button) findViewById(R.id.positive_button)).setVisibility(View.GONE);
		((Button) findViewById(R.id.negative_button)).setVisibility(View.GONE);

	}

	public final void setMessage(int messageId) {
		setMessage(getContext().getResources().getString(messageId));
	}

	public final void setPositiveButton(int textId,
			final View.OnClickListener listener) {
		String text = getContext().getResources().getString(textId);
		Button button = (Button) findViewById(R.id.positive_button);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// Setting a button again replaces its previous handler; a null listener just closes the
		// dialog.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MessageDialog.this.cancel();
				if (listener != null)
					listener.onClick(view);
			}
		});
	}

	public final void setMessage(String text) {
		((TextView) findViewById(R.id.dialog_msg)).setText(text);
	}

	public final void setNegativeButton(int textId,
			final View.OnClickListener listener) {
		String text = getContext().getResources().getString(textId);
		Button button = (Button) findViewById(R.id.negative_button);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MessageDialog.this.cancel();
				if (listener != null)
					listener.onClick(view);
			}
		});
	}

	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}

	@Override
	public void setContentView(View view) {
		// Replaces whatever c_view held, so only the last view passed in is shown.
		LinearLayout contentView = (LinearLayout) findViewById(R.id.c_view);
		contentView.removeAllViews();
		contentView.addView(view);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string and goes through the override below, so the text lands in
		// dialog_title.
		setTitle(getContext().getResources().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}
}
