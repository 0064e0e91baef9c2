/*
 * An IntentService that uploads the file at PATH and broadcasts the result locally on the caller's
 * ACTION. Type 1 is decoded and sent as a JPEG; any other type is sent as raw bytes named as AMR.
 * Both go to the topic-upload endpoint. The broadcast carries STATUS, plus FILEID on success;
 * unlike the image service, it does not echo back a photo or type. uploadFile is public and
 * static, so code that already runs off the main thread can also call it directly and get the id
 * back.
 */
package com.ellenex.ggtalk.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadVoiceFileService extends IntentService 
{
	public static final String ACTION = "action";   //广播动作
	public static final String IMAGE = "image";     //数据
	public static final String TYPE  = "type";		//类型
	public static final String STATUS= "status";	//状态
	public static final String FILEID= "fileid";	//fileid
	public static final String PATH  = "path";		//路径

	/**
	 * The socket read timeout is 45 seconds and the connect timeout is 30 seconds.
	 */
	public static final int TIMEOUT_SOCKET = 45000;
	public static final int TIMEOUT_CONNECTION = 30000;
	public UploadVoiceFileService() 
	{
		super("UploadVoiceFileService");
	}
    
	public UploadVoiceFileService(String name) 
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null)
		{  
			String action = intent.getStringExtra(ACTION);      //获取广播动作
			int type = intent.getIntExtra(TYPE, 0);//类型
			String savePath = intent.getStringExtra(PATH);//路径

			Intent broadcastIntent = new Intent(action);
			try 
			{
				String fileId = uploadFile(type, savePath);
	           // Null means the server answered with a status other than 200. No FILEID is added
	           // then.
	           if(fileId == null)
	           {
	            	broadcastIntent.putExtra(STATUS, false);//状态	           
	           }
	            else
	            {
	            	broadcastIntent.putExtra(STATUS, true);//状态	           
	            	broadcastIntent.putExtra(FILEID, fileId);//fileid
	            }
	           LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
			} 
			catch (Exception e) 
			{
				broadcastIntent.putExtra(STATUS, false);//状态
				LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * 上传图片(type 1, 转成 JPEG)或声音文件(AMR), 返回 fileid, 失败返回 null
	 */
	public static String uploadFile(int type, String savePath) throws Exception
	{
		String filename = null;
		byte[] mbyte = null;
		// Only type 1 is re-encoded. Any other value, including the default 0, uploads the file
		// bytes as they are.
		if(type == 1)
		{
			filename = "1.jpg";
			// decodeFile returns null for an unreadable image. The exception that follows reaches
			// the catch in onHandleIntent and becomes a failure broadcast.
			Bitmap mBitmap = BitmapFactory.decodeFile(savePath);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);    
			   mbyte = os.toByteArray();
		}
		else
		{
			filename = "1.amr";
			FileInputStream is = new FileInputStream(savePath);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The file is copied 1024 bytes at a time, and the whole file is held in memory before
			// upload.
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1)
			{
				os.write(buff, 0, len);
			}
			is.close();
			mbyte = os.toByteArray();
		}
		String urlsrt = "http://upload.chat.example:8080/file/topicupload";   //上传图片或声音文件
		return uploadimges(urlsrt,mbyte,filename);
	}

	/**
	 * Posts the bytes as multipart part "myfile" under the given filename. It returns the trimmed
	 * UTF-8 body on status 200 and null for any other status; exceptions go to the caller.
	 */
	private static String uploadimges(String url,byte[] data,String filename) throws Exception
	{		
		HttpPost post = new HttpPost(url);		   
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
		ByteArrayBody bab = new ByteArrayBody(data, filename);  		 
		entity.addPart("myfile", bab); 		 
		//上传   
		post.setEntity(entity);  
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpClient client = new DefaultHttpClient(httpParams); 
		
		HttpResponse response = client.execute(post);  
		if(response.getStatusLine().getStatusCode() == 200)
		{  
			 HttpEntity hEntity = response.getEntity();
			 String  s   = EntityUtils.toString(hEntity, HTTP.UTF_8).trim(); ;  
			return s; 
		}  	
	  return null;					
	}
}
