package com.pritefen.leakit.Helper

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns the Throwable of a failed Retrofit call into a message for the user; never null.
 */
object RetrofitError {

    fun showErrorMessage(t: Throwable): String {
        // Order matters: the timeout, host and connect cases are IOExceptions too, so they must be
        // matched before the general IOException branch.
        return when (t) {
            is SocketTimeoutException -> "The server took too long to respond. Please try again."
            is UnknownHostException, is ConnectException -> "Unable to reach the server. Check your network."
            is IOException -> "Network error. Please try again."
            else -> t.message ?: "Something went wrong. Please try again."
        }
    }
}
