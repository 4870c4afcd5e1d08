package com.solnenix.awfi.base.Activities

import app.core.StringIds
import app.core.ViewIds
import app.facade.ErrorLoggerFacade
import app.flight.api.FlightDataApi.Callbacks.FlightMapCallback
import app.flight.api.FlightInfo

import target.ImageTarget

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import java.io.IOException

class FlightActivity
{
	// The view must be an ImageView; a null or other view fails here, at construction.
	internal inner class FlightImageTarget(view: View?) : ImageTarget(view as ImageView)
	{
		public override fun setResource(drawable: Drawable?)
		{
			showDrawable(drawable)
		}

		protected fun showDrawable(drawable: Drawable?)
		{
			// Any failure finding or setting the image is swallowed, so the image just stays as it
			// was.
			try
			{
				findViewById<ImageView>(ViewIds.flightImage).setImageDrawable(drawable)
			}
			catch (e: Exception)
			{
				// ignore
			}
		}
	}

	internal class LayoutImageTarget(linearLayout: LinearLayout, view: View?) : ImageTarget(view as ImageView)
	{
		private val layout = linearLayout
		public override fun setResource(drawable: Drawable?)
		{
			showDrawable(drawable)
		}

		protected fun showDrawable(drawable: Drawable?)
		{
			try
			{
				// Looks up the image inside the given layout rather than the activity, so only
				// that layout's item image changes.
				layout.findViewById<ImageView>(ViewIds.itemImage).setImageDrawable(drawable)
			}
			catch (e: Exception)
			{
				// ignore
			}
		}
	}

	internal class FlightLoadCallback(flightActivity: FlightActivity, flightId: String, retry: Boolean) :
		FlightMapCallback()
	{
		private val activity: FlightActivity = flightActivity
		private val flightId: String = flightId
		private val retry: Boolean = retry

		override fun onStatusError(status: Int, message: String)
		{
			// Results arriving once the activity is finishing are dropped without touching its
			// state or UI.
			if (activity.isFinishing)
			{
				return
			}
			try
			{
				activity.setFlightSearchTask(null)
				activity.runOnUiThread {
					when
					{
						// A status above 1 always shows the generic status text and ignores the
						// message; otherwise a non-empty message wins over the default load error.
						status > 1 ->
						{
							val s = activity.getString(StringIds.statusError)
							activity.showErrorWithRetry(s) {
								retryLoad(activity, flightId, retry)
							}
						}
						message.isNotEmpty() ->
						{
							activity.showErrorWithRetry(message) {
								retryLoadWithMessage(activity, flightId, retry)
							}
						}
						else ->
						{
							val s = activity.getString(StringIds.loadError)
							activity.showErrorWithRetry(s) {
								retryLoadWithDefault(activity, flightId, retry)
							}
						}
					}
				}
			}
			catch (e: Exception)
			{
				ErrorLoggerFacade.logException(e)
			}
		}

		override fun onFailure(ex: Exception?)
		{
			if (activity.isFinishing)
			{
				return
			}
			try
			{
				activity.setFlightSearchTask(null)
				activity.runOnUiThread {
					showLoadError(ex, activity, flightId, retry)
				}
			}
			catch (e: Exception)
			{
				ErrorLoggerFacade.logException(e)
			}
		}

		override fun onSuccess(dataItems: Map<*, *>)
		{
			if (activity.isFinishing)
			{
				return
			}

			// A missing or null entry shows an error with no retry action, skips the cache and
			// leaves the search task set.
			val flightInfo: FlightInfo? = dataItems[flightId] as FlightInfo?
			if (flightInfo == null)
			{
				activity.runOnUiThread {
					showNoDataMessage(activity)
				}
				return
			}
			// Cached before the UI update and outside the try, so the cache is filled even if
			// later steps throw.
			getFlightCache().put(flightId, flightInfo)
			try
			{
				activity.setFlightSearchTask(null)
				// A retry resets details and the link before binding, so stale values are not
				// shown with the new data.
				if (retry)
				{
					activity.setDetails(null)
					activity.setFlightradarUrl("")
				}
				activity.setReloaded(true)
				activity.runOnUiThread {
					showFlightData(activity, flightInfo)
				}
			}
			catch (e: Exception)
			{
				ErrorLoggerFacade.logException(e)
			}
		}

		private fun showLoadError(ex: Exception?, activity: FlightActivity, flightId: String, retry: Boolean)
		{
			// Only an IOException counts as a network error; any other exception, or null, shows
			// the load error. Both retry with the same id and flag.
			if (ex is IOException)
			{
				val s = activity.getString(StringIds.networkError)
				activity.showErrorWithRetry(s) {
					retryLoad(activity, flightId, retry)
				}
			}
			else
			{
				val s = activity.getString(StringIds.loadError)
				activity.showErrorWithRetry(s) {
					retryLoadFallback(activity, flightId, retry)
				}
			}
		}

		private fun retryLoad(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlightFrom(flightId, retry)
		}

		private fun retryLoadFallback(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlightFrom(flightId, retry)
		}

		private fun retryLoadWithMessage(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlightFrom(flightId, retry)
		}

		private fun retryLoadWithDefault(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlightFrom(flightId, retry)
		}

		private fun showNoDataMessage(activity: FlightActivity)
		{
			val s = activity.getString(StringIds.loadError)
			activity.showErrorWithRetry(s, null)
		}

		private fun showFlightData(activity: FlightActivity, flightInfo: FlightInfo)
		{
			activity.bindFlight(flightInfo)
		}
	}
}
