/*
 * Reads framed packets from the socket on this thread and hands them to a second, dispatcher
 * thread that calls the listener. The two threads share two MessageQueues. freeQueue starts with
 * 30 empty Vectors, and the dispatcher puts a new Vector back for each one it consumes.
 * dispatchQueue carries the filled Vectors. Each packet is a header line whose first
 * comma-separated field is the body's byte length, followed by that many UTF-8 bytes. A read
 * failure is stored in readError and rethrown by run, which stops both loops.
 */
package app.connection;

import session.SessionManager;
import app.text.MessageQueue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Vector;

public class ReceiveThread extends Thread{
	Socket socket = new Socket();
	DataInputStream input;
	private boolean running = false;
	private boolean resumeRequested = false;
	private int sessionIndex = 0;
	private IOException readError;
	private Thread dispatcherThread;

	MessageQueue freeQueue;
	MessageQueue dispatchQueue;

	ConnectionManager connection;
	ConnectionListener listener;

	/**
	 * running is set before the dispatcher thread starts, because its loop exits at once if it
	 * finds the flag false.
	 */
	public ReceiveThread(Socket socket) {
		super();
		Dispatcher d = new Dispatcher();
		Thread td = new Thread(d);
		dispatcherThread = td;
		freeQueue = new MessageQueue();

		this.socket = socket;
		running = true;

		for (int i = 0; i < 30; i++)
			freeQueue.put(new Vector());

		dispatchQueue = new MessageQueue();

		d.setDispatchQueue(dispatchQueue);
		d.setReceivedQueue(freeQueue);
		td.start();
	}

	/**
	 * Only the dispatcher is interrupted. This thread notices running is false after its current
	 * read returns.
	 */
	public void destroy(){
		running = false;
		dispatcherThread.interrupt();
	}
	/**
	 * Example: header "5,x\n" followed by body bytes "a\nbc\n". The length field is 5, exactly 5
	 * bytes are read, and the Vector becomes ["5,x\n", "a", "bc"]. The header keeps its newline,
	 * and split drops the trailing empty string. On a false return the Vector may already hold the
	 * header, and receiveOne clears it.
	 */
	public boolean readPacket(Vector v){

		String l = readLine();
		if(l==null || l.trim().equals(""))
			return false;

		v.add(l);
		// the header line starts with the byte length of the body
		String packetSize = l.split(",")[0];
		int pk = 0;

		try {
			pk = Integer.valueOf(packetSize).intValue();
			byte[] buffer = readBody(pk);

			String value = "";
			try {
				value = new String(buffer,"UTF-8");
				String[] inner = value.split("\n");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}

			String[] split = value.split("\n");
			for(int i = 0;i<split.length;i++){
				v.add(split[i]);
			}
		}catch (Exception e2) {
			e2.printStackTrace();
			if (e2 instanceof IOException)
				readError = (IOException) e2;
			return false;
		}
		return true;
	}

	/**
	 * read may return fewer bytes than requested, so the loop continues until length bytes arrive.
	 * Reading 20000 bytes takes chunks of at most 8192. Hitting end of stream first throws
	 * EOFException.
	 */
	private byte[] readBody(int length) throws IOException {
		if (length < 0)
			throw new IOException("Invalid packet length: " + length);
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			body.write(chunk, 0, n);
			remaining -= n;
		}
		return body.toByteArray();
	}

	/**
	 * Reads one byte at a time up to and including the newline. When the loop stops on -1,
	 * readError becomes EOFException so that run ends. In that case abc is null unless a line had
	 * already completed.
	 */
	public String readLine() {
		int by = 0;
		String abc = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			while ((by = (byte) input.read()) != -1) {
				bo.write((byte) by);
				if (by == '\n') {

					byte[] buffer = bo.toByteArray();
					abc = new String(buffer,"UTF-8");
					bo.flush();
					bo.close();
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (e instanceof IOException)
				readError = (IOException) e;
			return null;
		}
		if (by == -1)
			readError = new EOFException();
		return abc;
	}

	/**
	 * A Vector is borrowed from the free pool. A failed or empty read clears it and returns it to
	 * the pool. A good read passes it to the dispatcher.
	 */
	public void receiveOne()
	{
		try {
			Vector v = (Vector) freeQueue.take();
			boolean ok = readPacket(v);

			if (!ok || v.size() == 0) {
				v.removeAllElements();
				freeQueue.put(v);
				return;
			}
			dispatchQueue.put(v);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a flag that the dispatcher acts on after the next handled message.
	 */
	public void resume(boolean pl){
		resumeRequested = true;
	}

	class Dispatcher implements Runnable{
		MessageQueue receivedQueue;
		MessageQueue pendingQueue;

		public void setDispatchQueue(MessageQueue v) {
			pendingQueue = v;
		}

		public void setReceivedQueue(MessageQueue r) {
			receivedQueue = r;
		}

		/**
		 * An InterruptedException from destroy is printed, and the loop then rechecks running and
		 * exits.
		 */
		public void run() {

			while (running) {
				try {
					Vector v = (Vector) pendingQueue.take();
					if (v == null) {
						receivedQueue.put(new Vector());
						continue;
					}

					listener.handleMessage(v);
					receivedQueue.put(new Vector());

					// The refresh runs only after a message has been handled, so a request that
					// arrives while the queue is idle waits for the next packet.
					if (resumeRequested) {
						SessionManager.getInstance(sessionIndex).refresh();
						resumeRequested = false;
					}

				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	public void setListener(ConnectionListener c) {
		listener = c;
	}

	public void setConnection(ConnectionManager c) {
		connection = c;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * The input stream is created on this thread. readError is checked after every packet, so the
	 * first failure ends the loop and reaches the catch.
	 */
	public void run(){
		try {
			if(input == null)
			{
				input = new DataInputStream(socket.getInputStream());
			}
			while(running)
			{
				receiveOne();
				if (readError != null)
					throw readError;
			}
		}catch (IOException e) {
			destroy();
			if(connection != null && connection.connected)
			{
				System.err.println("IQ Client receives network exception");
				e.printStackTrace();
				connection.handleDisconnect(System.currentTimeMillis());
			}
		}
	}
}
