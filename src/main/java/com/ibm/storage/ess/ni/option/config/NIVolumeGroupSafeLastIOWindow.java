package com.ibm.storage.ess.ni.option.config;

/**
 * Volume group option giving the window, in seconds, within which a volume that had I/O is not
 * safe to take out of the group. The agent reads it through getLastIOWindow() of the option the
 * request carries.
 */
public class NIVolumeGroupSafeLastIOWindow extends NIVolumeGroupOption
{
	private static final long serialVersionUID = 1L;

	private final int window;

	public NIVolumeGroupSafeLastIOWindow(int window)
	{
		this.window = window;
	}

	/**
	 * The window of this option.
	 */
	public int getLastIOWindow()
	{
		return window;
	}
}
