package rest

import android.app.ProgressDialog
import android.content.Context
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * Runs one server call off the main thread and hands its answer to exactly one of the two
 * listeners on the main thread, optionally behind a progress dialog.
 */
class RestApiCall<T>(private val observable: Observable<T>) {

    fun interface OnSuccessListener<T> {
        fun onSuccess(response: T)
    }

    fun interface OnErrorListener {
        fun onError(throwable: Throwable, message: String)
    }

    private var progressDialog: ProgressDialog? = null

    fun withProgressDialog(context: Context, title: String, message: String): RestApiCall<T> {
        progressDialog = ProgressDialog(context).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
        }
        return this
    }

    fun start(onSuccess: OnSuccessListener<T>, onError: OnErrorListener): Subscription {
        progressDialog?.show()
        var answered = false
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                answered = true
                dismiss()
                onSuccess.onSuccess(response)
            }, { error ->
                // An exception thrown by the success listener arrives here too: it is not a
                // failed call, so it is thrown on rather than reported a second time.
                if (answered) throw RuntimeException(error)
                answered = true
                dismiss()
                onError.onError(error, messageOf(error))
            })
    }

    private fun dismiss() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
    }

    private fun messageOf(error: Throwable): String = when (error) {
        is HttpException -> "Server menjawab " + error.code() + " " + error.message()
        is IOException -> "Tidak dapat terhubung ke server: " + error.message
        else -> error.message ?: error.javaClass.simpleName
    }
}
