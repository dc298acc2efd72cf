package com.bradera.macro;

// 
// Class that contain many definitions to switch certain features either 'on' or 'off'
// , useful when we do many changes on many editors
//
public class ____MACRO__
{
	protected final static boolean ON = true;
	protected final static boolean OFF = false;

	/**
	 * These flags are compile-time constants, so guarded code is fixed at build time and every
	 * user must be rebuilt after a change.
	 */
	public final static boolean USE_AUTH_MANAGER_V3 = ON;
	public final static boolean USE_ALL_LINK_PREVIEW = OFF;

	protected final static boolean ENABLE = ON;
	protected final static boolean DISABLE = OFF;

	public final static boolean ENABLE_LOG = OFF;

	// Use coreandroid server or local server for generating core.login command
	// DISABLE = core android server / ENABLE = local server
	public final static boolean USE_SERVER_LOCAL_FOR_AUTH_V3 = ENABLE;


}
