/*
 * Turns a camera's IP address into a transport object and back. toString writes the address as a
 * one-key JSON object, and fromString reads that object back. prepareTransport and
 * destroyTransport do no work and both return true, so callers can run the usual prepare/destroy
 * sequence on a network camera.
 */
package com.evsalor.reliant.customer.transport;

import com.evsalor.reliant.customer.exception.IchTransportException;

import org.json.JSONException;
import org.json.JSONObject;

public class ICatchINETTransport implements ICatchITransport {
    private String ipAddress;

    public ICatchINETTransport(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public String toString(){
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put("ipAddress", ipAddress);
            result = object.toString();
        } catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean prepareTransport() throws IchTransportException {
        return true;
    }

    @Override
    public boolean destroyTransport() throws IchTransportException {
        return true;
    }

    /**
     * Gives null, after printing the stack trace, if the text is not valid JSON or has no
     * "ipAddress" key.
     */
    public static ICatchINETTransport fromString(String attributes){
        ICatchINETTransport transport = null;
        try {
            JSONObject object = new JSONObject(attributes);
            String ipAddr = object.getString("ipAddress");

            transport = new ICatchINETTransport(ipAddr);

        } catch (JSONException e){
            e.printStackTrace();
        }

        return transport;
    }

}
