/*
 * Each instance keeps its own window, and every construction or deserialization also copies that
 * window into one process-wide static, so the static reflects the most recent of those events.
 * Instances are not shared: readResolve returns the received object itself.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume group option giving the window, in seconds, within which a volume that had I/O is not
 * safe to take out of the group. The agent reads it through the static getLastIOWindow(): the
 * window of the option created or received last in this process.
 */
public class NIVolumeGroupSafeLastIOWindow extends NIVolumeGroupOption
{
	private static final long serialVersionUID = 1L;

	private static volatile int lastIOWindow;

	private final int window;

	public NIVolumeGroupSafeLastIOWindow(int window)
	{
		this.window = window;
		// For example, creating options with 30 and then 60 makes getLastIOWindow return 60, even
		// while the first option is still in use.
		lastIOWindow = window;
	}

	/**
	 * The window of the option created or received last; 0 when there was none.
	 */
	public static int getLastIOWindow()
	{
		return lastIOWindow;
	}

	/**
	 * An option received from another process makes its window the one the agent reads.
	 */
	private Object readResolve()
	{
		lastIOWindow = window;
		return this;
	}
}
