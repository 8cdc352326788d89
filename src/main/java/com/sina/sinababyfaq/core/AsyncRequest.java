/*
 * Callback interface receiving a request's result, or its error state and message.
 */
package com.sina.sinababyfaq.core;

public interface AsyncRequest {

	public void RequestComplete(Object context, Object result);
	
	public void RequestError(Object context, int state, String msg);
}
