package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.core.MSException;

/** Result of a sync with the beacon server. */
public interface MSSyncListener {
    void onSuccess();

    void onFailure(MSException e);
}
