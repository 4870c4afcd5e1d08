/*
 * Keeps an app log as text in the "LogSetting" preferences under the key "log". Every operation
 * first checks isEnabled, which returns false, so getLog returns "", and clearLog and appendLog do
 * nothing. When enabled, appendLog stamps a line with the time, object name and event, saves
 * getLog's result plus that line, and echoes the line to logcat. getLog caps long logs while
 * reading them.
 */
package com.solnenix.awfi.base.Classes;

import android.content.SharedPreferences;
import android.util.Log;

import app.core.FlightApp;

import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

public abstract class Logger {
   /**
    * Filled lazily by getPreferences unless a caller sets it first through setPrefs.
    */
   private static SharedPreferences prefs;
   public static final Logger.LoggerCompanion Companion = new Logger.LoggerCompanion();

   public static final SharedPreferences getPrefs() {
      return prefs;
   }

   public static final void setPrefs(SharedPreferences preferences) {
      prefs = preferences;
   }

   public static final class LoggerCompanion {
      private LoggerCompanion() {
      }

      // Persistent logging is switched off.
      public final boolean isEnabled() {
         return false;
      }

      /**
       * Mode 0 is Context.MODE_PRIVATE. The first call needs the FlightApp instance to exist.
       */
      private final synchronized SharedPreferences getPreferences() {
         if (getPrefs() == null) {
            setPrefs(FlightApp.companion.getInstance().getSharedPreferences("LogSetting", 0));
         }

         SharedPreferences preferences = getPrefs();
         Objects.requireNonNull(preferences);
         return preferences;
      }

      public final synchronized String getLog() {
         if (!this.isEnabled()) {
            return "";
         }

         String log = this.getPreferences().getString("log", "");
         Objects.requireNonNull(log);
         // Split into lines and drop trailing empty ones.
         List lines = new Regex("\n").split(log, 0);
         // Holds the lines up to the last non-empty one. For example, "a\nb\n\n" splits into
         // ["a","b","",""] and trims to ["a","b"].
         List trimmed = null;
         if (!lines.isEmpty()) {
            ListIterator iterator = lines.listIterator(lines.size());
            while (iterator.hasPrevious()) {
               if (((String)iterator.previous()).length() != 0) {
                  // After previous(), nextIndex equals the index of the element just returned, so
                  // +1 keeps that line.
                  trimmed = CollectionsKt.take(lines, iterator.nextIndex() + 1);
                  break;
               }
            }
         }

         // An empty or all-blank log counts as zero lines.
         if (trimmed == null) {
            trimmed = CollectionsKt.emptyList();
         }

         // Trailing blank lines are not counted. A log of up to 1000 lines is returned exactly as
         // stored.
         if (trimmed.toArray(new String[0]).length > 1000) {
            List allLines = new Regex("\n").split(log, 0);
            List trimmedLines = null;
            if (!allLines.isEmpty()) {
               ListIterator iterator = allLines.listIterator(allLines.size());
               while (iterator.hasPrevious()) {
                  if (((String)iterator.previous()).length() != 0) {
                     trimmedLines = CollectionsKt.take(allLines, iterator.nextIndex() + 1);
                     break;
                  }
               }
            }

            if (trimmedLines == null) {
               trimmedLines = CollectionsKt.emptyList();
            }

            // Once the log is too long, keep only its last 50 lines.
            String[] lastLines = (String[])trimmedLines.toArray(new String[0]);
            // For 1200 lines, start is 1150, which keeps indexes 1150–1199. Each kept line is
            // prefixed with "\n", so the result begins with a newline.
            int start = lastLines.length - 50;
            if (start > 0) {
               log = "";
               for (int i = start; i < lastLines.length; ++i) {
                  log = log + "\n" + lastLines[i];
               }
            }
         }

         // The stored text is not rewritten here; the cap is only saved when appendLog stores this
         // result.
         return log;
      }

      public final synchronized void clearLog() {
         if (!this.isEnabled()) {
            return;
         }

         SharedPreferences.Editor editor = this.getPreferences().edit();
         editor.putString("log", "");
         editor.apply();
      }

      public final void appendLog(String objectName, String event) {
         if (!this.isEnabled()) {
            return;
         }

         SharedPreferences.Editor editor = this.getPreferences().edit();
         String line = AppInfo.Companion.formatWithPattern(Calendar.getInstance().getTimeInMillis(), true, "HH:mm:ss") + ": " + objectName + " - " + event;
         // Once the log passes 1000 lines, this save shrinks it to the newest 50 lines plus the
         // new one.
         editor.putString("log", this.getLog() + "\n" + line);
         editor.apply();
         Log.v("LOGGER", line);
      }
   }
}
