/*
 * Checked exception that can only be built with a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchDeprecatedException extends Exception {

	public IchDeprecatedException(String detailMessage) {
		super(detailMessage);
	}
}
