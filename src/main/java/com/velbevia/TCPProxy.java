/*
 * Relays TCP connections across the USB link in both directions. getForwardAddress opens a
 * loopback listener for a peer port. Each accepted client becomes a RelaySocket that sends a
 * connect request over USB, waits for the reply, and then pumps bytes. Packets from the USB side
 * arrive in onPacketReceived. An unknown socket id must carry a connect request, which makes a new
 * local client socket to 127.0.0.1. All relays share mRelaySocketMap, keyed by socket id, and
 * write through mUsbWriter, so init must run before any traffic.
 */
package com.velbevia;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPProxy implements UsbTransfer.ReaderListener {
    private static final String TAG = "VELBEVIA";
    private static TCPProxy theInstance;
    /**
     * Maps a peer port to its local listener. Lookups and inserts lock on the map, so each remote
     * port gets at most one listener.
     */
    private final SparseArray<AcceptSocket> mAcceptMap = new SparseArray<>();
    /**
     * Live relays keyed by socket id. They are touched by listener threads, the USB receive
     * callback, and relay threads, always under this map's own lock.
     */
    private final SparseArray<RelaySocket> mRelaySocketMap = new SparseArray<>();
    private UsbTransfer.Writer mUsbWriter;

    static public TCPProxy instance() {
        if (theInstance == null) {
            theInstance = new TCPProxy();
        }
        return theInstance;
    }

    public String getForwardAddress(String hostname, String port) {
        int remotePort = Integer.parseInt(port);
        AcceptSocket socket;
        // Lookup and creation share one lock, so two callers asking for the same port at once
        // still create a single listener.
        synchronized (mAcceptMap) {
            socket = mAcceptMap.get(remotePort);
            if (socket == null) {
                socket = createListenerSocket(remotePort);
                if (socket != null) {
                    mAcceptMap.put(remotePort, socket);
                }
            }
        }
        if (socket == null) {
            return null;
        }
        return "127.0.0.1:" + socket.localPort; //change hostname to local listened address
    }

    void init(Context context, UsbTransfer.Writer writer) {
        mUsbWriter = writer;
    }

    /**
     * create a local listener socket which forwards to the specified remote port
     *
     * @param remotePort port on the peer side
     * @return the mapping, or null on error
     */
    private AcceptSocket createListenerSocket(int remotePort) {
        try {
            // Port 0 lets the system choose a free port. For 23, 16888 and 21 the listener first
            // tries 10000 plus the port, so 21 becomes 10021.
            int preferListenPort = 0;
            if (remotePort == 23 || remotePort == 16888 || remotePort == 21) {
                preferListenPort = 10000 + remotePort;
                Log.d(TAG, "port " + remotePort + ", perfer listen port:" + preferListenPort);
            }

            //create a listen socket
            ServerSocket serverSocket;
            try {
                serverSocket = new ServerSocket(preferListenPort, 0, InetAddress.getByName("127.0.0.1"));
            } catch (Exception sktErr) {
                Log.e(TAG, "Error when bind special port:" + preferListenPort + ",err:" + sktErr);
                // If the preferred port is taken, it binds any free loopback port instead. A
                // failure here falls to the outer catch and returns null.
                serverSocket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
            }
            // This reads the port actually bound, which differs from preferListenPort whenever
            // that was 0 or the fallback ran.
            int localPort = serverSocket.getLocalPort();
            AcceptSocket acceptSocket = new AcceptSocket(localPort, remotePort);

            Log.i(TAG, "map listen remote " + remotePort + " to " + localPort);

            ListenThread listenThread = new ListenThread(serverSocket, remotePort, localPort);
            listenThread.start();
            return acceptSocket;
        } catch (Exception e) {
            Log.e(TAG, "Error when createListenerSocket", e);
        }
        return null;
    }

    @Override
    public void onUSBReset() {
        // close(true) removes each relay from the map, re-entering this same monitor on the same
        // thread. That is why taking valueAt(0) repeatedly empties the map and ends the loop.
        synchronized (mRelaySocketMap) {
            Log.i(TAG, "onUSBReset ,map size=" + mRelaySocketMap.size());
            while (mRelaySocketMap.size() != 0) {
                RelaySocket relaySocket = mRelaySocketMap.valueAt(0);
                relaySocket.close(true);
            }
        }
    }

    @Override
    public void onPacketReceived(UsbPacket pkt) {
        RelaySocket relaySocket = null;
        try {
            synchronized (mRelaySocketMap) {
                relaySocket = mRelaySocketMap.get(pkt.socketid);
            }

            // An unknown id means the peer is opening a connection. The relay is stored only if
            // the local connect succeeded and its threads started.
            if (relaySocket == null) {
                RelaySocket newSocket = new RelaySocket(pkt.socketid);

                boolean success = newSocket.onRemoteConnect(pkt);
                if (success) {
                    synchronized (mRelaySocketMap) {
                        mRelaySocketMap.put(pkt.socketid, newSocket);
                    }
                } else if (pkt.cmd != UsbPacket.CMD_CLOSE) {
                    newSocket.sendClosed();
                }
            } else {
                relaySocket.processUSBData(pkt);
            }
        } catch (Exception e) {
            Log.w(TAG, "onUSBDataReceived error:", e);
            // Any error while handling a packet tears down that relay and tells the peer.
            if (relaySocket != null) {
                relaySocket.close(true);
            }
        }
    }

    /**
     * Bridges one TCP socket to one USB socket id with two threads. run() copies socket reads into
     * CMD_WRITE packets, and the write thread drains mSocketWriteArray into the socket.
     * CMD_WRITE_FULL packets pause and resume each side.
     */
    private final class RelaySocket implements Runnable {
        /**
         * This is 512 KiB. A pause is sent at 524288 * 4 / 5 = 419430 buffered bytes, and a resume
         * at half, 262144. The gap keeps the signal from toggling on every packet.
         */
        static final int MAX_WRITE_SIZE = 524288;
        private final String TAG;
        /**
         * Holds data from the peer until the write thread sends it to the socket. Its monitor also
         * guards both overflow flags and wakes the reader and writer threads.
         */
        final ByteArrayOutputStreamEx mSocketWriteArray = new ByteArrayOutputStreamEx(MAX_WRITE_SIZE);
        /**
         * Stays null until a connect reply arrives. 0 means success and any other value means
         * retry. close() sets -404 to wake a waiting connect. Guarded by this.
         */
        Integer mConnectRet;
        int mSocketId;
        /**
         * Set to -1 when the peer opened the connection. Otherwise it is the peer port to connect
         * to, sent as the payload of CMD_CONNECT.
         */
        int mRemoteListenPort;
        InputStream mInStream;
        private Socket mSocket;
        OutputStream mOutStream;
        /**
         * True after this side asked the peer to pause, and cleared when resume is sent.
         */
        boolean mOverflowSent;
        /**
         * True while the peer has asked this side to stop sending. run() waits on
         * mSocketWriteArray until it clears.
         */
        boolean mPeerOverflow;

        public RelaySocket(Socket s, int remotePort) {
            mSocket = s;
            InetSocketAddress addr = (InetSocketAddress) s.getRemoteSocketAddress();
            // The accepted client's source port becomes the socket id. ListenThread closes any
            // older relay that has the same id.
            mSocketId = addr.getPort();
            mRemoteListenPort = remotePort;
            TAG = "VELBEVIA_" + mSocketId;
            Log.d(TAG, "Local Port " + mSocketId + " Remote Port " + mRemoteListenPort + " relay Created "
                    + " mInStream " + mInStream + " mOutStream =" + mOutStream);
        }

        //create a client socket
        public RelaySocket(int socketId) {
            mSocketId = socketId;
            mRemoteListenPort = -1;
            TAG = "VELBEVIA_" + mSocketId;
            Log.e(TAG, "Remote connect Port " + socketId);
        }

        public void start() {
            new Thread(this, "RelaySocket:" + mSocketId).start();
        }

        /**
         * Sends CMD_WRITE_FULL with payload 1 to pause the peer's sending and 0 to resume it.
         */
        void sendOverflow(boolean overflow) throws Exception {
            byte buffer[] = new byte[16];
            int intVal = overflow ? 1 : 0;
            int writed = UsbPacket.assembleBufferWithIntPayload(buffer, UsbPacket.CMD_WRITE_FULL, mSocketId, intVal);
            Log.d(TAG, "send overflow " + overflow);
            mUsbWriter.writeUSBData(buffer, writed);
        }

        void sendClosed() {
            // A close is a header with no payload. Write errors are ignored because this runs
            // during teardown.
            byte[] buffer = new byte[UsbPacket.HeadSize];
            int writed = UsbPacket.assembleBuffer(buffer, UsbPacket.CMD_CLOSE, mSocketId);
            Log.d(TAG, "Send Close Port " + mSocketId + " command to Peer");
            try {
                mUsbWriter.writeUSBData(buffer, writed);
            } catch (Exception e) {
                //ignore
            }
        }

        @Override
        public void run() {
            try {
                // Only accepted sockets negotiate with the peer first. Peer-opened relays already
                // connected in onRemoteConnect.
                if (mRemoteListenPort != -1) {
                    //remember the server listen port, we are server
                    boolean retval = establiseRemoteConnection();
                    if (!retval) {
                        // Returning still runs the finally block, so a failed negotiation removes
                        // the relay and notifies the peer.
                        return;
                    }

                    mInStream = mSocket.getInputStream();
                    mOutStream = mSocket.getOutputStream();
                    Log.d(TAG, "establiseRemoteConnection Connectted " + mSocketId + " => " + mRemoteListenPort);
                }

                createWriteLoop();

                byte[] buffer = new byte[4096];
                int count = -1;
                while (mInStream != null) {
                    // Reading at offset HeadSize leaves room to write the header in front without
                    // copying. That caps each packet at 4096 - HeadSize payload bytes.
                    count = mInStream.read(buffer, UsbPacket.HeadSize, buffer.length - UsbPacket.HeadSize);
                    if (count <= 0) {
                        break;
                    }
                    UsbPacket.assembleBufferWithLength(buffer, UsbPacket.CMD_WRITE, mSocketId, count);

                    mUsbWriter.writeUSBData(buffer, count + UsbPacket.HeadSize);

                    synchronized (mSocketWriteArray) {
                        //block read while peer is overflowed
                        while (mPeerOverflow) {
                            mSocketWriteArray.wait();
                        }
                        count = 0;
                    }
                }
                Log.d(TAG, "read return " + count);
            } catch (Exception e) {
                Log.w(TAG, "socket read run error:" + e);
            } finally {
                close(true);
                Log.d(TAG, "thread exited:" + mSocketId);
            }
        }

        /**
         * Sends CMD_CONNECT up to 10 times against one 10 s deadline for all attempts. A non-zero
         * reply means wait 1 s and resend, while no reply by the deadline stops at once. For
         * example, replies -1, -1, 0 succeed on the third send if they come in time.
         */
        private boolean establiseRemoteConnection() throws Exception {
            // pass connect port as payload
            int retryCnt = 0;

            boolean success = false;
            byte buffer[] = new byte[64];
            long waitEnd = SystemClock.uptimeMillis() + 10 * 1000;//max wait 10s
            while (retryCnt < 10) {
                int writed = UsbPacket.assembleBufferWithIntPayload(buffer, UsbPacket.CMD_CONNECT,
                        mSocketId, mRemoteListenPort);
                mUsbWriter.writeUSBData(buffer, writed);
                Log.d(TAG, "Send Connect Command to mRemoteListenPort = " + mRemoteListenPort);

                synchronized (this) {
                    // The loop rechecks both the reply and the time left, so early or spurious
                    // wakeups go back to waiting.
                    while (mConnectRet == null) {
                        long wait = waitEnd - SystemClock.uptimeMillis();
                        if (wait <= 0) {
                            break;
                        } else {
                            wait(wait);
                        }
                    }
                }

                if (mConnectRet == null) {
                    //peer not response, no need to retry
                    Log.w(TAG, "peer connect not response");
                    break;
                } else {
                    //got ret
                    if (mConnectRet == 0) {
                        success = true;
                        break;
                    } else {
                        //wait and try again
                        retryCnt++;
                        Log.w(TAG, "peer connect ret:" + mConnectRet + ",retry " + retryCnt);
                        mConnectRet = null;
                        Utils.sleep(1000);
                    }
                }
            }

            return success;
        }

        private boolean onRemoteConnect(UsbPacket pkt) {
            boolean retval = false;
            if (pkt.cmd != UsbPacket.CMD_CONNECT) {
                Log.e(TAG, "bad first command:" + pkt.cmd);
            } else {
                if (mSocket != null) {
                    Log.e(TAG, "already created socket");
                } else {
                    int server_port = Utils.bytes2Int(pkt.data, 0);
                    mSocket = new Socket();
                    byte buffer[] = new byte[64];
                    int writed = -1;
                    try {
                        mSocket.connect(new InetSocketAddress("127.0.0.1", server_port), 2 * 1000);//max wait 2s
                        mInStream = mSocket.getInputStream();
                        mOutStream = mSocket.getOutputStream();
                        writed = UsbPacket.assembleBufferWithIntPayload(buffer, UsbPacket.CMD_CONNECT_REPLY, mSocketId, 0);
                        mUsbWriter.writeUSBData(buffer, writed);
                        Log.d(TAG, "peer remote port " + mSocketId + " connect to " + server_port);
                        // The threads start before the caller adds this relay to mRelaySocketMap.
                        start();
                        retval = true;
                    } catch (Exception e) {
                        Log.w(TAG, "exception when connect port:" + server_port + ", error:" + e);
                        writed = UsbPacket.assembleBufferWithIntPayload(buffer, UsbPacket.CMD_CONNECT_REPLY, mSocketId, -1);
                        try {
                            mUsbWriter.writeUSBData(buffer, writed);
                        } catch (Exception e1) {
                        }
                        close(true);
                    }
                }
            }
            return retval;
        }

        /**
         * create socket write loop, because socket write operation maybe block
         */
        private void createWriteLoop() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeLoop();
                    } catch (Exception e) {
                        Log.w(TAG, "writeLoop error:" + e);
                    }
                    Log.d(TAG, "write thread exited");
                }
            }, TAG + "_write").start();
        }

        private void writeLoop() throws Exception {
            byte buffer[] = new byte[4096];
            // Ends once close() sets mSocket to null. The notifyAll in close() wakes this thread
            // if it is waiting for data.
            while (mSocket != null) {
                int readSize = 0;
                synchronized (mSocketWriteArray) {
                    if (mSocketWriteArray.size() == 0) {
                        try {
                            mSocketWriteArray.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    if (mSocketWriteArray.size() > 0) {
                        // Takes up to 4096 bytes from the front of the buffer. The socket write
                        // then runs outside the lock, so incoming CMD_WRITE data is not blocked by
                        // it.
                        readSize = mSocketWriteArray.readBytes(buffer);
                    }
                }

                if (readSize > 0) {
                    mOutStream.write(buffer, 0, readSize);
                }

                synchronized (mSocketWriteArray) {
                    // A resume is sent only after a pause, and once the backlog is at or below
                    // 262144 bytes.
                    if (mSocketWriteArray.size() <= MAX_WRITE_SIZE / 2) {
                        //release socket read
                        if (mOverflowSent) {
                            mOverflowSent = false;
                            sendOverflow(false);
                        }
                    }
                }
            }
        }

        /**
         * Removes the relay from the map, wakes any pending connect, closes the streams, releases
         * both threads, and tells the peer only if notice is true and a socket still existed. A
         * second call finds mSocket null and sends nothing.
         */
        private void close(boolean notice) {
            Log.d(TAG, "Socket closed:" + mSocketId + " noticePeer:" + notice);
            synchronized (mRelaySocketMap) {
                mRelaySocketMap.remove(mSocketId);
                Log.d(TAG, "Delete " + mSocketId + ", now size=" + mRelaySocketMap.size());
            }

            boolean noticePeer = false;
            synchronized (this) {
                // This only fills an empty slot, so a real reply already received is not
                // overwritten.
                if (mConnectRet == null) {
                    //wake up a pending connect
                    mConnectRet = -404;
                    notifyAll();
                }

                noticePeer = mSocket != null;

                Utils.safeClose(mInStream);
                Utils.safeClose(mOutStream);
                Utils.safeClose(mSocket);
                mSocket = null;
                mInStream = null;
                mOutStream = null;
            }

            synchronized (mSocketWriteArray) {
                // Clearing the flag and notifying releases run() blocked on peer overflow and the
                // writer waiting for data.
                mPeerOverflow = false;
                mSocketWriteArray.notifyAll();
            }

            if (noticePeer && notice) {
                sendClosed();
            }
        }


        /**
         * Dispatches one packet for this id. Commands other than the four below are ignored.
         */
        public void processUSBData(UsbPacket pkt) throws Exception {
            switch (pkt.cmd) {
                case UsbPacket.CMD_CONNECT_REPLY:
                    synchronized (this) {
                        mConnectRet = Utils.bytes2Int(pkt.data, 0);
                        notifyAll(); //notice thread to continue
                        Log.d(TAG, "Got Connect Reply on Port:" + pkt.socketid);
                    }
                    break;
                case UsbPacket.CMD_WRITE:
                    synchronized (mSocketWriteArray) {
                        mSocketWriteArray.write(pkt.data, 0, pkt.len);
                        // Pause is signalled once, when buffered data reaches 419430 bytes.
                        // mOverflowSent stops repeats until the writer sends a resume.
                        if (mSocketWriteArray.size() >= MAX_WRITE_SIZE * 4 / 5) {
                            if (!mOverflowSent) {
                                mOverflowSent = true;
                                sendOverflow(true);
                            }
                        }
                        mSocketWriteArray.notifyAll(); //notice write thread to continue
                    }
                    break;

                case UsbPacket.CMD_CLOSE:
                    Log.d(TAG, "Got Close Command on Port " + pkt.socketid);
                    // The peer already closed its side, so no close is echoed back.
                    close(false);
                    break;
                case UsbPacket.CMD_WRITE_FULL:
                    int val = Utils.bytes2Int(pkt.data, 0);
                    synchronized (mSocketWriteArray) {
                        // A non-zero payload means pause. Only a resume needs to wake the reader,
                        // because a pause is picked up on the next loop.
                        mPeerOverflow = (val != 0);
                        Log.d(TAG, "got peer overflow:" + mPeerOverflow);
                        if (!mPeerOverflow) {
                            //notice blocked read thread to continue
                            mSocketWriteArray.notifyAll();
                        }
                    }
                    break;
            }
        }

        @Override
        public String toString() {
            return "Id:" + mSocketId + ",R:" + mRemoteListenPort + ",S=" + mSocket + ",ConRet:" + mConnectRet;
        }
    }

    private static final class AcceptSocket {
        /**
         * Only localPort is read, to build the address that getForwardAddress returns.
         */
        int localPort;
        int remoteTargetPort;

        public AcceptSocket(int localPort, int remotePort) {
            this.localPort = localPort;
            this.remoteTargetPort = remotePort;
        }
    }

    /**
     * Accepts loopback clients forever and turns each one into a relay toward mRemotePort.
     */
    private class ListenThread extends Thread {
        private final ServerSocket mServerSocket;
        private final int mRemotePort;
        private final int mLocalListenPort;

        public ListenThread(ServerSocket s, int remotePort, int localPort) {
            mServerSocket = s;
            mRemotePort = remotePort;
            mLocalListenPort = localPort;
            Log.d(TAG, "ListenThread Created mLocalPort = " + mLocalListenPort + " mRemotePort = " + mRemotePort);
        }

        @Override
        public void run() {
            Log.d(TAG, "ListenThread port = " + mLocalListenPort + " start listened");
            while (true) {
                try {
                    Socket socket = mServerSocket.accept();
                    RelaySocket relaySocket = new RelaySocket(socket, mRemotePort);
                    synchronized (mRelaySocketMap) {
                        // Keeps one relay per socket id: a stale relay with the same client port
                        // is closed and replaced.
                        RelaySocket old = mRelaySocketMap.get(relaySocket.mSocketId);
                        if (old != null) {
                            Log.w(TAG, "Exist socket:" + old);
                            old.close(true);
                        }
                        mRelaySocketMap.put(relaySocket.mSocketId, relaySocket);
                    }

                    Log.d(TAG, "got connection Local RemoteConnectPort = " + relaySocket.mSocketId + " => LocalListenPort = "
                            + mLocalListenPort + " => Remote RemotePort = " + relaySocket.mRemoteListenPort);
                    relaySocket.start();
                } catch (IOException e) {
                    Log.e(TAG, "ServerSocket accept Error ", e);
                    // back off, so a lasting error does not spin this loop
                    Utils.sleep(100);
                }
            }
        }
    }
}
