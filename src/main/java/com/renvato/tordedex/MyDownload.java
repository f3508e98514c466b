/*
 * Streams a file from an HTTP URL into the app-private file assets.zip on the calling thread,
 * reporting progress through the Handler given at construction. The public counters maxLength and
 * downLength are reset on every call and are read by the Handler's owner to compute a percentage.
 * A run ends with DOWN_OVER on success or DOWN_ERROR on any exception.
 */
package com.renvato.tordedex;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyDownload {
	private Handler downHandler;
	//下载中
	public static final int DOWN_UPDATE = 1;
	//下载结束
	public static final int DOWN_OVER = 2;
	public static final int DOWN_ERROR = 3;
	public int maxLength = 0;
	public int downLength = 0;

	// 构造
	MyDownload(Handler _handler) {
		this.downHandler = _handler;
	}

	// 在当前线程下载文件到 assets.zip
	public void downFiletoDecive(final Context ctx,final String url) throws IOException {
		maxLength=downLength=0;
		FileOutputStream fos=null;
		try {
			URL url1 = new URL(url);
			System.out.println("downFiletoDecive==>"+url);
			HttpURLConnection urlconn1 = (HttpURLConnection) url1.openConnection();
			urlconn1.setRequestMethod("GET");
			// HttpURLConnection reports -1 here when the server sends no length, so readers of
			// maxLength see -1 in that case.
			maxLength = urlconn1.getContentLength();
			// 创建文件
			fos =ctx.openFileOutput("assets.zip", Context.MODE_PRIVATE);

			InputStream is = urlconn1.getInputStream();
			byte [] buff = new byte[1024*10];
			int len=0;
			while((len = is.read(buff))!=-1){
				fos.write(buff, 0, len);
                downLength+=len;
                // One empty DOWN_UPDATE per chunk of at most 10 KB; the message carries no data,
                // so the receiver reads downLength itself, possibly after later chunks have
                // already been added.
                downHandler.sendEmptyMessage(DOWN_UPDATE);
			}
			// 下载结束
			downHandler.sendEmptyMessage(DOWN_OVER);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			// 下载异常
	        downHandler.sendEmptyMessage(DOWN_ERROR);
	        // fos stays null when the failure happens before the file is opened.
	        if (fos != null) {
	            fos.flush();
	            fos.close();
	        }
		}


	}

}
