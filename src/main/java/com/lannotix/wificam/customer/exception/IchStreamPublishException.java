/*
 * Checked exception whose optional reason becomes its detail message.
 */
package com.lannotix.wificam.customer.exception;

public class IchStreamPublishException extends Exception {

	private static final long serialVersionUID = 1L;

	public IchStreamPublishException() {

	}

	public IchStreamPublishException(String reason) {
		super(reason);
	}
}
