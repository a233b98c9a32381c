/*
 * Receives a filtered data list, or notice that filtering was cancelled.
 */
package app.session;

import java.util.ArrayList;

public interface FilterCallback {
    void onFilterDataReceived(ArrayList data);
    void onFilteredDataCancelled();
}
