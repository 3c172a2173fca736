/*
 * Declares one no-argument callback, onFavourateAdded, for implementing classes to provide.
 */
package com.syvetor.callerid.fragment;

public interface FavourateAddedListener {

	public void onFavourateAdded();
}
