package receiver;

import java.util.Vector;

/**
 * Base of the handlers of one kind of pushed packet. A packet arrives as its header line
 * ("length,requestType,requestId", the layout of the client's own command lines) followed by
 * the lines of its body.
 */
public abstract class BaseReceiver {
    protected String requestType = "";
    protected String requestId = "";

    public abstract void onMessage(Vector msg);

    protected void parseHeader(Vector msg) {
        String[] header = ((String) msg.get(0)).trim().split(",");
        requestType = header.length > 1 ? header[1].trim() : "";
        requestId = header.length > 2 ? header[2].trim() : "";
    }

    /** A record line is a comma-separated list, such as the codes of a sort result. */
    protected Vector parseRecords(String line) {
        Vector records = new Vector();
        for (String record : line.trim().split(",")) {
            if (!record.isEmpty()) {
                records.add(record);
            }
        }
        return records;
    }
}
