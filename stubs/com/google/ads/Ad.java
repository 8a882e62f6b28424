package com.google.ads;

// Stand-in for the legacy AdMob SDK: an ad, as handed to an AdListener.
public interface Ad {
}
