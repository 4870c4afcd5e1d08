/*
 * Registers a device's push token with the server, either for a list of flight ids or for
 * messaging on or off, as POST requests to ApiConfig's base URL. Both methods send the same device
 * fields (cmd, action, device UUID, platform, token, app version, language, timestamp) plus their
 * own value, attach a response callback through load and return the request. Each response is
 * mapped onto the given listener: client errors, an empty body and unparseable JSON go to
 * onException, status 1 to onSuccess and any other status to onError with the server's "msg". A
 * null listener leaves the request running with its outcome discarded.
 */
package app.flight.api;

import app.core.FlightApp;
import app.core.StringIds;
import app.feature.PlatformInfo;
import app.ui.util.JsonValues;

import com.solnenix.awfi.base.Classes.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SubscriptionApi {
   public static final Companion Companion;

   static {
      Companion = new Companion();
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Sends the flight id list as one JSON array string in "fids"; an empty list still sends
       * "[]". Starts the request with its callback attached and returns it, so the caller can
       * cancel it.
       */
      public final HttpClient.HttpRequest setFlightSubscription(String deviceId, String pushToken, int appVersion, ArrayList<String> flightIds, long timestamp, final FlightSubscriptionListener listener) {
         // Each id goes through JSONArray so it is quoted and escaped; for ids A1 and B2 the
         // parameter becomes ["A1","B2"].
         JSONArray ids = new JSONArray();
         for (String flightId : flightIds) {
            ids.put(flightId);
         }

         Map<String, String> params = new HashMap<>();
         params.put("cmd", "UserDevice");
         params.put("action", "setFlightSubscription");
         params.put("deviceUUID", deviceId);
         params.put("plattform", PlatformInfo.instance.getPlatform());
         params.put("pushToken", pushToken);
         // The parameter map holds only strings, so the version and timestamp are sent as decimal
         // text, e.g. 412 becomes "412".
         params.put("appVersion", "" + appVersion);
         // The language is read from the app's string resources on every call rather than cached.
         String language = FlightApp.companion.getInstance().getString(StringIds.app_language);
         params.put("lang", language);
         params.put("fids", ids.toString());
         params.put("ts", "" + timestamp);
         return new HttpClient.HttpRequest(ApiConfig.Companion.getBaseUrl(), HttpClient.HttpMethod.POST, params).load(new HttpClient.ResponseCallback() {
            @Override
            public void onError(Exception exception) {
               // Without a listener, client errors are simply dropped.
               if (listener != null) {
                  listener.onException(exception);
               }
            }

            @Override
            public void onSuccess(String result) {
               if (listener != null) {
                  try {
                     // An empty body counts as a failed request.
                     if (result.length() == 0) {
                        listener.onException(new Exception("Empty response"));
                        return;
                     }

                     JSONObject json = new JSONObject(result);
                     // status 1 means the server accepted the change
                     int status = JsonValues.INSTANCE.getInt(json, "status", 0);
                     if (status == 1) {
                        listener.onSuccess();
                     } else {
                        Object message = json.opt("msg");
                        // A non-string or missing "msg" gives an empty message.
                        listener.onError(status, message instanceof String ? (String) message : "");
                     }
                  } catch (Exception e) {
                     // responses that cannot be parsed count as failed requests
                     listener.onException(e);
                  }
               }
            }
         });
      }

      /**
       * Same request shape and response handling as setFlightSubscription, but with action
       * setMessagingSubscription and the on or off switch in "val" instead of a flight id list.
       */
      public final HttpClient.HttpRequest setMessagingSubscription(String deviceId, String pushToken, int appVersion, boolean enabled, long timestamp, final MessagingSubscriptionListener listener) {
         Map<String, String> params = new HashMap<>();
         params.put("cmd", "UserDevice");
         params.put("action", "setMessagingSubscription");
         params.put("deviceUUID", deviceId);
         params.put("plattform", PlatformInfo.instance.getPlatform());
         params.put("pushToken", pushToken);
         params.put("appVersion", "" + appVersion);
         params.put("val", enabled ? "1" : "0");
         String language = FlightApp.companion.getInstance().getString(StringIds.app_language);
         params.put("lang", language);
         params.put("ts", "" + timestamp);
         return new HttpClient.HttpRequest(ApiConfig.Companion.getBaseUrl(), HttpClient.HttpMethod.POST, params).load(new HttpClient.ResponseCallback() {
            @Override
            public void onError(Exception exception) {
               if (listener != null) {
                  listener.onException(exception);
               }
            }

            @Override
            public void onSuccess(String result) {
               if (listener != null) {
                  try {
                     // An empty body is reported through onException, just as for flight
                     // subscriptions.
                     if (result.length() == 0) {
                        listener.onException(new Exception("Empty response"));
                        return;
                     }

                     JSONObject json = new JSONObject(result);
                     // status 1 means the server accepted the change
                     int status = JsonValues.INSTANCE.getInt(json, "status", 0);
                     if (status == 1) {
                        listener.onSuccess();
                     } else {
                        Object message = json.opt("msg");
                        listener.onError(status, message instanceof String ? (String) message : "");
                     }
                  } catch (Exception e) {
                     // responses that cannot be parsed count as failed requests
                     listener.onException(e);
                  }
               }
            }
         });
      }

      /**
       * Exactly one of these methods is called per request, unless it is cancelled.
       */
      public abstract static class FlightSubscriptionListener {
         /**
          * Receives the server's status whenever it is not 1, including 0 when the response
          * carried none, together with the "msg" text or an empty string.
          */
         public abstract void onError(int status, String message);

         /**
          * Receives client errors, the "Empty response" exception built for an empty body, and
          * JSON parse failures of the body.
          */
         public abstract void onException(Exception exception);

         public abstract void onSuccess();
      }

      /**
       * Called the same way as FlightSubscriptionListener, but for setMessagingSubscription
       * responses.
       */
      public abstract static class MessagingSubscriptionListener {
         public abstract void onError(int status, String message);

         public abstract void onException(Exception exception);

         public abstract void onSuccess();
      }
   }
}
