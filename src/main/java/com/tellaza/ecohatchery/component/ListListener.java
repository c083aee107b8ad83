/*
 * Callback that a hosting Context implements so that the list adapters can ask it to reload its
 * list.
 */
package com.tellaza.ecohatchery.component;

public interface ListListener {
	
	public void updateToList();

}
