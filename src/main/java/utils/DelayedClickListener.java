/*
 * Drops any click that arrives less than 800 ms after the previous one, and passes the rest on to
 * onClickSafe.
 */
package utils;

import android.view.View;

public abstract class DelayedClickListener implements View.OnClickListener {

	private DelayedClickHandler delayedClickHandler = new DelayedClickHandler();

	@Override
	public final void onClick(View v) {
		if (!delayedClickHandler.isSafe()) {
			return;
		}

		onClickSafe(v);
	}

	protected abstract void onClickSafe(View v);

	public static class DelayedClickHandler {
		private long lastClick;

		public boolean isSafe() {
			long currentClick = System.nanoTime();
			// Nanoseconds divided by 1,000,000 give milliseconds. A rejected click also resets
			// lastClick, so taps every 500 ms are all dropped after the first.
			if (lastClick != 0 && (currentClick - lastClick) / 1000000 < 800) {
				lastClick = currentClick;
				return false;
			}

			lastClick = currentClick;
			return true;
		}
	}
}
