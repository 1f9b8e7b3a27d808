/*
 * Static entry points that send start and cancel commands for one local video id to UploadService,
 * using the application context from Utils.
 */
package com.symedex.fubalytics.sync.upload;

import android.content.Intent;

import com.symedex.fubalytics.utils.Utils;

public class UploadServiceHelper {

	public static void uploadItem(long videoItemId) {
		Intent intent = new Intent(Utils.getContext(), UploadService.class);
		intent.setAction(UploadService.ACTION_START);
		intent.putExtra(UploadService.EXTRA_ITEM, videoItemId);
		// startService creates the service if it is not running. The service ignores a start for
		// id 0.
		Utils.getContext().startService(intent);
	} 
	
	public static void cancelUpload(long videoItemId) {
		Intent intent = new Intent(Utils.getContext(), UploadService.class);
		intent.setAction(UploadService.ACTION_CANCEL);
		intent.putExtra(UploadService.EXTRA_ITEM, videoItemId);
		Utils.getContext().startService(intent);
	} 

	
}
