/*
 * Four-valued status enum whose constants carry no data or behavior.
 */
package com.dravivia.pano.BaseItems;

public enum Tristate {
	FALSE,
	NORMAL,
	SIZE_NOT_SUPPORT,
	ABNORMAL
}
