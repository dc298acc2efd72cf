/*
 * Holds the shared state of background database tasks: the UI binder, the client callback
 * interface, an optional message and the requested operation. Subclasses do their work in run()
 * and pass results to postResponse(). postResponse() gives a response executor to the running
 * service's main handler, so the client callback runs there rather than on the worker thread.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.svcpersistent.CommonPersistentExecutorBase;

public abstract class CUIDatabaseExecutorBase extends CommonPersistentExecutorBase implements Runnable
{
	protected CatfishUIBinder.DatabaseRequestOP mOperation = CatfishUIBinder.DatabaseRequestOP.UNKNOWN;
	protected ICatfishUIBinder mIBinder;
	protected ICatfishClientInterface mIfclient = null;
	protected final CatfishMessageObject mMessage;
	
	/**
	 * Used when only a client is known: the operation stays UNKNOWN, and the binder and message
	 * are null.
	 */
	public CUIDatabaseExecutorBase (ICatfishClientInterface ifclient)
	{
		mIfclient = ifclient;
		mOperation = CatfishUIBinder.DatabaseRequestOP.UNKNOWN;
		mIBinder = null;
		mMessage = null;
	}
	
	public CUIDatabaseExecutorBase (ICatfishUIBinder uibinder, ICatfishClientInterface ifclient, CatfishUIBinder.DatabaseRequestOP operation)
	{
		mIfclient = ifclient;
		mOperation = operation;
		mIBinder = uibinder;
		mMessage = null;
	}
	
	public CUIDatabaseExecutorBase (ICatfishUIBinder uibinder, ICatfishClientInterface ifclient, CatfishMessageObject message, CatfishUIBinder.DatabaseRequestOP operation)
	{
		mIfclient = ifclient;
		mOperation = operation;
		mMessage = message;
		mIBinder = uibinder;
	}
			
	/**
	 * If no service instance exists, the response is dropped and its run() is never called.
	 */
	protected void postResponse(CUIResponseExecutor response)
	{
		CatfishService serviceInstance = CatfishService.getServiceInstance();
		if (serviceInstance != null)
		{
			serviceInstance.postToMainHandler(response);
		}
	}

	/**
	 * Looked up on every call rather than cached.
	 */
	@Override
	protected CatfishService getCatfishService()
	{	
		return CatfishService.getServiceInstance();
	}	
}
