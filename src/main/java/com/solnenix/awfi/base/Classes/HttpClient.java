/*
 * Sends GET or POST requests asynchronously through one lazily built OkHttp client and reports the
 * body or a failure to a ResponseCallback. A caller creates an HttpRequest with a URL, a method
 * and optional parameters, then calls load once. load turns them into a request through
 * buildRequest and enqueues it on the shared client. buildRequest adds a User-Agent header
 * carrying the app version and puts the parameters in a form body for POST or in the query string
 * for GET. The enqueued callback clears the stored call and drops results once cancel has been
 * called.
 */
package com.solnenix.awfi.base.Classes;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.util.Log;

import app.facade.Analytics;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HttpClient {
   public static final HttpClient INSTANCE = new HttpClient();
   /**
    * ClientFactory creates the client on the first getLazyClient call, so every request after that
    * shares the same client and its settings.
    */
   private static final kotlin.Lazy clientLazy = kotlin.LazyKt.lazy(HttpClient.ClientFactory.INSTANCE);

   private HttpClient() {
   }

   /**
    * With POST and null params no body is attached, so the built request keeps the builder's
    * default GET method. A null method leaves the URL unset, and build then throws.
    */
   private final Request buildRequest(String url, HttpClient.HttpMethod method, Map<String, String> params) {
      Request.Builder builder = new Request.Builder().addHeader("User-Agent", "Android/AWFI " + Analytics.INSTANCE.getAppVersion());
      if (method == HttpClient.HttpMethod.POST) {
         builder.url(url);
         if (params != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
               formBuilder.add(entry.getKey(), entry.getValue());
            }

            builder.post(formBuilder.build());
         }
      } else if (method == HttpClient.HttpMethod.GET) {
         if (params == null) {
            builder.url(url);
         } else {
            // Parameters of a GET request go into the query string.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            // HttpUrl.get throws on a URL it cannot parse. Keys and values are percent-encoded and
            // appended after any query already in the URL.
            for (Map.Entry<String, String> entry : params.entrySet()) {
               urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            builder.url(urlBuilder.build());
         }
      }

      return builder.build();
   }

   private final OkHttpClient getLazyClient() {
      return (OkHttpClient)clientLazy.getValue();
   }

   public abstract static class ResponseCallback {
      public abstract void onError(Exception exception);

      public abstract void onSuccess(String response);
   }

   // Builds the shared client on first use.
   static final class ClientFactory extends kotlin.jvm.internal.Lambda<OkHttpClient> implements kotlin.jvm.functions.Function0<OkHttpClient> {
      public static final HttpClient.ClientFactory INSTANCE = new HttpClient.ClientFactory();

      ClientFactory() {
         super(0);
      }

      @Override
      public final OkHttpClient invoke() {
         TimeUnit unit = TimeUnit.SECONDS;
         // Because redirects are off, a 3xx reply reaches onResponse as an unsuccessful response
         // and is reported through onError. There is no HTTP cache, and no cookies are stored or
         // sent.
         return new OkHttpClient.Builder().connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit).cache(null).followRedirects(false).cookieJar(CookieJar.NO_COOKIES).build();
      }
   }

   public static enum HttpMethod {
      GET,
      POST;
   }

   public static final class HttpRequest {
      /**
       * Non-null only from enqueue until a callback runs or cancel clears it.
       */
      private Call call;
      private boolean cancelled;
      private boolean loaded;
      private final HttpClient.HttpMethod method;
      private final Map<String, String> params;
      private final String url;

      public HttpRequest(String url, HttpClient.HttpMethod method, Map<String, String> params) {
         this.url = url;
         this.method = method;
         this.params = params;
      }

      /**
       * If cancel runs before load, there is no call to cancel, but load still enqueues one later;
       * the set flag then makes both callbacks return without notifying. OkHttp reports a
       * cancelled in-flight call through onFailure, and the flag silences that too.
       */
      public final void cancel() {
         if (!this.cancelled) {
            this.cancelled = true;
            Call currentCall = this.call;
            if (currentCall != null) {
               currentCall.cancel();
            }

            this.call = null;
         }
      }

      /**
       * Only the first call sends anything; later calls just log and return the same instance. The
       * callback methods run on an OkHttp worker thread, not on the caller's thread.
       */
      public final HttpClient.HttpRequest load(final HttpClient.ResponseCallback callback) {
         if (this.loaded) {
            Log.v("HttpRequest", "HttpRequest.load already called!");
            return this;
         } else {
            this.loaded = true;
            Call newCall = HttpClient.INSTANCE.getLazyClient().newCall(
               HttpClient.INSTANCE.buildRequest(this.url, this.method, this.params)
            );
            this.call = newCall;
            if (newCall != null) {
               newCall.enqueue(new Callback() {
                  @Override
                  public void onFailure(Call call, IOException e) {
                     HttpRequest.this.call = null;
                     if (HttpRequest.this.cancelled) {
                        return;
                     }

                     if (callback != null) {
                        callback.onError(e);
                     }
                  }

                  @Override
                  public void onResponse(Call call, Response response) throws IOException {
                     HttpRequest.this.call = null;
                     String body = null;
                     if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                           // string() reads the whole body into memory and closes it.
                           body = responseBody.string();
                        }

                        // The body is read before the cancel check so the response is consumed and
                        // closed even when the result is dropped.
                        if (HttpRequest.this.cancelled) {
                           return;
                        }

                        if (callback != null) {
                           // A missing body becomes "", so onSuccess never receives null.
                           callback.onSuccess(body == null ? "" : body);
                        }
                     } else {
                        // Closing releases the connection, since this body is never read.
                        response.close();
                        if (HttpRequest.this.cancelled) {
                           return;
                        }

                        if (callback != null) {
                           // Any code outside 200–299 ends here, for example 404, or 302 because
                           // redirects are not followed.
                           callback.onError(new Exception("Failed to get positive response."));
                        }
                     }
                  }
               });
            }

            return this;
         }
      }
   }
}
