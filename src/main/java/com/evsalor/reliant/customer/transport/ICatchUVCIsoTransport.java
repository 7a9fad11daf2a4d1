/*
 * Describes a UVC camera for isochronous transfer by vendor ID, product ID and an open file
 * descriptor. prepareTransport passes all three values to the native UVC init. toString and
 * fromString turn the three values into JSON and back, so the transport can be saved as text and
 * rebuilt later.
 */
package com.evsalor.reliant.customer.transport;

import com.evsalor.reliant.core.jni.JUVCTransport;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import org.json.JSONException;
import org.json.JSONObject;

public class ICatchUVCIsoTransport implements ICatchITransport {
    private int vendorID = 0;
    private int productID = 0;
    private int fileDescriptor = 0;

    /**
     * Rejects only negative values, so zero is accepted for any of the three.
     */
    public ICatchUVCIsoTransport(int vid, int pid, int fd) throws IchInvalidArgumentException {
        if (vid < 0 || pid < 0 || fd < 0){
            throw new IchInvalidArgumentException("The usb device and its connection should not be null.");
        }

        vendorID = vid;
        productID = pid;
        fileDescriptor = fd;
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

    /**
     * prepareTransport reads this field when it runs, so a new descriptor must be set before
     * prepare is called.
     */
    public void setFileDescriptor(int fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public boolean prepareTransport() throws IchTransportException {
        // Uses the current vendor ID, product ID and descriptor values.
        return JUVCTransport.init_Jni(vendorID, productID, "", fileDescriptor);
    }

    @Override
    public boolean destroyTransport() throws IchTransportException {
        return JUVCTransport.release_Jni();
    }

    @Override
    public String toString(){
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put("vendorID", vendorID);
            object.put("productID", productID);
            object.put("fileDescriptor", fileDescriptor);
            result = object.toString();
        } catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A JSONException, such as a missing key or bad JSON, gives null. A negative value gets past
     * parsing, and then the constructor throws IchInvalidArgumentException, which is not caught
     * here. For example, {"vendorID":1,"productID":2,"fileDescriptor":-1} throws instead of
     * returning null.
     */
    public static ICatchUVCIsoTransport fromString(String attributes) throws IchInvalidArgumentException {
        ICatchUVCIsoTransport transport = null;
        try {
            JSONObject object = new JSONObject(attributes);
            int vid = object.getInt("vendorID");
            int pid = object.getInt("productID");
            int fd = object.getInt("fileDescriptor");

            transport = new ICatchUVCIsoTransport(vid, pid, fd);

        } catch (JSONException e){
            e.printStackTrace();
        }

        return transport;
    }



}
