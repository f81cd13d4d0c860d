/*
 * Opens a TCP connection to a server, then sets up a RequestWriter for outgoing requests and a
 * ReceiveThread for incoming packets. The host and port strings come from one pair of LoginManager
 * getters when serverType is 0 and from another pair otherwise. connect then waits up to ten
 * seconds on this object's monitor for connected to become true. When a read fails, the
 * ReceiveThread calls handleDisconnect, which resets the session and runs retryConnect.
 * setListener must be called before connect, because both initConnection and closeConnection call
 * listener.getSession().
 */
package app.connection;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.external.utils.LogUtil;

import session.SessionManager;
import app.text.MarketDataLoader;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;

public class ConnectionManager {

	/**
	 * Written through setConnected. ReceiveThread.run reads it after a read error to decide
	 * whether to ask for a reconnect.
	 */
	public boolean connected = false;
	RequestWriter writer;
	Map dataMap;
	private int serverType;
	
	ConnectionListener listener;
	String loginParams = "&uid=demo_user&pwd=<PASSWORD>";

	Socket socket = null;
	boolean socketOpened = true;


	MarketDataLoader stats = new MarketDataLoader();
	
	ReceiveThread receiveThread;
	SessionManager session;
	
	int status = 0;
	
	public ConnectionManager(int serverType){
		this.serverType = serverType;
		
	}
	
	/**
	 * Any exception while building the address, connecting or setting socket options returns false
	 * before any writer or receive thread exists.
	 */
	private boolean initConnection(){
		LogUtil.d("Robin", "initNorConnection()");
		try {
			connected = false;
			long start = System.currentTimeMillis();
			socket = new Socket();
			String address = "";
			String port = "";
			
			if(serverType == 0){
				address = LoginManager.getUserAlias();
				port = LoginManager.getUserToken();
			}else{
				address = LoginManager.getCompanyCode();
				port = LoginManager.getLoginStatus();
			}

			// Integer.valueOf throws NumberFormatException for a non-numeric port string, and the
			// first catch turns that into a failed open.
			InetSocketAddress ia = new InetSocketAddress(address, Integer.valueOf(port));
			// A connect timeout of zero means the call blocks until the connection succeeds or the
			// OS reports a failure.
			socket.connect(ia,0);
			long end = System.currentTimeMillis();
			// No Nagle delay lets short request lines go out at once. Linger of one second makes
			// close wait briefly for unsent data. A read timeout of zero lets the receive loop
			// block until data, an error or end of stream.
			socket.setTcpNoDelay(true);
			socket.setSoLinger(true, 1);
			socket.setSoTimeout(0);
			socket.setKeepAlive(false);
			socket.setReceiveBufferSize(10240);
			socketOpened  = true;
		} catch (NumberFormatException em) {
			em.printStackTrace();
			socketOpened = false;
		} catch (UnknownHostException un) {
			un.printStackTrace();
			socketOpened = false;
		}catch (NoRouteToHostException no){
			socketOpened = false;
		} catch (ConnectException co) {
			socketOpened = false;
		} catch (IOException io) {
			socketOpened = false;
		}catch (Exception ex){
			socketOpened = false;
		}

		if (!socketOpened)
			return socketOpened;
		long start = System.currentTimeMillis();
		// setSocket binds the output stream and resets the sequence to 0, so it has to run before
		// the first send.
		writer = new RequestWriter(socket);
		writer.setSocket(socket);
		writer.setErrorState(serverType);


		// The first request on a fresh connection is the command 8 binary payload. After it,
		// RequestUtils is handed the writer for later requests.
		writer.sendBinary(AppGlobals.getUserId2());
		RequestUtils.setCallback(writer, serverType);
		listener.getSession().onConnected();


		receiveThread = new ReceiveThread(socket);
		// The listener must be set before start, because the dispatcher calls
		// listener.handleMessage for every packet.
		receiveThread.setListener(listener);
		receiveThread.setSocket(socket);
		receiveThread.setName("TCP Receive Thread");
		receiveThread.setConnection(this);
		receiveThread.start();
		long end = System.currentTimeMillis();

		// wait for the receive side to report a successful login
		synchronized (this) {
			try {
				wait(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		if (!connected) {
			return false;
		}
		return true;
	}

	/**
	 * Synchronized with connect so that teardown and setup never overlap. connected is cleared
	 * first, so when closing the socket makes the blocked read fail, ReceiveThread.run sees
	 * connected false and does not start another reconnect.
	 */
	public synchronized void closeConnection(){
		connected = false;
		try{
			if(receiveThread != null){
				receiveThread.interrupt();
				receiveThread.currentThread();
				receiveThread.yield();
				try{
					receiveThread.currentThread();
				}catch(Exception ex)
				{}
			}
		}catch(Exception e)
		{
			System.err.println("cleaning...");
			e.printStackTrace();
		}finally
		{
			try{
				if(socket != null)
				{
					socket.close();
					System.err.println("clearOldConection");
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
			// The session is reset even when closing the socket threw.
			session = listener.getSession();
			if(session != null){
				session.reset();
				session.setState(2);
			}
			if(receiveThread != null){
				// All references are cleared so the next connect builds a fresh socket, writer and
				// receive thread.
				receiveThread.destroy();
			}
			dataMap = null;
			socket = null;
			receiveThread = null;
			writer = null;
			System.gc();

		}

	}
	
	public MarketDataLoader getStats(){
		return stats;
	}

	public synchronized boolean connect()
	{
		return initConnection();
	}
	
	public void handleDisconnect(long time)
	{
		session = listener.getSession();
		if(session != null){
			session.reset();
			session.setState(2);
		}
		
		retryConnect();
	}
	
	/**
	 * Each round tears down first, so the first attempt also closes the current connection. If all
	 * three attempts fail, the method sleeps 15 seconds after each failure, including the third,
	 * and then closes once more. That is three sleeps plus up to three 10-second login waits
	 * before false is returned.
	 */
	public boolean retryConnect()
	{
		boolean connect = false;
		for(int i=0;i<3;i++)
		{
			closeConnection();
			connect = connect();
			if(connect){
				break;
			}
				
			try {
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!connect)
			closeConnection();
		
		if(!connect)
		{
			System.err.println("It has reconnected 3 times.");
		}
		return connect;
	}

	public void setConnected(boolean betrue){
		connected = betrue; 
	}
	
	/**
	 * Only valid while a receive thread exists, that is, after connect and before closeConnection.
	 */
	public void setReceiveFlag(boolean pl){
		receiveThread.resume(pl);
	}
	
	public void setListener(ConnectionListener c){
		this.listener = c;
	}
}
