package meridian.net;

/** 
 * Parse the body of a response fetched from an http URL.
 */
public interface ResponseHandler {
    /**
     * True means the cached response can be used without refetching.
     */
    boolean validate(CachedResponse response);
    Object parse(CachedResponse response) throws AppParseException;
}
