/*
 * Fixed id, name and photo strings with a reassignable, nullable status.
 */
package com.pritefen.leakit.Model

data class LeakerLeakersModel(val id: String, val name: String, val photo: String, var status: String?)
