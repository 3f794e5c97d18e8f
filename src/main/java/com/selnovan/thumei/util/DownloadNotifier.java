/*
 * Shows and updates one progress notification for a download. showStart builds the notification,
 * updateProgress rewrites the percentage and total size and switches to an install message at 100
 * percent, and showError replaces the text. showStart must come first, since it creates the
 * manager and builder the other two methods use.
 */
package com.selnovan.thumei.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.selnovan.thumei.R;

import java.math.BigDecimal;

public class DownloadNotifier {
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private Context context;
	private String appName;
	/**
	 * Total download size in bytes; it must be nonzero, because updateProgress divides by it.
	 */
	public int totalSize = 0;

	public DownloadNotifier(Context context,String appName,int totalSize)
	{
		this.context = context;
		this.appName = appName;
		this.totalSize = totalSize;
	}

	public void showStart(int notificationId)
	{
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.appicon);
		builder.setContentTitle(appName);
		builder.setContentText(context.getString(R.string.update_down));
		notificationManager.notify(notificationId, builder.build());
	}

	public void updateProgress(int notificationId,int byteLoaded)
	{
		// Multiplying by 100L in long keeps large byte counts from overflowing int: 5,242,880 of
		// 10,485,760 bytes gives 50, and the total shows as 10.0M after rounding to two decimals.
		int progress = (int) (byteLoaded*100L/totalSize);
		double totalMb = totalSize/1024.0/1024.0;
		BigDecimal bigDecimal = new BigDecimal(totalMb);
		double totalSizeAfterFormat = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		builder.setProgress(totalSize, byteLoaded, false);
		builder.setContentText("下载"+progress+"%("+totalSizeAfterFormat+"M)");
		notificationManager.notify(notificationId, builder.build());

		if(progress>=100)
		{
			builder.setContentTitle(context.getString(R.string.update_install));
			builder.setContentText(context.getString(R.string.update_ins_loading));
			// A zero maximum with indeterminate set to true turns the bar into an open-ended
			// animation for the install step.
			builder.setProgress(0, 0, true);
			notificationManager.notify(notificationId, builder.build());
		}
	}

	public void showError(int notificationId,String error)
	{
		// An empty message is replaced by a resource string, and the message then becomes the
		// notification title.
		if(error.equals(""))
		{
			error = context.getString(R.string.update_error1);
		}
		builder.setContentTitle(error);
		builder.setContentText(context.getString(R.string.update_error2));
		notificationManager.notify(notificationId, builder.build());
	}
}
