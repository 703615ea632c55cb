/*
 * Checked exception holding one message string, read through getServerErrorMsg; Exception's own
 * getMessage stays null.
 */
package com.ixvinia.yoyo.api.exception;

public class ToastException extends Exception {

	private static final long serialVersionUID = 6276822913103506528L;

	final private String msg;

	public String getServerErrorMsg() {
		return msg;
	}

	public ToastException(String msg) {
		this.msg = msg;
	}
	
}
