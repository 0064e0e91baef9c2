/*
 * Handles download-complete broadcasts and tries to open the one download the application is
 * tracking. The download id comes from the intent and is compared with the id held on the
 * application object. DownloadManager is then queried for that download's local URI and media
 * type, which feed an ACTION_VIEW intent. If the query gives no cursor, or no activity can handle
 * the intent, a long toast tells the user to look for the installer in the downloads folder.
 */
package com.ellenex.ggtalk.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.util.Toasts;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle=intent.getExtras();
		// This key is the value of DownloadManager.EXTRA_DOWNLOAD_ID; if the extra is missing the
		// id is 0.
		long downId=bundle.getLong("extra_download_id", 0);
		DownloadManager manager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		// This is the id stored when the application queued its own download. Completions of any
		// other download fail the check below and are ignored.
		long downIdNeed=((GGTalkApplication) context.getApplicationContext()).getDownId();
		Log.w(this.getClass().getSimpleName(),String.valueOf(downId));
		DownloadManager.Query query=new DownloadManager.Query().setFilterById(downId);
		Cursor cursor = manager.query(query);  		
		if(downIdNeed==downId&&intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")){
			if(cursor!=null){
				String strApk="";
				String mineType="";
				
				// A query filtered by one id yields at most one row. With no rows, both strings
				// keep their initial values.
				while (cursor.moveToNext()) {
					strApk = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					mineType=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
				  
				}
				Intent it = new Intent(Intent.ACTION_VIEW);  
		        //View the packaging file type Uri and MimeType, open the application of the corresponding method  
		        it.setDataAndType(Uri.parse(strApk),  
		        		mineType);  
		        // NEW_TASK is required because the activity is started from a receiver's context,
		        // not from an Activity.
		        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        // If no app handles this URI and type, startActivity throws. The catch turns that
		        // into the same toast as the null-cursor branch.
		        try{
		        	context.startActivity(it);
		         
		        }catch(Exception e){
		        	 Toasts.showToast(context, "下载成功，请在下载目录中查找安装程序", Toast.LENGTH_LONG); 
		         
		        }
			}else{
			 Toasts.showToast(context, "下载成功，请在下载目录中查找安装程序", Toast.LENGTH_LONG); 
			}
		}
		
	}
	
}
