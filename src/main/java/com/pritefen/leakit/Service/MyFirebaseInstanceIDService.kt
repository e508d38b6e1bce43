package com.pritefen.leakit.Service

/**
 * Holds no behaviour. The token upload method has an empty body.
 */
class MyFirebaseInstanceIDService {

    private fun sendRegistrationToServer(token: String) {
    }

    companion object {

        private val TAG = "FirebaseIDService"
    }
}
