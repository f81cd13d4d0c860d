package request;

/**
 * Receives the server's time (the response Date header, in epoch milliseconds) of a DataRequest or
 * FormRequest, when the response has that header.
 * It is called on the network thread, before the listener gets the body.
 */
public interface ResponseDataCallBack {
    void getServerDate(long date);
}
