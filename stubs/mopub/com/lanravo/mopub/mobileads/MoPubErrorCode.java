// Stand-in for the MoPub SDK's MoPubErrorCode: why an ad did not load.
package com.lanravo.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
