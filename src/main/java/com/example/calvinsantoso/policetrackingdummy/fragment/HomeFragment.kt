/*
 * Shows a scrolling text line and a news list, both loaded from a REST service through
 * RestApiCall. onCreateView reads an api_token from shared preferences, builds a broadcast
 * receiver, wires the swipe-to-refresh control and sends both requests once. The receiver and the
 * refresh gesture send the same pair of requests again. Each success callback clears the refresh
 * spinner, so it stops after whichever reply arrives first. The nested adapter renders NewsData
 * rows and opens DetailNewsActivity with the chosen item as JSON.
 */
package com.example.calvinsantoso.policetrackingdummy.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.calvinsantoso.policetrackingdummy.DetailNewsActivity
import com.example.calvinsantoso.policetrackingdummy.R
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import rest.RestApi2
import rest.RestApiCall
import rest.datacom.body.NewsData
import rest.datacom.group.News
import rest.datacom.response.NewsResponse
import rest.datacom.response.RTextResponse

class HomeFragment : Fragment() {

    private var gps: TextView? = null
    private var laporan: TextView? = null
    private var STATUS: Boolean = true
    private var pref: SharedPreferences? = null
    /**
     * Built in onCreateView. onResume and onStop both dereference it, so they depend on the view
     * having been created first.
     */
    lateinit var receiver: BroadcastReceiver
    lateinit var tvRunningText: TextView
    lateinit var swipeRefresh: android.support.v4.widget.SwipeRefreshLayout

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_home, container, false)

        pref = context!!.getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        // The token is read once and captured by the receiver and the refresh listener, so a token
        // saved later is not used until the view is created again.
        val token = pref!!.getString("api_token", "")

        // Any local broadcast with the "update" action reloads both the scrolling text and the
        // news list.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                getRunningText()
                getNews(token)
            }
        }

        tvRunningText = rootView.findViewById(R.id.tvRunningText)
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener(object : android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipeRefresh.isRefreshing = true

                getRunningText()
                getNews(token)
            }
        })

        getRunningText()
        getNews(token)

        return rootView
    }

    private fun getRunningText() {
        // Skips the request when the fragment is not attached; the context captured here backs
        // the error path's toast.
        context?.let { mContext ->
            RestApiCall(
                    RestApi2.JATANRAS.create(News::class.java).getRText("getRText")
            ).start(object : RestApiCall.OnSuccessListener<RTextResponse> {
                override fun onSuccess(response: RTextResponse) {
                    swipeRefresh.isRefreshing = false

                    Log.e("datadatadata", Gson().toJson(response.data))
                    // The response size picks the layout. One entry is padded with spaces on both
                    // sides. Two entries are joined by a wide bar separator. Any other count joins
                    // entries with " | ", so ["A","B","C"] becomes "A | B | C". With zero entries
                    // the loop never runs and the previous text stays.
                    if (response.data.size == 1) {
                        Log.e("datadatadata", response.data[0].tulisan.length.toString())

                        tvRunningText.text = ""
                        tvRunningText.append("                      ")
                        tvRunningText.append(response.data[0].tulisan)
                        tvRunningText.append("                      ")
                    } else if (response.data.size == 2) {
                        tvRunningText.text = ""
                        tvRunningText.append(response.data[0].tulisan)
                        tvRunningText.append("          |           ")
                        tvRunningText.append(response.data[1].tulisan)
                    } else {
                        for (i in response.data.indices) {
                            Log.e("datadatadata", i.toString())
                            if (i == 0) {
                                tvRunningText.text = ""
                                tvRunningText.append(response.data[i].tulisan)
                            } else {
                                tvRunningText.append(" | " + response.data[i].tulisan)
                            }
                        }
                    }

                    // A marquee-style TextView scrolls only while selected, so this is set after
                    // every successful load.
                    tvRunningText.isSelected = true
                }
            }, object : RestApiCall.OnErrorListener {
                // On failure the label is replaced by a fixed message, and the server's message is
                // also shown as a toast.
                override fun onError(error: Throwable, message: String) {
                    tvRunningText.text = "KOSONG, HIT API GAGAL"
                    Log.e("datadatadata", message.toString())

                    Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    private fun getNews(token: String) {
        context?.let { mContext ->
            RestApiCall(
                    RestApi2.JATANRAS.create(News::class.java).getNews("getBerita", "sp", 1, 1000)
            ).start(object : RestApiCall.OnSuccessListener<NewsResponse> {
                override fun onSuccess(response: NewsResponse) {
                    swipeRefresh.isRefreshing = false

                    if (response.success == 1) {
                        // Each successful reply builds a new list and adapter and replaces the
                        // RecyclerView's adapter, so a refresh discards the old rows instead of
                        // merging with them. The adapter is attached while the list is still
                        // empty, which is why notifyDataSetChanged follows the addAll.
                        val newsList: ArrayList<NewsData> = ArrayList()
                        val adapter: NewsListAdapter = NewsListAdapter(mContext, newsList)
                        // A reply that comes after the view is gone has no list to fill.
                        view?.findViewById<RecyclerView>(R.id.recyclerview_newslist)
                                ?.adapter = adapter
                        view?.findViewById<RecyclerView>(R.id.recyclerview_newslist)
                                ?.layoutManager = LinearLayoutManager(mContext)
                        view?.findViewById<RecyclerView>(R.id.recyclerview_newslist)
                                ?.smoothScrollToPosition(response.data.size - 1)
                        newsList.addAll(response.data)
                        adapter.notifyDataSetChanged()
                    } else {
                        // Any success value other than 1 only shows a toast and leaves the rows
                        // already on screen untouched.
                        Toast.makeText(mContext, "Tidak ada berita", Toast.LENGTH_SHORT).show()
                    }
                }
            }, object : RestApiCall.OnErrorListener {
                override fun onError(error: Throwable, message: String) {
                    Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so rows follow changes to that
     * list once the adapter is notified.
     */
    class NewsListAdapter(
            var context: Context,
            var items: List<NewsData>
    ) : RecyclerView.Adapter<NewsListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view =
                    LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.recycler_news_list, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Returning the position gives every row its own view type, so a holder bound at one
         * position is never reused for another. onCreateViewHolder ignores the type and inflates
         * the same layout each time.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items.get(position)

            // An image is requested only when gambar is non-empty. The URL is the base URL plus
            // "storage/" plus the path, so gambar "a.jpg" loads BASE_URL + "storage/a.jpg". The
            // placeholder shows until the image arrives.
            if (item.gambar.isNotEmpty()) {
                val imageUrl = RestApi2.BASE_URL + "storage/" + item.gambar

                Picasso.with(context).load(imageUrl)
                        .fit().centerCrop().placeholder(R.drawable.no_photo_available)
                        .into(holder.ivBerita)
            }

            holder.tvTitle.text = item.judul
            holder.tvDescription.text = item.berita
            // A fresh listener is set on each bind. The whole item is serialized with Gson under
            // the "detailNews" extra, so DetailNewsActivity has to parse it back from JSON.
            holder.btMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(context, DetailNewsActivity::class.java)
                    intent.putExtra("detailNews", Gson().toJson(item))
                    context.startActivity(intent)
                }
            })
        }

        /**
         * Each child view is looked up once when the holder is created, not on every bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivBerita = itemView.findViewById<ImageView>(R.id.ivBerita)
            val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            val tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)
            val btMore = itemView.findViewById<Button>(R.id.btMore)
        }
    }

    companion object {

        /**
         * Attaches an empty arguments bundle; nothing in this class reads it.
         */
        fun newInstance() =
                HomeFragment().apply {
                    arguments = Bundle()
                }
    }

    override fun onResume() {
        super.onResume()

        // Registration happens on each resume and is removed in onStop, so broadcasts are only
        // handled while the fragment is visible; a resume without a stop in between first drops
        // the earlier registration.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
                receiver,
                IntentFilter("update")
        )

    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onResume, so no reload broadcasts are handled after the
        // fragment stops.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(
                receiver
        )
    }

}
