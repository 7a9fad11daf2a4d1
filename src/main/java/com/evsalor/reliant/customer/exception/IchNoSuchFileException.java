package com.evsalor.reliant.customer.exception;

/**
 * When a requested file doesn't exist, the exception will occur.
 */
public class IchNoSuchFileException extends Exception {

	/**
	 * Fixed serial version keeps serialized instances of this exception compatible.
	 */
	private static final long serialVersionUID = 1L;

	public IchNoSuchFileException() {
	}

	public IchNoSuchFileException(String reason) {
		super(reason);
	}

}
