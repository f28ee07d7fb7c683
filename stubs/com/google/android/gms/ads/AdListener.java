// Stand-in for the ads SDK, which is not served: no ad is ever loaded, so no event is sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
