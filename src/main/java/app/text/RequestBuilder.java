package app.text;

/**
 * Builds a request, each element of a request is separated by a comma.
 */
public class RequestBuilder {

    private final StringBuilder buffer = new StringBuilder();

    /**
     * Adds no separating comma, unlike the other append methods.
     */
    public void appendChar(char parameter) {
        buffer.append(parameter);
    }

    public void appendInt(int parameter) {
        // Each parameter gets a leading comma, so appendChar('Q') then appendInt(5) gives "Q,5".
        buffer.append(",");
        buffer.append(String.valueOf(parameter));
    }

    /**
     * Append a String as a parameter of a request
     *
     * @param parameter The string to append. The empty string will be used if a null string is passed.
     */
    public void appendString(String parameter) {
        // A null string and an empty string both produce a bare trailing comma.
        if (parameter == null) {
            parameter = "";
        }
        buffer.append(",");
        buffer.append(parameter);

    }

    /**
     * Append a string as is to the buffer directly, without a separating comma.
     *
     * @param parameter The text to append.
     */
    public void appendRaw(String parameter) {
        buffer.append(parameter);
    }

    public String toString() {
        return buffer.toString();
    }
}
