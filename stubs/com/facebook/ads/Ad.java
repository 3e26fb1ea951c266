// Stand-in for Facebook Audience Network's Ad (any loaded ad handed to listeners).
package com.facebook.ads;

public interface Ad {
}
