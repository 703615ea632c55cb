package com.ixvinia.yoyo.api.exception;

/**
 * An error reported by the server: its code and its own text.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = -1538712502360937424L;

	final private int code;
	final private String msg;

	public ServerException(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getServerErrorMsg() {
		return msg;
	}
}
