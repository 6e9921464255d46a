package com.example.calvinsantoso.policetrackingdummy

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

/** AppTest with helpers for fragments and list rows. */
abstract class ScreenTest : AppTest() {

    /** Hosts the fragment in a plain activity, as MainActivity's tabs do. */
    fun <F : Fragment> host(fragment: F): F {
        launch(AppCompatActivity::class.java).supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Lays the list out and returns the row at the position. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 5000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
