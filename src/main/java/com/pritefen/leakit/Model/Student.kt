package com.pritefen.leakit.Model

/**
 * One entry of the contact screen's selectable list.
 */
class Student(var name: String, var email: String, var isSelected: Boolean)
