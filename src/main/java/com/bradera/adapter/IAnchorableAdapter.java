/*
 * Lets a pager adapter pin or unpin the page it is currently showing.
 */
package com.bradera.adapter;

public interface IAnchorableAdapter {

	public void putAnchorAtCurrentPage();

	public void releaseAnchorAtCurrentPage();

}
