/*
 * Shows past predictions in a list. Once the base class returns the root view, this class starts
 * an asynchronous request for history predictions. On success the callback hides the progress
 * views, stores the items and installs a fresh HistoryAdapter over them. On an error code or a
 * network failure it shows the empty state instead. The adapter needs a HistoryActivity host.
 */
package app.jaltevel.football.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.jaltevel.football.R
import app.jaltevel.football.activities.HistoryActivity
import app.jaltevel.football.data.adapter.HistoryAdapter
import app.jaltevel.football.data.model.ApiResponse
import app.jaltevel.football.data.model.Match
import app.jaltevel.football.monetize.fragments.AbstractFragment

import com.crashlytics.android.Crashlytics

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Loading starts before the view is returned. The result comes later through the callback,
        // so the list stays empty until then.
        loadMatches()
        return rootView
    }

    override fun setupAdapter() {
        // The first adapter starts with an empty list. The cast throws unless the host activity is
        // a HistoryActivity.
        recyclerViewAdapter = HistoryAdapter(ArrayList<Any>(), activity as HistoryActivity)
        recyclerView?.adapter = recyclerViewAdapter
    }

    override fun loadMatches() {
        // If krakenoidService is null, no request is made and the progress views stay visible.
        val call = krakenoidService?.getHistoryPredictions()
        call?.enqueue(object : Callback<ApiResponse<Match>> {
            override fun onResponse(call: Call<ApiResponse<Match>>, response: Response<ApiResponse<Match>>) {
                // Progress views hide on any HTTP reply, success or error, and on a failure.
                progressBar?.visibility = View.GONE
                progressBarText?.visibility = View.GONE
                if (response.isSuccessful) {
                    // A successful reply must have a body with non-null items, because both are
                    // unwrapped with !!.
                    setRecycleViewItems(response.body()!!.items!!)
                    Log.d(LOG_CAT, "History matches loaded successfully from API - items : " + recyclerViewItems!!.size)
                    // The list is touched only while the fragment is still attached, since the
                    // reply can arrive after the user has left the screen.
                    if (isAdded && context != null) {
                        showEmptyStates()
                        recyclerViewAdapter = HistoryAdapter(recyclerViewItems, activity as HistoryActivity)
                        recyclerView?.adapter = recyclerViewAdapter
                        recyclerViewAdapter?.notifyDataSetChanged()
                    }
                } else {
                    val code = response.code()
                    showEmptyStates()
                    Log.d(LOG_CAT, "History matches failed to load from API with status : $code")
                }
            }

            override fun onFailure(call: Call<ApiResponse<Match>>, t: Throwable) {
                progressBar?.visibility = View.GONE
                progressBarText?.visibility = View.GONE
                Crashlytics.logException(t)
                Crashlytics.log(Log.DEBUG, LOG_CAT, t.message)
                showEmptyStates()
            }
        })
    }

    override val layoutResId: Int
        get() = R.layout.fragment_history

    companion object {
        const val LOG_CAT = "HistoryFragment"
    }
}
