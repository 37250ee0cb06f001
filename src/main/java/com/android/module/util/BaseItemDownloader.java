/*
 * download() returns at once and runs ClientDataExchange.DownloadBaseItem on a new thread. Any
 * exception from the download is printed on that thread and never reaches the caller.
 */
package com.android.module.util;

import android.content.Context;

public class BaseItemDownloader {

	private int done;
	private Context context;
	private ClientDataExchange dao = new ClientDataExchange();

	public BaseItemDownloader(Context context) {
		this.context = context;
	}

	private void DownloadBaseItem() {

		try {

			dao.DownloadBaseItem();
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public void download() throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadBaseItem();
			}
		}).start();
	}
}
