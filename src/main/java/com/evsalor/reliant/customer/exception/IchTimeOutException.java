/*
 * Checked exception with a fixed serialVersionUID, extending Exception directly rather than any
 * java.net timeout type.
 */
package com.evsalor.reliant.customer.exception;

/**
 * Exception when communication timeout.
 */
public class IchTimeOutException extends Exception {

  private static final long serialVersionUID = 1L;

  public IchTimeOutException() {
  }

  public IchTimeOutException(String reason) {
    super(reason);
  }
}
