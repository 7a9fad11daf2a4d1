/*
 * Predicate that tells whether a given WorkReq meets the implementer's criterion.
 */
package com.pelvevan.common.util;

public interface Match4Req {
	boolean matchs(WorkReq req);
}
