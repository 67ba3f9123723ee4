/*
 * Shares one OkHttp client; each getOkHttpClient call sets one-minute read and connect timeouts on
 * it before returning it.
 */
package com.brirorel.android.manager;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpManager {

  final static OkHttpClient okHttpClient = new OkHttpClient();

  public static OkHttpClient getOkHttpClient() {
    okHttpClient.setReadTimeout(1, TimeUnit.MINUTES);
    okHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
    return okHttpClient;
  }
}
