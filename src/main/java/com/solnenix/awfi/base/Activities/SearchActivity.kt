package com.solnenix.awfi.base.Activities

import app.core.AppComponents
import app.core.LayoutRes
import app.core.StringIds
import app.core.ViewIds

import app.flight.api.FlightInfo

import app.ui.util.TaskCallback

import com.solnenix.awfi.base.Classes.SettingsStore

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Flight search over the board store's arrivals and departures, by flight number or city. The
 * optional extras searchFlightNo and searchCity fill the query; a tap opens the flight.
 */
class SearchActivity : AppCompatActivity() {
    private lateinit var searchInput: EditText
    private lateinit var adapter: ResultAdapter

    // The store notifies on its own threads, so the list is filtered again on the UI thread.
    private val dataListener = object : TaskCallback() {
        override fun execute() {
            runOnUiThread { filter() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activitySearch)
        setTitle(StringIds.flightSearchLabel)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = ResultAdapter()
        // The empty view appears whenever the adapter has no rows, including while the board is
        // still loading.
        val results = findViewById<ListView>(ViewIds.searchResults)!!
        results.emptyView = findViewById(ViewIds.searchEmpty)
        results.adapter = adapter
        results.setOnItemClickListener { _, _, position, _ -> openFlight(adapter.getItem(position)) }

        searchInput = findViewById<EditText>(ViewIds.searchInput)!!
        // searchFlightNo wins when both extras are present. The cursor is placed after the
        // prefilled text.
        val query = intent.getStringExtra("searchFlightNo") ?: intent.getStringExtra("searchCity") ?: ""
        searchInput.setText(query)
        searchInput.setSelection(query.length)
        // The watcher is added after setText, so prefilling doesn't filter. The explicit filter
        // call below covers it.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filter()
            }
        })

        // The listener is registered before loadDefault, so the end of that load is heard. It is
        // removed in onDestroy.
        getFlightStore().addListener(dataListener)
        // The launcher shortcut (FlightApp.createShortcuts) opens this screen without the splash,
        // and FlightApp.onCreate loads no board, so an empty store is loaded here.
        if (!getFlightStore().hasFlights()) {
            getFlightStore().loadDefault()
        }
        // This shows what the store holds now. The listener filters again once loading finishes.
        filter()
    }

    override fun onDestroy() {
        getFlightStore().removeListener(dataListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getFlightStore(): SettingsStore {
        return AppComponents.companion.instance.settings
    }

    /**
     * Lists arrivals, then departures, whose flight number (spaces ignored) or city contains the
     * query, ignoring case. An empty query lists every flight.
     */
    private fun filter() {
        val query = searchInput.text.toString().trim()
        // Spaces are dropped only for the number: "LH 123" matches "LH123" and "lh12". City
        // matching keeps its spaces.
        val compactQuery = query.replace(" ", "")
        val matches = ArrayList<FlightInfo>()
        // The loop runs over copies taken here, so later changes to the store's lists don't
        // disturb it.
        for (flight in ArrayList(getFlightStore().arrivals) + ArrayList(getFlightStore().departures)) {
            if (flight.flightNumber.replace(" ", "").contains(compactQuery, true) ||
                flight.city.contains(query, true)
            ) {
                matches.add(flight)
            }
        }
        adapter.clear()
        adapter.addAll(matches)
    }

    private fun openFlight(flight: FlightInfo?) {
        if (flight == null) {
            return
        }
        val intent = Intent(this, FlightActivity::class.java)
        // setPackage keeps the intent inside this app.
        intent.setPackage(packageName)
        intent.putExtra("flightId", flight.id)
        intent.putExtra("dataSourceBoard", true)
        startActivity(intent)
    }

    /**
     * Two-line rows: flight number and city, then arrival or departure, time, status and its time.
     */
    private inner class ResultAdapter :
        ArrayAdapter<FlightInfo>(this@SearchActivity, android.R.layout.simple_list_item_2, android.R.id.text1) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The base row sets text1 from toString(). Both lines are then overwritten below.
            val row = super.getView(position, convertView, parent)
            val item = getItem(position) ?: return row
            val direction = getString(if (item.isArrival) StringIds.searchArrival else StringIds.searchDeparture)
            row.findViewById<TextView>(android.R.id.text1)!!.text = "${item.flightNumber}  ${item.city}"
            row.findViewById<TextView>(android.R.id.text2)!!.text =
                "$direction  ${item.departureTimeText}  ${item.status} ${if (item.arrivalTimestamp != 0L) item.arrivalTimeText else ""}".trim()
            return row
        }
    }
}
