/*
 * Callback that receives either a fetched address or an error message.
 */
package callbacks;

public interface AddressCallback {

    void onAddressFetched(String address);
    void onError(String message);
}
