package com.pritefen.leakit.InstagramApi

/**
 * The Instagram client registration. Placeholders, not real keys: Instagram's sign-in is not
 * reachable here (see InstagramApp).
 */
object ApplicationData {
    const val CLIENT_ID = "instagram-client-id"
    const val CLIENT_SECRET = "instagram-client-secret"
    /**
     * Sign-in never reaches this redirect, since InstagramApp.authorize only reports failure.
     */
    const val CALLBACK_URL = "http://localhost/instagram-callback"
}
