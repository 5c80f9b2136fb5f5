/*
 * Assembles a Retrofit RestAdapter through chainable setters, each of which throws
 * NullPointerException on null, passes the value to one builder held for the object's life and
 * returns this so calls can be chained; build turns the accumulated settings into the adapter.
 */
package com.mivitra.taxi.library.network;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Wrapper around a {@link RestAdapter.Builder} that sets our defaults
 * (OkHttp client, no logging).
 */
@SuppressWarnings({ "unused", "FieldCanBeLocal" })
public class QUpRestAdapter {
  // Created in the constructor with the defaults already applied; every setter mutates it, so
  // later calls override earlier ones, e.g. setClient replaces the default OkClient.
  private RestAdapter.Builder mBuilder;

  public QUpRestAdapter() {
    this.mBuilder = new RestAdapter.Builder()
        .setClient(new OkClient(new OkHttpClient()))
        .setLogLevel(RestAdapter.LogLevel.NONE);
  }

  public RestAdapter build() {
    return this.mBuilder.build();
  }

  public QUpRestAdapter setEndpoint(String endpoint) {
    if (endpoint == null) throw new NullPointerException("Endpoint may not be null.");
    this.mBuilder.setEndpoint(endpoint);
    return this;
  }

  public QUpRestAdapter setConverter(GsonConverter converter) {
    if (converter == null) throw new NullPointerException("Converter may not be null.");
    this.mBuilder.setConverter(converter);
    return this;
  }

  public QUpRestAdapter setClient(OkClient okClient) {
    if (okClient == null) throw new NullPointerException("Client may not be null.");
    this.mBuilder.setClient(okClient);
    return this;
  }

  public QUpRestAdapter setRequestInterceptor(RequestInterceptor interceptor) {
    if (interceptor == null) throw new NullPointerException("Interceptor may not be null.");
    this.mBuilder.setRequestInterceptor(interceptor);
    return this;
  }
}
