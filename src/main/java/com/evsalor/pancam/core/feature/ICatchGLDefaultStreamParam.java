/*
 * Wraps a transport type, a parameter string and a port into a stream parameter whose codec is
 * reported as unknown and whose width, height, bit rate and frame rate are all -1. Its
 * command-line form is the parameter string with a transport tag in front, and the preview code
 * hands that string to the native start call.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.reliant.customer.type.ICatchCodec;
import com.evsalor.reliant.customer.type.ICatchStreamParam;

public class ICatchGLDefaultStreamParam implements ICatchStreamParam {

	private int transportType = -1;
	private String streamingParam = null;
	private int streamingPort = -1;

	public ICatchGLDefaultStreamParam(int transportType, String streamingParam, int streamingPort) {
		this.transportType = transportType;
		this.streamingParam = streamingParam;
		this.streamingPort = streamingPort;
	}

	@Override
	public int getCodec() {
		return ICatchCodec.ICH_CODEC_UNKNOWN;
	}

	@Override
	public int getWidth() {
		return -1;
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public int getBitRate() {
		return -1;
	}

	@Override
	public int getFrameRate() {
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// transport type 2 is the network transport, anything else is USB
		if (transportType == 2) {
			builder.append("NET::").append(streamingParam);
		} else {
			builder.append("USB::").append(streamingParam);
		}
		return builder.toString();
	}

	@Override
	public String getCmdLineParam() {
		// Delegates to toString, so the command line and the string form are identical; for
		// example, type 2 with parameter "x" gives "NET::x", and type 1 gives "USB::x".
		return toString();
	}

	@Override
	public int getTransportType() {
		return transportType;
	}

}
