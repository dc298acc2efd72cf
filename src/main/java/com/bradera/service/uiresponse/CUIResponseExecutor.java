/*
 * Base for runnables that carry a service result to a client callback. Each constructor stores the
 * client plus one kind of payload: a REST result, one or two cursors, or an object. Subclasses
 * read these protected fields in run and then call cleaningup.
 */
package com.bradera.service.uiresponse;

import android.database.Cursor;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public abstract class CUIResponseExecutor implements Runnable {
	protected ICatfishClientInterface ifselfclient = null;
	protected CatfishRESTAPI.CatfishResult ifresult = null;
	protected Cursor ifcursor = null;
	protected Cursor ifcursor2 = null;
	protected Object objectResult = null;

	public CUIResponseExecutor(ICatfishClientInterface icc, CatfishRESTAPI.CatfishResult ifr) {
		ifselfclient = icc;
		ifresult = ifr;
	}

	public CUIResponseExecutor(ICatfishClientInterface icc, Cursor iC) {
		ifselfclient = icc;
		ifcursor = iC;
	}

	public CUIResponseExecutor(ICatfishClientInterface icc, Cursor iC1, Cursor iC2) {
		ifselfclient = icc;
		ifcursor = iC1;
		ifcursor2 = iC2;
	}

	public CUIResponseExecutor(ICatfishClientInterface icc) {
		ifselfclient = icc;
		ifresult = null;
	}

	public CUIResponseExecutor(ICatfishClientInterface ifselfclient, Object objres) {
		this.ifselfclient = ifselfclient;
		this.objectResult = objres;
	}

	/**
	 * The REST result is released before its reference is dropped. Cursors are only dereferenced,
	 * not closed, so a subclass holding a cursor has to close or hand it off itself. objectResult
	 * is not cleared.
	 */
	protected void cleaningup() {
		if(ifresult != null) ifresult.cleaningup();

		ifselfclient = null;
		ifresult = null;
		ifcursor = null;
		ifcursor2 = null;
	}

	/**
	 * Lets a result be attached after construction, for example with the client-only constructor.
	 */
	public void setResult(CatfishRESTAPI.CatfishResult result) {
		ifresult = result;
	}
}
