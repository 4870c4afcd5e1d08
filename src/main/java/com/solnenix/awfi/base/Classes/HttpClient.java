package com.solnenix.awfi.base.Classes;

import I4.A_2;
import I4.C_2;
import I4.D_2;
import I4.n_2;
import I4.s_2;
import I4.v_2;
import I4.y_2;

import android.util.Log;

import app.analytics.Analytics;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide HTTP helper; all requests share one lazily built client, so timeouts and settings
 * apply to every call.
 */
public final class HttpClient {
   public static final HttpClient INSTANCE = new HttpClient();
   private static final Y3.f_2 clientLazy = Y3.g_2.a(HttpClient.ClientFactory.INSTANCE);

   private HttpClient() {
   }

   /**
    * Only GET and POST get a URL; any other method reaches build with no URL set.
    */
   private final A_2 buildRequest(String url, HttpClient.HttpMethod method, Map<String, String> params) {
      A_2.a_2 builder = new A_2.a_2().a("User-Agent", "Android/AWFI " + Analytics.INSTANCE.getUserAgentVersion());
      // A POST with null params sends no body.
      if (method == HttpClient.HttpMethod.POST) {
         builder.i(url);
         if (params != null) {
            s_2.a_2 formBuilder = new s_2.a_2();
            for (Map.Entry<String, String> entry : params.entrySet()) {
               formBuilder.a(entry.getKey(), entry.getValue());
            }

            builder.f(formBuilder.b());
         }
      } else if (method == HttpClient.HttpMethod.GET) {
         if (params == null) {
            builder.i(url);
         } else {
            // Parameters of a GET request go into the query string.
            v_2.a_2 urlBuilder = v_2.k.d(url).j();
            for (Map.Entry<String, String> entry : params.entrySet()) {
               urlBuilder.a(entry.getKey(), entry.getValue());
            }

            builder.h(urlBuilder.b());
         }
      }

      return builder.b();
   }

   private final y_2 getLazyClient() {
      return (y_2)clientLazy.getValue();
   }

   /**
    * Callbacks run on whatever thread the client delivers results on, not necessarily the main
    * thread.
    */
   public abstract static class ResponseCallback {
      public abstract void onError(Exception exception);

      public abstract void onSuccess(String response);
   }

   // Builds the shared client on first use.
   static final class ClientFactory extends m4.m_2 implements l4.a_2 {
      public static final HttpClient.ClientFactory INSTANCE = new HttpClient.ClientFactory();

      ClientFactory() {
         super(0);
      }

      @Override
      public final y_2 d() {
         TimeUnit unit = TimeUnit.SECONDS;
         // Connect, read and write timeouts are 60 seconds each.
         return new y_2.a_2().c(60L, unit).J(60L, unit).K(60L, unit).b(null).e(false).d(n_2.b).a();
      }
   }

   public static enum HttpMethod {
      GET,
      POST;
   }

   /**
    * Single-use request: load runs at most once, and cancel suppresses any later callback.
    */
   public static final class HttpRequest {
      private I4.e_2 call;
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
       * Idempotent; after the first call, repeated cancels do nothing.
       */
      public final void cancel() {
         if (!this.cancelled) {
            this.cancelled = true;
            I4.e_2 currentCall = this.call;
            if (currentCall != null) {
               currentCall.cancel();
            }

            // Dropping the call lets the completion handlers' cancelled check stay the only gate
            // on callbacks.
            this.call = null;
         }
      }

      public final HttpClient.HttpRequest load(final HttpClient.ResponseCallback callback) {
         // A second load only logs and returns; it neither restarts the request nor registers the
         // new callback.
         if (this.loaded) {
            Log.v("HttpRequest", "HttpRequest.load already called!");
            return this;
         } else {
            this.loaded = true;
            I4.e_2 newCall = HttpClient.INSTANCE.getLazyClient().z(
               HttpClient.INSTANCE.buildRequest(this.url, this.method, this.params)
            );
            this.call = newCall;
            if (newCall != null) {
               newCall.r(new I4.f_2() {
                  @Override
                  public void b(I4.e_2 call, IOException e) {
                     HttpRequest.this.call = null;
                     if (HttpRequest.this.cancelled) {
                        return;
                     }

                     if (callback != null) {
                        callback.onError(e);
                     }
                  }

                  @Override
                  public void a(I4.e_2 call, C_2 response) {
                     HttpRequest.this.call = null;
                     String body = null;
                     // Only a successful status reaches onSuccess; other statuses become onError
                     // with a generic message.
                     if (response.D()) {
                        D_2 responseBody = response.b();
                        if (responseBody != null) {
                           // The body is read before the cancelled check, so a cancelled request
                           // still consumes its response.
                           body = responseBody.l();
                        }

                        if (HttpRequest.this.cancelled) {
                           return;
                        }

                        if (callback != null) {
                           // A missing body is reported as an empty string, never null.
                           callback.onSuccess(body == null ? "" : body);
                        }
                     } else {
                        if (HttpRequest.this.cancelled) {
                           return;
                        }

                        if (callback != null) {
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
