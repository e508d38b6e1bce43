/*
 * Holds an admin's required id and an optional name that may be null.
 */
package com.pritefen.leakit.Model

data class AdminModel(val id:String,val name:String?)
