package com.pritefen.leakit.Helper

/**
 * Animation manager for expanding and collapsing views. MapFragment only keeps a field of this
 * type and calls nothing on it, so it has no members.
 */
class ExpandOrCollapse
