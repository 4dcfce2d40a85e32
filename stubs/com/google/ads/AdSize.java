// Stand-in for the legacy AdMob SDK's banner size.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
