/*
 * Shows a swipeable pager of flight photos with a position indicator. It reads the city title,
 * start index and image URL array from the extras FlightActivity.openPhotoViewer puts there, and
 * closes when any of them is missing or the index is out of range. For more than one image, the
 * indicator bar's weight sum equals the image count and a spacer's weight follows the pager
 * position, moving the indicator as the user swipes. Inset listeners pad the indicator bar and set
 * the pager's top margin for the system bars.
 */
package com.solnenix.awfi.base.Activities

import androidx.core.view.WindowInsetsCompat

import androidx.core.graphics.Insets

import app.core.LayoutRes
import app.core.ViewIds

import app.ui.util.ImagePagerAdapter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

class FlightPhotoActivity : AppCompatActivity()
{
	companion object
	{
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes.activityFlightPhoto)

		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		val intent = getIntent()
		if (intent == null)
		{
			this.finish()
			return
		}

		val bundle = intent.getExtras()
		if (bundle == null)
		{
			this.finish()
			return
		}

		// The city extra becomes the title, with "-" when it is absent.
		setTitle(bundle.getString("city", "-"))

		val index = bundle.getInt("index", 0)
		val images = bundle.getStringArray("images")
		// Finishes when the array is missing or empty, or the index is not a valid position in it,
		// so the pager never starts on a nonexistent page.
		if (images == null || images.isEmpty() || index < 0 || index >= images.size)
		{
			this.finish()
			return
		}

		val viewPager = findViewById<ViewPager>(ViewIds.photoPager)
		val viewWithWeights = findViewById<LinearLayout>(ViewIds.indicatorBar)
		val view = findViewById<View>(ViewIds.indicatorSpacer)

		val decorView = getWindow().getDecorView()
		decorView.setSystemUiVisibility(768)

		// Both listeners return the insets unchanged, so each view gets the full system bar
		// insets.
		viewWithWeights.setOnApplyWindowInsetsListener { v, windowInsets -> applyLayoutInsets(viewWithWeights, v, windowInsets) }
		viewPager.setOnApplyWindowInsetsListener { v, windowInsets -> applyPagerInsets(viewPager, v, windowInsets) }

		if (images.size > 1)
		{
			// Example: five images give a weight sum of 5. At position 2 scrolled 30% toward the
			// next page, the spacer weight is 2.3, taking 46% of the bar's width.
			val sumWeigth = images.size.toFloat()
			viewWithWeights.setWeightSum(sumWeigth)
			viewPager.addOnPageChangeListener(PageWeightListener(view))
		}

		viewPager.setAdapter(ImagePagerAdapter(this, images))
		viewPager.setCurrentItem(index, false)

		// Sets the spacer weight to the start index right away, so the indicator shows the opening
		// page without waiting for a scroll event.
		if (images.size > 1)
		{
			val layoutParames = view.getLayoutParams()
			(layoutParames as LinearLayout.LayoutParams).weight = index.toFloat()
			view.setLayoutParams(layoutParames)
		}
	}

	class PageWeightListener(view: View) : ViewPager.OnPageChangeListener
	{
		private val weightView = view
		// i is the left page's position and v the fraction scrolled toward the next page, so the
		// spacer weight moves smoothly between whole page numbers.
		override fun onPageScrolled(i: Int, v: Float, offsetPixels: Int)
		{
			val layoutParams = weightView.getLayoutParams()
			(layoutParams as LinearLayout.LayoutParams).weight = i.toFloat() + v
			weightView.setLayoutParams(layoutParams)
		}

		override fun onPageSelected(position: Int)
		{
		}

		override fun onPageScrollStateChanged(state: Int)
		{
		}
	}

	private fun applyLayoutInsets(
		viewWithWeights: LinearLayout,
		view: View,
		windowInsets: WindowInsets
	): WindowInsets
	{
		// Keeps the bar's top padding and applies the left, right and bottom system window insets,
		// keeping the indicator clear of the navigation bar.
		viewWithWeights.setPadding(
			windowInsets.getSystemWindowInsetLeft(),
			viewWithWeights.getPaddingTop(),
			windowInsets.getSystemWindowInsetRight(),
			windowInsets.getSystemWindowInsetBottom()
		)
		return windowInsets
	}

	private fun applyPagerInsets(
		viewPager: ViewPager,
		view: View,
		windowInsets: WindowInsets
	): WindowInsets
	{
		// Sets the pager's top margin to the system bars' top inset so photos start below the
		// status bar.
		val wui: WindowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets)
		val f: Insets = wui.getInsets(WindowInsetsCompat.Type.systemBars())
		val params = viewPager.getLayoutParams()
		(params as RelativeLayout.LayoutParams).topMargin = f.top
		return windowInsets
	}

	override fun onOptionsItemSelected(menu: MenuItem): Boolean
	{
		if (menu.getItemId() == android.R.id.home)
		{
			// Closes through finishAfterTransition instead of finish.
			this.finishAfterTransition()
			return true
		}
		return super.onOptionsItemSelected(menu)
	}
}
