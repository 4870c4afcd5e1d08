/*
 * Parses a weather JSON object into current conditions and an optional daily forecast, holding
 * every temperature as display text with one decimal in Celsius plus a Fahrenheit conversion.
 * Companion.parse returns null unless the object has "currText" and "currImg", the text and any
 * given current temperature are readable, and the timestamp is non-zero; fields it leaves unread
 * keep their empty-string defaults. Forecast entries are added in array order when they carry
 * date, img and text, with each temperature pair filled only when its Celsius value is numeric.
 */
package app.flight.api;

import app.ui.util.JsonValues;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeatherData {
   public static final Companion Companion;
   /**
    * ForecastDay entries in JSON array order; stays empty when the object has no usable forecast.
    */
   private ArrayList forecast;
   private String image;
   private String source;
   private String tempC;
   private String tempF;
   private String text;
   /**
    * 0 means no timestamp was read, and parse rejects such an object.
    */
   private long timestamp;

   static {
      Companion = new Companion();
   }

   public WeatherData() {
      this.text = "";
      this.tempC = "";
      this.tempF = "";
      this.image = "";
      this.source = "";
      this.forecast = new ArrayList();
   }

   public final ArrayList getForecast() {
      return this.forecast;
   }

   public final String getImage() {
      return this.image;
   }

   public final String getSource() {
      return this.source;
   }

   public final String getTempC() {
      return this.tempC;
   }

   public final String getTempF() {
      return this.tempF;
   }

   public final String getText() {
      return this.text;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final void setImage(String image) {
      this.image = image;
   }

   public final void setSource(String source) {
      this.source = source;
   }

   public final void setTempC(String tempC) {
      this.tempC = tempC;
   }

   public final void setTempF(String tempF) {
      this.tempF = tempF;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Formats with one decimal, at least one integer digit and no thousands grouping, for
       * example 21.46 becomes "21.5" and 0.3 becomes "0.3".
       */
      private final String formatOneDecimal(double value) {
         // A DecimalFormat built from a pattern uses the default locale's symbols, so the
         // separator may be a comma, as in "21,5", and it rounds half-even, so 0.25 gives "0.2".
         return (new DecimalFormat("##0.0")).format(value);
      }

      private final double toFahrenheit(double celsius) {
         // For example 20 gives 68.0 and -40 gives -40.0; the result is only passed on to
         // formatOneDecimal.
         return celsius * 1.8D + (double)32;
      }

      public final WeatherData parse(JSONObject json) {
         if (json == null) {
            return null;
         } else if (!json.has("currText") || !json.has("currImg")) {
            return null;
         } else {
            WeatherData weather = new WeatherData();
            if (json.has("currText")) {
               // The "-" default means a text that cannot be read ends up rejected by the check
               // below.
               weather.setText(JsonValues.INSTANCE.getString(json, "currText", "-"));
            }

            double temp;
            if (json.has("currTempC")) {
               // Both strings are set to "-" first so a present but non-numeric currTempC, which
               // optDouble turns into NaN, rejects the object; an absent currTempC leaves them ""
               // and parsing continues.
               weather.setTempC("-");
               weather.setTempF("-");
               temp = json.optDouble("currTempC");
               if (!Double.isNaN(temp)) {
                  Companion companion = WeatherData.Companion;
                  weather.setTempC(WeatherData.Companion.formatOneDecimal(temp));
                  // For example 21.46 gives tempC "21.5" and, from 70.628, tempF "70.6".
                  weather.setTempF(companion.formatOneDecimal(companion.toFahrenheit(temp)));
               }
            }

            // "-" marks a current value the server could not provide
            if ("-".equals(weather.getText()) || "-".equals(weather.getTempC()) || "-".equals(weather.getTempF())) {
               return null;
            } else {
               if (json.has("currImg")) {
                  weather.setImage(JsonValues.INSTANCE.getString(json, "currImg", ""));
               }

               if (json.has("source")) {
                  weather.setSource(JsonValues.INSTANCE.getString(json, "source", ""));
               }

               if (json.has("timestamp")) {
                  weather.setTimestamp(JsonValues.INSTANCE.getLong(json, "timestamp", 0L));
               }

               // Checked after text and temperature: an absent timestamp or one that reads as 0
               // discards the object even when everything else is valid.
               if (weather.getTimestamp() == 0L) {
                  return null;
               } else {
                  if (json.has("forecast")) {
                     // optJSONArray yields null when forecast is not an array, leaving the
                     // forecast list empty.
                     JSONArray forecastJson = json.optJSONArray("forecast");
                     if (forecastJson != null) {
                        int count = forecastJson.length();

                        for(int index = 0; index < count; ++index) {
                           JSONObject dayJson = forecastJson.optJSONObject(index);
                           if (dayJson != null) {
                              // A day lacking any of date, img or text is skipped while the others
                              // are kept in order; temperatures are optional.
                              if (dayJson.has("date") && dayJson.has("img") && dayJson.has("text")) {
                                 WeatherData.ForecastDay day = new WeatherData.ForecastDay();
                                 JsonValues jsonUtils = JsonValues.INSTANCE;
                                 day.setDate(jsonUtils.getString(dayJson, "date", ""));
                                 // A missing or non-numeric minTempC gives NaN, so both min
                                 // strings stay "" rather than "-"; a value of 12 gives "12.0" and
                                 // "53.6".
                                 temp = dayJson.optDouble("minTempC");
                                 if (!Double.isNaN(temp)) {
                                    Companion companion = WeatherData.Companion;
                                    day.setMinTempC(WeatherData.Companion.formatOneDecimal(temp));
                                    day.setMinTempF(companion.formatOneDecimal(companion.toFahrenheit(temp)));
                                 }

                                 // maxTempC is handled independently of the minimum, so a day can
                                 // carry a max without a min.
                                 temp = dayJson.optDouble("maxTempC");
                                 if (!Double.isNaN(temp)) {
                                    Companion companion = WeatherData.Companion;
                                    day.setMaxTempC(WeatherData.Companion.formatOneDecimal(temp));
                                    day.setMaxTempF(companion.formatOneDecimal(companion.toFahrenheit(temp)));
                                 }

                                 day.setImage(jsonUtils.getString(dayJson, "img", ""));
                                 day.setText(jsonUtils.getString(dayJson, "text", ""));
                                 weather.getForecast().add(day);
                              }
                           }
                        }
                     }
                  }

                  return weather;
               }
            }
         }
      }
   }

   /**
    * Every field starts as "", which is what the getters return for a temperature the server did
    * not send.
    */
   public static final class ForecastDay {
      private String date;
      private String image;
      private String maxTempC;
      private String maxTempF;
      private String minTempC;
      private String minTempF;
      private String text;

      public ForecastDay() {
         this.date = "";
         this.minTempC = "";
         this.minTempF = "";
         this.maxTempC = "";
         this.maxTempF = "";
         this.text = "";
         this.image = "";
      }

      public final String getDate() {
         return this.date;
      }

      public final String getMaxTempC() {
         return this.maxTempC;
      }

      public final String getMaxTempF() {
         return this.maxTempF;
      }

      public final String getImage() {
         return this.image;
      }

      public final String getMinTempC() {
         return this.minTempC;
      }

      public final String getMinTempF() {
         return this.minTempF;
      }

      public final String getText() {
         return this.text;
      }

      public final void setDate(String date) {
         this.date = date;
      }

      public final void setMaxTempC(String maxTempC) {
         this.maxTempC = maxTempC;
      }

      public final void setMaxTempF(String maxTempF) {
         this.maxTempF = maxTempF;
      }

      public final void setImage(String image) {
         this.image = image;
      }

      public final void setMinTempC(String minTempC) {
         this.minTempC = minTempC;
      }

      public final void setMinTempF(String minTempF) {
         this.minTempF = minTempF;
      }

      public final void setText(String text) {
         this.text = text;
      }
   }
}
