package datahandler;

/** Takes one 108 payload of a type ("18" market sessions...) into the data caches. */
public interface DataHandler {
    void handleData(String type, String code, String payload);
}
