/*
 * Bundles USB connection values with a VrGLStreamSettings and turns them into a JSON string and
 * back. toString nests the stream settings' own JSON string under the key streamingSettings.
 * fromString builds the object through the constructor and then replaces the default stream
 * settings with the parsed ones. On a JSONException either method prints it and returns null.
 */
package com.evsalor.pancam.core.feature.type;

import org.json.JSONException;
import org.json.JSONObject;

public class VrGLUsbSettings {
    private int bulk;
    private int vendorID;
    private int productID;
    private int fileDescriptor;
	private VrGLStreamSettings streamSettings;
    
    public VrGLUsbSettings(int bulk, int vendorID, int productID, int fileDescriptor) {
        this.bulk = bulk;
        this.vendorID = vendorID;
        this.productID = productID;
        this.fileDescriptor = fileDescriptor;
		// Every instance starts with the default stream settings, so a caller that never sets them
		// still gets a complete object from toString.
		this.streamSettings = new VrGLStreamSettings();
	}

	public int getBulk() {
		return this.bulk;
	}

	public int getVendorID() {
		return vendorID;
	}

	public int getProductID() {
		return productID;
	}

	public int getFileDescriptor() {
		return fileDescriptor;
	}

	public void setFileDescriptor(int fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}

	public VrGLStreamSettings getStreamSettings() {
		return streamSettings;
	}

	public void setStreamSettings(VrGLStreamSettings streamSettings) {
		this.streamSettings = streamSettings;
	}

	@Override
	public String toString() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bulk", bulk);
			jsonObject.put("vendorID", vendorID);
			jsonObject.put("productID", productID);
			jsonObject.put("fileDescriptor", fileDescriptor);
			jsonObject.put("streamingSettings", streamSettings.toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static VrGLUsbSettings fromString(final String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			int bulk = jsonObject.getInt("bulk");
			int vendorID = jsonObject.getInt("vendorID");
			int productID = jsonObject.getInt("productID");
			int fileDescriptor = jsonObject.getInt("fileDescriptor");
			VrGLStreamSettings streamSettings = VrGLStreamSettings.fromString(jsonObject.getString("streamingSettings"));

			VrGLUsbSettings usbSettings = new VrGLUsbSettings(bulk, vendorID, productID, fileDescriptor);
			// The parsed settings replace the constructor default even when
			// VrGLStreamSettings.fromString returned null after a nested parse failure.
			usbSettings.setStreamSettings(streamSettings);
			return usbSettings;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
