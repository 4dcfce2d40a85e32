// Stand-in for the legacy AdMob SDK's ad request: empty.
package com.google.ads;

public class AdRequest {
}
