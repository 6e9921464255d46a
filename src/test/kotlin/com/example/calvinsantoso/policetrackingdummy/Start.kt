package com.example.calvinsantoso.policetrackingdummy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start here (not one of the tests: `./start`, see README): Robolectric is the app's
 * host; it starts the API server replacement on 127.0.0.1, launches the launcher activity, prints
 * the texts on its screen and, where Robolectric's native graphics runs, saves it as a PNG.
 */
class Start : AppTest() {

    @Test
    fun start() {
        println("API server replacement on http://127.0.0.1:" + server.port() + "/")
        val activity = launch(LoginActivity::class.java)
        val screen = activity.window.decorView
        println("== " + activity.javaClass.simpleName)
        printTexts(screen)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/start.png")
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen saved to " + png.absolutePath)
        }
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.visibility == View.VISIBLE) {
            println(if (view.text.isNotEmpty()) view.text else "[" + view.hint + "]")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }
}
