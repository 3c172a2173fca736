// Stand-in for the Audience Network SDK's Ad type, which is not rebuilt here.
package com.facebook.ads;

public interface Ad {
}
