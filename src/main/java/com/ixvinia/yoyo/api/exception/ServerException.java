/*
 * Carries the server's error text for display; getServerErrorMsg returns it unchanged, and the
 * Exception message itself is left unset.
 */
package com.ixvinia.yoyo.api.exception;

/**
 * An error reported by the server, with the server's own text.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = -1538712502360937424L;

	final private String msg;

	public ServerException(int code, String msg) {
		this.msg = msg;
	}

	public String getServerErrorMsg() {
		return msg;
	}
}
