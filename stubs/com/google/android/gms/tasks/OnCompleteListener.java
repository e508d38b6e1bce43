// Stand-in for the Play services task listener (the real play-services-tasks needs play-services-basement, see README).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
