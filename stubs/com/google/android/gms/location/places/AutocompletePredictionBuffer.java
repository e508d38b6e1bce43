// Stand-in for the old Places API (Play services): the suggestions answering getAutocompletePredictions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    private final Status status;
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = predictions;
    }

    @Override public Status getStatus() { return status; }
    public int getCount() { return predictions.size(); }
    public AutocompletePrediction get(int index) { return predictions.get(index); }
    @Override public Iterator<AutocompletePrediction> iterator() { return predictions.iterator(); }
    /**
     * release does nothing here, so the predictions stay readable after it, whereas the Play
     * services buffer frees its data.
     */
    public void release() {}
}
