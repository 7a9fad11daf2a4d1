/*
 * Unit of work that is run through execute or abandoned through cancel.
 */
package com.pelvevan.common.util;

public interface WorkReq {

	void execute();
	
	void cancel();
}
