/*
 * Sends log text as UDP datagrams to a fixed broadcast address on port 7878, starting one new
 * thread per message and echoing each sent packet to logcat. The socket and target address live in
 * static fields shared by every call. Errors are printed and swallowed, so callers never see an
 * exception.
 */
package com.dravivia.ezpano.uvc.log;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class EZLog {

private  static DatagramSocket udpSocket=null;
private static InetAddress broadcastAddr;
	
private static DatagramPacket dataPacket ;


public static void  write(final String proi,String tag,String msg) {

		  try {
			  
		        // The socket is created on first use and bound to local port 7878. If binding
		        // fails it stays null, and the next call tries again.
		        if(udpSocket==null) {
		        	  udpSocket = new DatagramSocket(7878); 
		            broadcastAddr = InetAddress.getByName("192.168.4.255");
		        }
		  
		        // Tag and priority are appended after an ampersand, so msg "hi", tag "T" and proi
		        // "I" give "hi&TI" before trimming.
		        msg = msg+"&"+tag+proi;
		        
		        String yl = msg.trim();
		        byte[] data = yl.getBytes();
		       
		         // Each call builds its own packet and the sending thread captures it, so a later
		         // call cannot replace the message an earlier thread sends.
		         final DatagramPacket packet = new DatagramPacket(data, data.length,  
		        		 broadcastAddr, 7878); 
		         dataPacket = packet;
		        
		        
		        new Thread(new Runnable() {
					
					@Override
					public void run() {
				       try {
						     udpSocket.send(packet);
						   
						     Log.i("XX", "socket:"+udpSocket.toString()+ " data:"+packet.toString());
					    	  
					       } catch (IOException e) {
					    	   
							e.printStackTrace();
					     }  
					}
				}).start();
		       
		    } catch (SocketException e) {  
		        e.printStackTrace(); 
		    } catch (IOException e) {
		    	e.printStackTrace();
			}  
}

	
}
