/*
 * Each outcome arrives with an integer result code and a message string.
 */
package com.zalratec.interfaces;

/**
 * 充值API返回结果回调方法, 可查看返回结果
 */
public interface PurchaseResultInterface{
	public void onPurchaseSuccess(int resultCode, String resultMessage);

	public void onPurchaseFailed(int resultCode, String resultMessage);
}
