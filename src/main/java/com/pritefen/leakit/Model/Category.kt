/*
 * Mutable category holder; as a plain class, equality compares references, not fields.
 */
package com.pritefen.leakit.Model

class Category(var id: String, var categoryName: String, var categoryImage: String, var whiteImage: String)
