/*
 * Holds one public static string that is not final, so any code can reassign it.
 */
package com.selnovan.thumei.util;

public class ReceiverConstants {
	public static String receiverTag = "DuskyServiceReceiver";
}
