/*
 * Checked exception that carries no message, cause or extra data.
 */
package com.ixvinia.yoyo.api.exception;

public class AppInitException extends Exception {

	private static final long serialVersionUID = 3919872736526921516L;
	
	public AppInitException() {
	}
	
}
