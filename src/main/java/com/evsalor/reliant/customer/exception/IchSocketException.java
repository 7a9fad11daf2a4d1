/*
 * Checked exception extending Exception directly, so catch blocks for java.net.SocketException do
 * not catch it.
 */
package com.evsalor.reliant.customer.exception;

/**
 * For socket failed.
 */
public class IchSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public IchSocketException() {
	}

	public IchSocketException(String reason) {
		super(reason);
	}

}
