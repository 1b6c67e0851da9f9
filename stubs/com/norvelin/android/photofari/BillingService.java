package com.norvelin.android.photofari;

/**
 * Stand-in for the store's billing service, which can't be had here. It answers unpaid: a restore
 * of transactions succeeds with nothing purchased, and nothing can be bought.
 */
public class BillingService {
	public static class RequestPurchase {
	}

	public static class RestoreTransactions {
	}

	public void restoreTransactions(PurchaseObserver observer) {
		observer.postRestoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
	}
}
