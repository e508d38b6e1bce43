// Stand-in for a Firebase user, signed in through Twitter.
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", displayName=" + displayName + "}";
    }
}
