/*
 * Single-method callback that is handed an MSException and returns nothing.
 */
package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.core.MSException;

public interface MSErrorListener {
    void onError(MSException e);
}
