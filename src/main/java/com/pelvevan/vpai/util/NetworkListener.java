/*
 * Finds camera servers on the local network and tracks USB attachment, reporting the live server
 * list through a ServerFoundCallBack. Connectivity broadcasts and a Handler start or stop a
 * receiver thread. That thread listens on a multicast socket while a companion thread sends a JSON
 * snoop over multicast, broadcast and a fixed unicast address. Each reply goes through
 * parseServerList into mServerList, which all paths lock on. A periodic SERVER_CHECK drops entries
 * not heard since the last check. Wi-Fi access-point helpers reach hidden WifiManager methods
 * through reflection, and the UsbTransfer.DeviceListener methods add or remove a single USB entry.
 */
package com.pelvevan.vpai.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velbevia.VELBEVIA;
import com.velbevia.TCPProxy;
import com.velbevia.UsbTransfer;
import com.pelvevan.vpai.update.UpdateManager;
import com.pelvevan.vpai.update.UpgradeDeviceActivity;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkListener extends BroadcastReceiver implements UsbTransfer.DeviceListener {

	static final int VOICE_TCP_PORT = 8128;
	
    /**
     * The receiver currently in charge, shared by every instance because it is static; a running
     * MyRunnable exits as soon as this no longer points at it.
     */
    private static MyRunnable mMyRunnable;
    /**
     * Guards the start and stop of the receiver so that listeningReady and stopReceiving never
     * interleave their updates to mMyRunnable.
     */
    private Object mLock = new Object();
    /**
     * Set in init and called without a null check from the handler, the receiver thread and the
     * USB callbacks, so init must run before any of them fire.
     */
    private ServerFoundCallBack mServerFoundCallback;
    private static final String TAG = "Vpai_NetworkListener";
    private static final int MULTICAST_PORT = 8721;
    private static final String MULTICAST_ADDR = "224.0.1.1";
    /**
     * The payload holds only the token and no deviceid, so when the snoop loops back to our own
     * receive socket, parseServerList drops it. Using VPAI_TOKEN before its declaration works
     * because it is a compile-time constant and is inlined.
     */
    private static final String MSG_CLIENT_SNOOP = "{\"token\" : \"" + NetworkListener.VPAI_TOKEN + "\"}";
    private static final String VPAI_TOKEN = "VPAI_TOKEN";
	private static final String DEST_ADDR = "192.168.5.1";
	/**
	 * Setting: the system property vpai.camera.host, when set (runs and tests: 127.0.0.1), takes the
	 * place of every fixed discovery address here (multicast, broadcast and DEST_ADDR).
	 */
	public static final String CAMERA_HOST_SETTING = "vpai.camera.host";

	/**
	 * Returns the vpai.camera.host property when it is set, otherwise fixedAddr; passing null
	 * gives null when the property is absent.
	 */
	private static String setting(String fixedAddr) {
		return System.getProperty(CAMERA_HOST_SETTING, fixedAddr);
	}
    private MulticastSocket mReceiveSocket;
    private MulticastSocket mSendSocket;
    private InetAddress mBroadcastAddr;
    private InetAddress mMulticastAddr;
    private InetAddress mDestAddr;
    /**
     * Every reader and writer synchronizes on this list itself, and the same list object is passed
     * to serverNotify.
     */
    private ArrayList<ServerInfo> mServerList = new ArrayList<ServerInfo>();
    private static final int NETWORK_CHECK = 100;
    private static final int SERVER_CHECK = 101;
    /**
     * The aging interval: a server must announce itself at least once in each 10 s window or it is
     * removed.
     */
    private static int SERVER_CHECK_TIME = 10 * 1000;
    private Context mContext;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this object, and its callbacks run there rather than on the socket threads.
     */
    Handler mHandler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
            // Collapses repeated network checks into one. A false return from listeningReady would
            // post the check again one second later while Wi-Fi or the AP is up; the
            // listeningReady shown returns true.
            if (msg.what == NETWORK_CHECK) {
                removeMessages(NETWORK_CHECK);
                if (!listeningReady()) {
                    if (isWifiNetworkConnected() || isWifiApEnabled()) {
                        sendEmptyMessageDelayed(NETWORK_CHECK, 1000);
                    }
                }
            } else if (msg.what == SERVER_CHECK) {
            	// Mark-and-sweep aging: entries with receiveCount 0 are removed and the rest are
            	// reset to 0. For example, a server heard 3 times is reset to 0 on one tick and is
            	// removed on the next tick unless a new reply raises it to 1.
            	synchronized (mServerList) {
            		boolean change = false;
            		Iterator<ServerInfo> iter = mServerList.iterator();
	            	while (iter.hasNext()) {
	            		ServerInfo si = iter.next();
	            		if (si.receiveCount == 0) {
	            			iter.remove();
	            			change = true;
	            		} else {
	            			si.receiveCount = 0;
	            		}
	            	}
	            	// The callback fires on every tick, even when nothing changed, and runs while
	            	// the list lock is held.
	            	mServerFoundCallback.serverNotify(mServerList, change);
            	}
            	// Cancels any pending network check before the next aging tick is scheduled, so
            	// the tick keeps re-posting itself until deinit removes it.
            	removeMessages(NETWORK_CHECK);
            	sendEmptyMessageDelayed(SERVER_CHECK, SERVER_CHECK_TIME);
            }
        }
        
    };

    /**
     * One discovered server. ipAddr holds either the sender's host address or the
     * USB_DEVICE_ADDRESS sentinel, and serialNo is the key parseServerList matches on.
     */
    public static final class ServerInfo {
        public static final String USB_DEVICE_ADDRESS = "usbdevice";
    	public String name = "";
        public String ipAddr = DEST_ADDR;
        public String serialNo = "";
        public String version = "";
        /**
         * These defaults equal the fallbacks parseServerList uses when a reply leaves out
         * mediaport or ctrlport.
         */
        public int mediaPort = 8720;
        public int ctrlPort = 8721;
        /**
         * Counts replies heard since the last SERVER_CHECK tick; the tick resets it to zero or
         * removes the entry if it is already zero.
         */
        public int receiveCount = 0;
        public boolean supportWebsocket = false;
        public boolean headless = false;

        @Override
        public String toString() {
            String str = String.format("ServerInfo name:%s, ipAddr:%s, serialNo:%s, version:%s", 
            		name, ipAddr, serialNo, version);
        	return str;
        }

        /**
         * With a null address it turns the entry into the USB device entry by setting the sentinel
         * ipAddr and clearing serialNo and version. It returns 0 in every case, which
         * onUSBDeviceStatus takes as success.
         */
        public int init(final String msg, final InetAddress address) {
        	if (address == null) {
        		ipAddr = USB_DEVICE_ADDRESS;
        		serialNo = "";
        		version = "";
        	}
        	return 0;
        }
    }

    public interface ServerFoundCallBack {
        public void serverNotify(final ArrayList<ServerInfo> serverList, final boolean isChanged);
    }

    /**
     * Returns the live list rather than a copy, so callers must synchronize on it while iterating
     * because worker threads change it.
     */
    public ArrayList<ServerInfo> getServerList() {
        return mServerList;
    }

    /**
     * Prepares the send side for snoopServer. It resolves the broadcast, multicast and unicast
     * targets and replaces the send socket. Resolution or socket errors are only logged, and the
     * method returns true whatever happens.
     */
    boolean createSocket() {
        try {
        	Object[] ret = Util.getBroadcast();
        	// The address is picked in this order: the property if set, then the first element
        	// from Util.getBroadcast, then the limited broadcast address. Util.getBroadcast is
        	// called even when the property wins.
        	if (System.getProperty(CAMERA_HOST_SETTING) != null) {
        		mBroadcastAddr = InetAddress.getByName(setting(null));
        	} else if (ret == null) {
        		Log.d(TAG, "Can not find broadcast address");
        		mBroadcastAddr = InetAddress.getByName("255.255.255.255");
        	} else {
        		mBroadcastAddr = (InetAddress) ret[0];
        	}
            mMulticastAddr = InetAddress.getByName(setting(MULTICAST_ADDR));
            mDestAddr = InetAddress.getByName(setting(DEST_ADDR));
         	Log.d(TAG, "Bind to " + mBroadcastAddr);
            // Closes any earlier socket so that repeated snoops do not leave sockets open.
            if (mSendSocket != null) {
            	closeSocket();
            }
            mSendSocket = new MulticastSocket();
            Log.d(TAG, "mSendSocket=" + mSendSocket);
            // A TTL of 4 keeps multicast snoops within a few router hops.
            mSendSocket.setTimeToLive(4);
        } catch (UnknownHostException e) {
            Log.e(TAG, "UnknownHostException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        return true;
    }

    /**
     * Tears down the send socket under this object's monitor. Failures from leaveGroup and close
     * are swallowed so that teardown always finishes.
     */
    protected void closeSocket() {
    	synchronized(this) {
	    	if (mSendSocket != null) {
	            try {
	            	try {
		    	        if (mSendSocket instanceof MulticastSocket) {
		    	        	mSendSocket.leaveGroup(mMulticastAddr);
		    	        }
	            	} catch (SocketException se) {
	            	}
	                mSendSocket.close();
	            } catch (Exception e) {

	            }
	            // Cleared so the next createSocket call builds a new socket and later sends skip
	            // the null socket.
	            mSendSocket = null;
	        }
    	}
    }

    /**
     * Sends one unicast snoop on its own thread and waits for a single reply. This works without
     * the multicast receiver running.
     */
    public void requestServerBroadcast() {
        Log.d(TAG, "requestServerBroadcast");
        new Thread(new Runnable() {
            public void run() {
                final String info = MSG_CLIENT_SNOOP;
                final byte[] content = info.getBytes();
                final byte[] buf = new byte[1024];
                final DatagramPacket receivePkt = new DatagramPacket(buf, 1024);
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    // If no reply arrives within 5 s, receive throws SocketTimeoutException, which
                    // is an InterruptedIOException and so is handled by the first catch.
                    socket.setSoTimeout(5000);
        	        InetAddress destAddr = InetAddress.getByName(setting(DEST_ADDR));
        	        DatagramPacket pkt = new DatagramPacket(content, content.length, destAddr, MULTICAST_PORT);
        	        socket.send(pkt);
        	        // Only the first reply is read; any further replies to this one-shot request
        	        // are ignored.
        	        socket.receive(receivePkt);
        	        InetAddress address = receivePkt.getAddress();
        	        final String msg = new String(receivePkt.getData(), 0, receivePkt.getLength());
        	        if (address != null) {
                        Log.d(TAG, "get msg:" + msg + " from " + address.getHostAddress());
                        parseServerList(msg, address.getHostAddress());
        	        } else {
        	        	Log.d(TAG, "address == null");
        	        }
                } catch (InterruptedIOException e) {
                	Log.d(TAG, "requestServerBroadcast InterruptedIOException: " + e.getMessage());
                } catch (SocketException e) {
                	Log.d(TAG, "requestServerBroadcast SocketException: " + e.getMessage());
                } catch (UnknownHostException e) {
                	Log.d(TAG, "requestServerBroadcast UnknownHostException: " + e.getMessage());
                	e.printStackTrace();
                } catch (IOException e) {
                	Log.d(TAG, "requestServerBroadcast IOException: " + e.getMessage());
                } finally {
                	if (socket != null) {
                		socket.close();
                	}
                }
            }
        }).start();
    }

    /**
     * Recreates the send socket and then sends the same snoop to the multicast group, the
     * broadcast address and the unicast target, in that order, all on MULTICAST_PORT. Replies
     * arrive at the MyRunnable receive socket, not here.
     */
    void snoopServer() {
    	closeSocket();
    	createSocket();
        final String info = MSG_CLIENT_SNOOP;
        final byte[] content = info.getBytes();
        DatagramPacket packet = new DatagramPacket(content, content.length, mMulticastAddr, MULTICAST_PORT);
		DatagramPacket packet2 = new DatagramPacket(content, content.length, mBroadcastAddr, MULTICAST_PORT);
        DatagramPacket packet3 = new DatagramPacket(content, content.length, mDestAddr, MULTICAST_PORT);
        Log.d(TAG, "snoopServer mSendSocket=" + mSendSocket);
        try {
            if (mSendSocket != null) {
            	Log.d(TAG, "send broastcast data: " + info);
            	mSendSocket.send(packet);
            	mSendSocket.send(packet2);
            	mSendSocket.send(packet3);
            }
		} catch (IOException e) {
            Log.e(TAG, "snoopServer send IOException: " + e.getMessage());
            // One failed send stops the rest of the try block, so the broadcast and unicast
            // packets are tried again. For example, if multicast sending fails on a network with
            // no multicast route, the other two can still go out.
            if (mSendSocket != null){
            	try {
	            	Log.d(TAG, "send broastcast data2: " + info);
					mSendSocket.send(packet2);
					mSendSocket.send(packet3);
				} catch (IOException e_inner) {
		            Log.e(TAG, "snoopServer packet2 IOException: " + e.getMessage());
				}
            }
        }
    }

    /**
     * Binds a fresh receive socket, starts a new MyRunnable and then starts snoopServer on a
     * separate thread so that replies have a listener ready. Socket errors are only printed, and
     * the receiver then exits at once when it finds no socket.
     */
    boolean listeningReady() {
        try {
            mReceiveSocket = new MulticastSocket(MULTICAST_PORT);
            final InetAddress multicastAddr = InetAddress.getByName(setting(MULTICAST_ADDR));
            // The 10 s receive timeout wakes the loop at regular intervals so it can notice mStop
            // or that it has been replaced.
            mReceiveSocket.setSoTimeout(10000);
            mReceiveSocket.joinGroup(multicastAddr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (mLock) {
            // Replacing the static reference makes any older runnable leave its loop after its
            // next receive returns or times out.
            mMyRunnable = new MyRunnable();
            new Thread(mMyRunnable).start();
            new Thread(new Runnable() {
                public void run() {
                    snoopServer();
                }
            }).start();
        }
        return true;
    }

    /**
     * Asks the current receiver to stop and forgets it. The receiver thread itself clears the
     * server list when it exits.
     */
    void stopReceiving() {
        synchronized (mLock) {
            if (mMyRunnable != null) {
                mMyRunnable.stop2Exit();
                mMyRunnable = null;
            }
        }
    }

    /**
     * Sets mContext and the callback before checkIntent runs, because checkIntent needs the
     * context. It then starts the aging tick, registers this object as the USB host-side listener
     * and logs the forwarded port map.
     */
    public void init(Context ctx, final ServerFoundCallBack cb) {
        final IntentFilter filter = new IntentFilter();
        mContext = ctx;
        mServerFoundCallback = cb;
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // registerReceiver returns the sticky connectivity broadcast if there is one, so the
        // current network state is handled at once instead of waiting for the next change.
        Intent intent = mContext.registerReceiver(this, filter);
        if (intent != null)
            checkIntent(intent);
        // The first aging tick runs after 1 s and then every SERVER_CHECK_TIME.
        mHandler.removeMessages(SERVER_CHECK);
        mHandler.sendEmptyMessageDelayed(SERVER_CHECK, 1000);
        // Passes the application context, not ctx, so the host side does not hold an Activity.
        VELBEVIA.createHostSide(ctx.getApplicationContext(), this);
        startMonitorPort();
    }
    
    /**
     * Only logs addresses. It asks TCPProxy for the forward address of three local ports and keeps
     * the text after the first colon as the port. It then joins that port to the Wi-Fi IP, so a
     * null IP appears as "null:port".
     */
    private void startMonitorPort() {
    	String fecurl = TCPProxy.instance().getForwardAddress("127.0.0.1", "16888");
    	String telneturl = TCPProxy.instance().getForwardAddress("127.0.0.1", "23");
    	String ftpurl = TCPProxy.instance().getForwardAddress("127.0.0.1", "21");  //FTP CMD Port
    	String port = fecurl.split(":")[1];
    	fecurl = getlocalip() + ":" + port;
    	port = telneturl.split(":")[1];
    	telneturl = getlocalip() + ":" + port;
    	port = ftpurl.split(":")[1];
    	ftpurl = getlocalip() + ":" + port;
    	
    	Log.i(TAG, "Default Start Port map: fecurl = " + fecurl + " telneturl = " + telneturl
    			+ " ftpurl = " +  ftpurl);
    	Log.i(TAG, "if IP is null, try to connect 192.168.43.1 or 192.168.1.1");
    }
    
    @SuppressWarnings("deprecation")
	private String getlocalip(){
    	WifiManager wifiManager = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	int ipAddress = wifiInfo.getIpAddress();
    	// An IP of zero means no Wi-Fi address, and the method returns null.
    	if(ipAddress == 0)return null;
    	return ((ipAddress & 0xff) + "."
    	    	     + ((ipAddress >> 8) & 0xff) + "." 
    	    	     + ((ipAddress >> 16) & 0xff) + "."
    	    	     + ( ipAddress >> 24 & 0xff));
    	
    }
    
    /**
     * Makes deinit idempotent. Calling unregisterReceiver twice would throw
     * IllegalArgumentException.
     */
    private boolean isDeinit = false;
    /**
     * Undoes init: it stops broadcasts, both handler loops, the receiver thread and the USB host
     * side. The instance is not reusable afterwards because the flag is never reset.
     */
    public void deinit() {
        if(!isDeinit){
            mContext.unregisterReceiver(this);
            mHandler.removeMessages(NETWORK_CHECK);
            mHandler.removeMessages(SERVER_CHECK);
            stopReceiving();
            VELBEVIA.deInitHostSide();
            isDeinit = true;

        }
    }

    /**
     * Calls the hidden WifiManager.isWifiApEnabled through reflection. Any reflection failure is
     * printed and reported as false.
     */
    boolean isWifiApEnabled() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE );
                
        boolean isWifiApEnabled = false;             
        try {
        Method wmMethod = wifi.getClass().getMethod( "isWifiApEnabled");             
        isWifiApEnabled = (Boolean)wmMethod.invoke(wifi); 
        }             
        catch (IllegalArgumentException e) {             
         e.printStackTrace();             
        } 
        catch (IllegalAccessException e) {             
         e.printStackTrace();             
        } 
        catch (InvocationTargetException e) {             
         e.printStackTrace();             
        } 
        catch (NoSuchMethodException e) {             
         e.printStackTrace();  
         return isWifiApEnabled;
        }             
        
        return isWifiApEnabled;
    }
    
    /**
     * Reads the hidden AP state through reflection; if the call fails, the default from the line
     * below is returned.
     */
    public int getWifiApState() {
		// 14 is the AP "failed" state, returned when the state can't be read
		int apState = 14;
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		try {
			Method wmMethod = wifi.getClass().getMethod("getWifiApState");
			apState = (Integer) wmMethod.invoke(wifi);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return apState;
		}

		return apState;
	}
    
    // 1 when Wi-Fi was switched off to enable the AP and must be restored, else 0
    private int mPreWifiState = 0;
    /**
     * Turns the hotspot on or off through the hidden setWifiApEnabled. When enabling while Wi-Fi
     * is on or turning on, it switches Wi-Fi off first and remembers this, so that a later disable
     * turns Wi-Fi back on.
     */
    public void setWifiApEnable(boolean enable){
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE );
        
        int wifiState = wifi.getWifiState();
        if(enable && (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState ==WifiManager.WIFI_STATE_ENABLED)){
            wifi.setWifiEnabled(false); 
            mPreWifiState = 1;
        }
        
        try {
            Method wmMethod = wifi.getClass().getMethod( "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Passes a null WifiConfiguration, so the platform chooses which AP configuration to
            // use.
            wmMethod.invoke(wifi,null, enable); 
        }             
        catch (IllegalArgumentException e) {             
         e.printStackTrace();             
        } 
        catch (IllegalAccessException e) {             
         e.printStackTrace();             
        } 
        catch (InvocationTargetException e) {             
         e.printStackTrace();             
        } 
        catch (NoSuchMethodException e) {             
         e.printStackTrace();  
        }             
        
        // Wi-Fi is restored only when this object switched it off. Disabling the AP in other cases
        // leaves Wi-Fi as it is.
        if(!enable && mPreWifiState == 1){
            wifi.setWifiEnabled(true);
            mPreWifiState = 0;
            
        }

    }

    /**
     * True only when the active network is Wi-Fi and in the CONNECTED state; a mobile data network
     * or a connecting Wi-Fi gives false.
     */
    public boolean isWifiNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() 
                                        == NetworkInfo.State.CONNECTED);
    }

    /**
     * Handles both registered actions the same way. When Wi-Fi is connected it starts listening
     * through NETWORK_CHECK, otherwise it stops the receiver, so an AP-only state also stops
     * receiving.
     */
    void checkIntent(Intent intent) {
        final String action = intent.getAction();
        if (!(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        		&& !(action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED"))) {
            return;
        }
        Log.d(TAG, "checkIntent() " + intent.getAction());
        boolean connected = isWifiNetworkConnected();
        if (connected) {
            // Avoids a second listener while a receiver is still running; two sockets bound to the
            // same port would make listeningReady fail.
            if (mMyRunnable == null || !mMyRunnable.isRunning()) {
                mHandler.removeMessages(NETWORK_CHECK);
                mHandler.sendEmptyMessage(NETWORK_CHECK);
            }
        } else {
            mHandler.removeMessages(NETWORK_CHECK);
            stopReceiving();
        }
    }

    /**
     * Android calls this on the main thread for receivers registered without a Handler.
     */
    public void onReceive(Context context, Intent intent) {
        checkIntent(intent);
    }

    /**
     * The receive loop. It runs until it is stopped, loses its socket or is replaced as
     * mMyRunnable, and then empties the server list.
     */
    public class MyRunnable implements Runnable {
        boolean mStop = false;
        MyRunnable mMe = this;

        /**
         * Closing the socket makes a blocked receive throw at once, so the loop reaches its mStop
         * check without waiting for the 10 s timeout.
         */
        public void stop2Exit() {
            mStop = true;
            if (mReceiveSocket != null) {
                mReceiveSocket.close();
                mReceiveSocket = null;
            }
        }

        /**
         * Reports false after stop2Exit or after the loop has ended, which lets checkIntent start
         * a new receiver.
         */
        public boolean isRunning() {
            return !mStop;
        }

        public void run() {
            mStop = false;
            WifiManager wM = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi drivers may filter multicast packets unless a multicast lock is held, so one
            // is created here for the receive calls.
            WifiManager.MulticastLock lock = wM.createMulticastLock("MyRunnable");
            while (!mStop) {
                Log.d(TAG, "waiting for broadcast data...");
                try {
                    // Reads the field once, because stop2Exit can set it to null on another thread
                    // between the checks and the receive.
                    final MulticastSocket receiveSocket = mReceiveSocket;
                    if (receiveSocket == null) {
                        Log.d(TAG, "mReceiveSocket == null");
                        break;
                    }
                    if (receiveSocket.isClosed()) {
                        Log.d(TAG, "mReceiveSocket is Closed");
                        break;
                    }
                    final byte[] buf = new byte[1024];
                    // The lock is held only around each receive and is released afterwards, so it
                    // is never kept once the loop ends.
                    if (!lock.isHeld())
                        lock.acquire();
                    final DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    receiveSocket.receive(dp);
                    final InetAddress address = dp.getAddress();
                    final String msg = new String(dp.getData(), 0, dp.getLength());
                    Log.d(TAG, "Get message: " + msg + " from " + address.getHostAddress());
                    parseServerList(msg, address.getHostAddress());
                } catch (SocketTimeoutException e) {
                    Log.w(TAG, "receive socket timeout: " + e.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e.getMessage());
                }
                if (lock.isHeld())
                    lock.release();
                // Leaves the loop when listeningReady has started a newer receiver, so only one
                // thread feeds parseServerList.
                if (mMe != mMyRunnable) {
                    break;
                }
            }
            // Marks this receiver as not running and empties the list with isChanged false. USB
            // entries are cleared as well.
            mStop = true;
            synchronized (mServerList) {
                mServerList.clear();
                mServerFoundCallback.serverNotify(mServerList, false);
            }
        }
    }

	/* (non-Javadoc)
	 * @see com.velbevia.UsbTransfer.DeviceListener#onUSBDeviceStatus(java.lang.String, int)
	 */
	@Override
	public void onUSBDeviceStatus(final String snoopString, final int status) {
		// On connect it adds one USB entry; on disconnect it removes the first entry with the USB
		// sentinel address, and the callback reports a change in both cases.
		Log.d(TAG, "onUSBDeviceStatus snoop: " + snoopString + ", status:" + status);
		// 100: connected, 0: disconnected
		if (status == UsbTransfer.Status_Connected) {
			synchronized (mServerList) {
				Log.d(TAG, "onUSBDeviceStatus  status==Status_Connected");
				// Repeated connect events add one entry each, because no duplicate check is made
				// here.
				ServerInfo si = new ServerInfo();
				if (si.init(snoopString, null) == 0) {
					mServerList.add(si);
					mServerFoundCallback.serverNotify(mServerList, true);
				}
			}
		} else if (status == UsbTransfer.Status_Disconnected) {
			Log.d(TAG, "onUSBDeviceStatus  status==Status_Disconnected");
			synchronized (mServerList) {
        		Iterator<ServerInfo> iter = mServerList.iterator();
            	while (iter.hasNext()) {
            		ServerInfo si = iter.next();
            		if (si.ipAddr.equals(ServerInfo.USB_DEVICE_ADDRESS)) {
            			// Removing through the list instead of the iterator is allowed only
            			// because the loop breaks immediately, before the iterator is used again.
            			mServerList.remove(si);
            			mServerFoundCallback.serverNotify(mServerList, true);
            			break;
            		}
            	}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.velbevia.UsbTransfer.DeviceListener#checkDeviceMode(android.hardware.usb.UsbDevice)
	 */
	@Override
	public int checkDeviceMode(UsbDevice usbDevice) {
		// Returns -1 for a null device, 2 for one specific vendor and product pair that the log
		// calls UVC mode, and 1 for any other device.
		if (usbDevice == null) {
			return -1;
		}
		Log.d(TAG, "checkDeviceMode usbDevice:" + usbDevice.toString());
		if ((usbDevice.getVendorId() == 0x040d) && (usbDevice.getProductId() == 0x300a)) {
			Log.d(TAG, "device is in uvc mode!");
			return 2;
		}
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.velbevia.UsbTransfer.DeviceListener#getAccessoryInfomation()
	 */
	@Override
	public UsbTransfer.AccessoryInformation getAccessoryInfomation() {
		// Always returns null; no accessory information is supplied to UsbTransfer.
		Log.d(TAG, "getAccessoryInfomation");
		return null;
	}
	
	/**
	 * Returns the SSID exactly as WifiInfo reports it, without any change.
	 */
	public String getConnectedWifiSsid() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
	
	/**
	 * Runs on the receiver or request thread. Only JSON carrying the expected token and a
	 * non-empty deviceid is accepted. Such replies are merged into mServerList by serial number,
	 * and malformed JSON is printed and dropped.
	 */
	private void parseServerList(final String msg, final String ipaddr) {
        JSONObject jso;
        try {
            jso = new JSONObject(msg);
            String token = jso.optString("token", null);
            String deviceid = jso.optString("deviceid", null);
            Log.d(TAG, "token=" + token + ", deviceid=" + deviceid);
            // Rejects any JSON that lacks the token field or holds a different value.
            if ((token == null) || !token.equals(VPAI_TOKEN)) {
                return;
            }
            // Our own snoop carries no deviceid, and this check is what keeps it out of the list.
            if (deviceid == null || deviceid.equals("")) {
                Log.d(TAG, "Receive Self Vpai Device Token, Ignore it");
                return;
            }
            final String version = jso.optString("version", null);
            final String name=jso.optString("name", null);
            // Missing ports fall back to 8720 for media and 8721 for control, the same values as
            // the ServerInfo defaults.
            final int mediaport = jso.optInt("mediaport", 8720);
            final int ctrlport=jso.optInt("ctrlport", 8721);
            synchronized (mServerList) {
                if (mServerList.size() > 0) {
                	boolean found = false;
                    Iterator<ServerInfo> iter = mServerList.iterator();
                	while (iter.hasNext()) {
                		ServerInfo si = iter.next();
                        // Only the first entry with a matching serial is examined, because the
                        // loop breaks after it.
                        if (si.serialNo.equals(deviceid)) {
                            // Same serial, address and name: the entry counts as heard again,
                            // which protects it from the next aging sweep.
                            if (si.ipAddr.equals(ipaddr) && si.name.equals(name)) {
                                ++si.receiveCount;
                                found = true;
                            } else {
                                // Same serial but a different address or name: the old entry is
                                // dropped and found stays false, so a new entry with the new
                                // details is added below. For example, a device that moves to a
                                // new address is replaced, and the callback reports a change.
                                iter.remove();
                            }
                            break;
                        }
                    }
                	// A repeat announcement notifies with isChanged false; a new or replaced
                	// server notifies with true.
                	if (found) {
                		  mServerFoundCallback.serverNotify(mServerList, false);
                	} else {
                		ServerInfo si = new ServerInfo();
                        si.ipAddr = ipaddr;
                        si.name = name;
                        si.serialNo = deviceid;
                        si.version = version;
                        si.mediaPort = mediaport;
                        si.ctrlPort = ctrlport;
                        ++si.receiveCount;
                        // Servers found on the network get supportWebsocket set, whether or
                        // not the list is already non-empty.
                        si.supportWebsocket = true;
                        mServerList.add(si);
                        mServerFoundCallback.serverNotify(mServerList, true);
                	}
                } else {
                    // With an empty list the new server is added directly; it gets the same fields
                    // as in the branch above and starts with receiveCount 1.
                    ServerInfo si = new ServerInfo();
                    si.ipAddr = ipaddr;
                    si.version = version;
                    si.name = name;
                    si.serialNo = deviceid;
                    si.mediaPort = mediaport;
                    si.ctrlPort = ctrlport;
                    ++si.receiveCount;
                    si.supportWebsocket = true;
                    mServerList.add(si);
                    mServerFoundCallback.serverNotify(mServerList, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/* (non-Javadoc)
	 * @see com.velbevia.UsbTransfer.DeviceListener#onCustomCommand(byte, byte[])
	 */
	@Override
	public void onCustomCommand(byte cmd, byte[] payload) {
		// Reads the first 4-byte integer of the payload for the log, and a second integer at
		// offset 4 when at least 8 bytes are present. Only such payloads are logged or forwarded.
		String cmdStr = String.format("onCustomCommand cmd %d, payload[0]= %d", 
				cmd,
				Util.bytes2Int(payload, 0));
		// Payloads shorter than 8 bytes are neither logged nor forwarded.
		if (payload.length >= 8) {
			cmdStr += String.format(", payload[1]=%d", Util.bytes2Int(payload, 4));
			Log.d(TAG, cmdStr);
			Handler handle = UpdateManager.instance().getUpgradeHandler();
			// command 80 is forwarded to the upgrade handler as message 1006
			if (handle != null && cmd == 80) {
	            // The upgrade handler receives the command in arg1 and the whole payload under the
	            // "payload" key of the Bundle.
	            Message msg = new Message();
	            msg.what = UpgradeDeviceActivity.MSG_UPGRADE_USB;
	            msg.arg1 = cmd;
	            Bundle bundle=new Bundle();
	            bundle.putByteArray("payload", payload);
	            msg.setData(bundle);
	            handle.sendMessage(msg);
	        }
		}
	}

}
