/*
 * Runnable that captures a client interface, a service, a message and an action code when
 * constructed, then picks its work from that action code in run. The switch has only a default
 * branch, so every action code, the sync code included, falls through without work.
 */
package com.bradera.contact;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;

/**
 * Manager for external contact providers.
 */
public class ExternalContactManager implements Runnable
{
  public static final String TAG = ExternalContactManager.class.getSimpleName();

  public static final int ACTION_TYPE_SYNC_INTERNAL_CONTACT = 0x00;
  /**
   * As an int, 0xFFFFFFFF equals -1; it is the field default until the constructor replaces it.
   */
  public static final int ACTION_TYPE_UNKNOWN               = 0xFFFFFFFF;

  private CatfishService mService = null;
  private ICatfishClientInterface mClient = null;
  private CatfishMessageObject mMsg = null;

  private int mAction = ACTION_TYPE_UNKNOWN;

  /** Constructor */
  public ExternalContactManager(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg, int action) {
    // The arguments are stored as given, and none is checked for null.
    mClient = client;
    mMsg = msg;
    mService = svc;
    mAction = action;
  }

  @Override
  public void run()
  {
    // No action is handled yet
    switch (mAction) {
      default:

    }
  }

}
