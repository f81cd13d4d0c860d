/*
 * Formats request lines with RequestBuilder and writes them to the socket's output stream. Every
 * request starts with a header of requestNo, command and either the running sequence number or a
 * caller-given value, followed by request fields and a newline. sendRequest and unsubscribe share
 * pendingCounts, a per-item map from field to count, which unsubscribe uses to decide which fields
 * to remove for which items. setSocket must be called before any send, because output is only set
 * there. Most send methods are synchronized, so the shared builder, command and sequence fields
 * are not mixed between callers.
 */
package app.connection;

import app.text.RequestBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestWriter {

	RequestBuilder builder;
	String requestNo;/////请求编号
	String command;//请求命令
	int sequence;//请求流水号
	
	/**
	 * Maps an item string to a HashMap from field string to Integer count.
	 */
	public Map pendingCounts = new HashMap();
	Socket socket;
	OutputStream output;
	/**
	 * Passed to ConnectionListener.reportError when a write fails. ConnectionManager sets it to
	 * its serverType.
	 */
	int errorState = 0;
	
	public RequestWriter(Socket socket) {
		super();
	}
	
	/**
	 * Example: ["A","B"] becomes "A|B", because the last separator is deleted. A null or empty
	 * list gives null.
	 */
	private String joinItems(List items)
	{
		StringBuilder sb = new StringBuilder();
		if (items == null || items.size() == 0)
			return null;
		for (int i=0; i<items.size(); i++)
		{
			sb.append((String)items.get(i));
			sb.append('|');
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 * Duplicates are dropped, and the order follows HashSet iteration, not the list. Example:
	 * ["f","g","f"] yields two entries.
	 */
	private String joinUnique(List items, String opt)
	{
		StringBuilder sb = new StringBuilder();
		if (items == null || items.size() == 0)
			return null;
		Set s = new HashSet();
		s.addAll(items);
		Iterator it = s.iterator();
		while (it.hasNext())
		{
			sb.append((String)it.next());
			sb.append('|');
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 * Sends an operation "3" line for the given items and fields and does nothing if either list
	 * is empty. It reuses the current command and sequence without incrementing, so unsubscribe
	 * sets command to "1" before calling it.
	 */
	private synchronized void sendRemove( List items, List unique)
	{	
		if (items == null || items.size() == 0 ||
			unique == null || unique.size() == 0)
			return;		
		builder = new RequestBuilder();
		writeHeader();
		builder.appendString("3");
		builder.appendString(joinItems(items));
		builder.appendString(joinUnique(unique,"remove"));
		builder.appendChar('\n');
		
		try {
			output.write(builder.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			ConnectionListener.reportError(1, errorState);
		} catch (Exception ex) {
			ex.printStackTrace();
			ConnectionListener.reportError(1, errorState);
		}
	}
	
	private void writeHeader()
	{
		builder.appendRaw(requestNo);
		builder.appendString(command);
		builder.appendInt(sequence);
	}
	
	/**
	 * Same as writeHeader, but puts the given string where the sequence number would go.
	 */
	private void writeHeaderWith(String seq)
	{
		builder.appendRaw(requestNo);
		builder.appendString(command);
		builder.appendString(seq);
	}			
	
	/**
	 * Empty strings are removed from the caller's list in place. Request type "9" may be sent
	 * without fields, but all other types need at least one. Each sent request increments the
	 * sequence exactly once.
	 */
	public synchronized void sendRequest(String reqType, List items, List fields, String opt)
	{
		if(items==null)
			return;
		while(items.contains(""))
			items.remove("");
		
		if(items.size()==0)
			return;

		if (!reqType.equals("9"))
		{
			if (fields == null || fields.size() == 0)
				return;
		}
		
		try {
			output.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
		requestNo = "-1";
		command = reqType;
		sequence++;
		builder = new RequestBuilder();
		writeHeader();
		// count subscriptions per item and field
		if (opt == "2")
		{			
			// Example: sending item A with fields [f] twice leaves pendingCounts A mapped to
			// {f:2}.
			Iterator itemsIt = items.iterator();
			while (itemsIt.hasNext())
			{
				String item = (String) itemsIt.next();
				HashMap subscribedFields = (HashMap) pendingCounts.get(item);
				if (subscribedFields == null)
				{
					subscribedFields = new HashMap();
					pendingCounts.put(item, subscribedFields);
				}
				Iterator fieldsIt = fields.iterator();
				while (fieldsIt.hasNext())
				{
					String field = (String) fieldsIt.next();
					Integer count = (Integer) subscribedFields.get(field);
					int value = count == null ? 0 : count.intValue();
					
					subscribedFields.put(field, value+1);
				}
			}
		}
		builder.appendString(opt);
		builder.appendString(joinItems(items));
		// Fields can be empty here only for request type "9", in which case no field segment is
		// written.
		if(fields!=null &&fields.size()!=0){
			builder.appendString(joinUnique(fields, "add"));
		}
		builder.appendChar('\n');
				
		try {
			output.write(builder.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			ConnectionListener.reportError(1, errorState);
		} catch(Exception ex){
			ex.printStackTrace();
			ConnectionListener.reportError(1, errorState);
		}
	}
	
	
	public void setErrorState(int state){
		errorState = state;
	}
	
	/**
	 * When id is -1, the sequence is incremented and used as the id. Otherwise the given id goes
	 * into the header and the sequence is left unchanged. Example: with sequence at 4, an id of -1
	 * sends 5 and returns 5. This method encodes as UTF-8, while the other senders use the
	 * platform default encoding.
	 */
	public synchronized int sendRequestWithId(String reqType,int id,String opt,String items,String accountId,String password,int idType, int group, String partyId,String globalAccountId,String deviceId)
	{
		try {
			output.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		this.requestNo = "-1";
		this.command = reqType;
		this.builder = new RequestBuilder();
		if(id == -1){
			sequence++;
			id = sequence;
			writeHeader();
		}else{
			writeHeaderWith(id+"");
		}

		this.builder.appendString(opt);
		this.builder.appendString(accountId);
		this.builder.appendString(items);
		this.builder.appendString(password);
		this.builder.appendInt(idType);
		this.builder.appendInt(group);
		this.builder.appendString(partyId);
		this.builder.appendString(globalAccountId);
		this.builder.appendString(deviceId);
		this.builder.appendChar('\n');
		try {
			output.write(this.builder.toString().getBytes("UTF-8"));
		} catch (IOException  e1) {
			ConnectionListener.reportError(1,errorState);
		}catch (Exception ex) {
			ConnectionListener.reportError(1, errorState);
		}
		return id;
	}
	
	/**
	 * The header plus "1" and a comma are written first. Then each character of pswd is written as
	 * one ISO-8859-1 byte, then the newline. Right after setSocket this request gets sequence 1.
	 * Write errors are only printed, not reported to ConnectionListener.
	 */
	public void sendBinary(String pswd){
		requestNo = "-1";
		command = "8";
		sequence++;
		builder = new RequestBuilder();
		writeHeader();
		builder.appendString("1");
		builder.appendChar(',');
		String strData =builder.toString(); 
		RequestBuilder lineEnd = new RequestBuilder();
		lineEnd.appendChar('\n');
		
		try {
			output.write(strData.getBytes());
			output.write(pswd.getBytes("ISO-8859-1"));
			output.write(lineEnd.toString().getBytes());
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Example: A has {f:2, g:1} and the call is unsubscribe([A],[f,g]). f drops to 1 and g to 0,
	 * so one remove goes out for A with only g. If B has {f:1}, f drops to 0, so B joins the final
	 * batch removed with every requested field. Items with no entry in pendingCounts are skipped.
	 */
	public synchronized void unsubscribe(List items, List fields)
	{
		if (items == null || items.size() == 0 ||
			fields == null || fields.size() == 0)
			return;
		
		while(items.contains(""))
			items.remove("");
		
		if(items.size()==0)
			return;
		
		requestNo = "-1";
		command = "1";
		
		List needUnsubscribeItems = new ArrayList();
		Map unsubscribeDetail = new HashMap();
		Iterator itemsIt = items.iterator();
		while (itemsIt.hasNext())
		{
			String item = (String) itemsIt.next();
			HashMap subscribedItems = (HashMap) pendingCounts.get(item);
			if(subscribedItems == null)
				continue;
			
			List unsubscribedFields = new ArrayList();
			boolean needUnsubsribe = false;
			
			Iterator fieldsIt = fields.iterator();
			while (fieldsIt.hasNext())
			{
				String field = (String) fieldsIt.next();
				Integer count = (Integer) subscribedItems.get(field);
				int value=0;
				if (count != null)
				{
					int temp = count.intValue();
					temp--;
					count = temp;
					value = count.intValue();
					// A count still above zero means this item stays subscribed, so only the
					// fields that reached zero are removed for it.
					if (value > 0)
						needUnsubsribe = true;
					else
					{
						count = 0;
						unsubscribedFields.add(field);
					}
				}
				subscribedItems.put(field, count);
			}
			if (needUnsubsribe)
			{
				unsubscribeDetail.put(item, unsubscribedFields);
				List singleItem = new ArrayList();
				singleItem.add(item);
				sendRemove(singleItem, unsubscribedFields);
			}
			else
			{
				needUnsubscribeItems.add(item);
			}
		}
		
		// Sends one combined remove for every item whose counts all reached zero. sendRemove
		// returns at once if there are none.
		sendRemove(needUnsubscribeItems, fields);
	}

	/**
	 * The opt number takes the header's sequence position, and seq follows in the body.
	 */
	public synchronized void sendCancel(String reqType, int opt, String seq)
	{
		try {
			output.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		this.requestNo = "-1";
		this.command = reqType;
		this.builder = new RequestBuilder();
		writeHeaderWith(opt+"");
		this.builder.appendString("3"); //OPT = 3
		this.builder.appendString(seq);
		this.builder.appendChar('\n');
		try {
			output.write(this.builder.toString().getBytes());
		} catch (Exception e) {
			ConnectionListener.reportError(1, errorState);
		}
	}
	
	/**
	 * Resets the sequence to 0, so numbering restarts with each new socket.
	 */
	public void setSocket(Socket socket)
	{
		try
		{
			this.socket = socket;
			this.output = socket.getOutputStream();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		sequence = 0;
	}
}
