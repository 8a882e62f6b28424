package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

// Stand-in for the legacy AdMob SDK: a plain grey banner of its size that always receives its ad.
public class AdView extends View implements Ad {
    private final AdSize mSize;
    private AdListener mListener;
    private boolean mEnded;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        mSize = size;
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(mSize.getWidthInPixels(getContext()), mSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Nothing is fetched and onReceiveAd always follows, while AdMob can also answer
     * onFailedToReceiveAd.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mEnded && mListener != null) mListener.onReceiveAd(this);
        });
    }

    public void stopLoading() {
        mEnded = true;
    }

    public void destroy() {
        mEnded = true;
    }
}
