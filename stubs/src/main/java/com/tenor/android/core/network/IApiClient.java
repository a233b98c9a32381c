// Stand-in for Tenor Android Core's IApiClient: the API interface type (the app only names it).
package com.tenor.android.core.network;

public interface IApiClient {
}
