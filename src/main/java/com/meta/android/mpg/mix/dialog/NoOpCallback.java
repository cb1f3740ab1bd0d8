/*
 * Callback that ignores the positive, negative and dismiss events of the common dialog.
 */
package com.meta.android.mpg.mix.dialog;

public class NoOpCallback implements CommonDialogFragment.Callback {

	@Override
	public void onPositive() {
		// NOOP
	}

	@Override
	public void onNegative() {
		// NOOP
	}

	@Override
	public void onDismissed() {
		// NOOP
	}
}
