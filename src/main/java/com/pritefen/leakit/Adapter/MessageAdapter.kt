package com.pritefen.leakit.Adapter

/**
 * ChatLoginActivity only declares an unused field of this type; its messages are shown by
 * ChatMessageAdapter, so this holds nothing.
 */
class MessageAdapter
