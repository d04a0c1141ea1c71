// Stand-in for the AdMob SDK, which no registry serves: an ad that an AdListener hears about.
package com.google.ads;

public interface Ad {
}
