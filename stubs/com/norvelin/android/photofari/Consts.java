package com.norvelin.android.photofari;

/**
 * Stand-in for the store's billing constants: only the members that SplashScreen's
 * LevelPurchaseObserver names. Nothing can be bought through this stand-in.
 */
public class Consts {
	public enum PurchaseState {
	}

	public enum ResponseCode {
		RESULT_OK
	}
}
