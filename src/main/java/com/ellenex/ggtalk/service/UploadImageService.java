/*
 * An IntentService that uploads one photo per intent as a JPEG and reports the result by local
 * broadcast on the action string the caller passes in. The bitmap comes from the IMAGE extra or,
 * failing that, is decoded from the photo's local file path. It is compressed at quality 100 and
 * posted as multipart data. On HTTP 200 the trimmed response body is used as the file id. Every
 * broadcast carries STATUS, PHOTO and TYPE. Intents are handled one at a time on a worker thread,
 * so the blocking network call does not touch the UI thread.
 */
package com.ellenex.ggtalk.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.ellenex.ggtalk.model.Photo;

import java.io.ByteArrayOutputStream;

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

public class UploadImageService extends IntentService {

	public static final String ACTION = "action";   //广播动作
	public static final String IMAGE = "image";     //数据
	public static final String TYPE  = "type";		//类型
	public static final String STATUS= "status";	//状态
	public static final String FILEID= "fileid";	//fileid
	public static final String PATH  = "path";		//路径
	public static final String PHOTO  = "photo";		//照片
	/**
	 * Both the socket read and connection timeouts are 60 000 ms, or 60 seconds.
	 */
	public static final int TIMEOUT_SOCKET = 60000;
	public static final int TIMEOUT_CONNECTION = 60000;
	/**
	 * Android creates services through a public no-argument constructor.
	 */
	public UploadImageService() {
		super("Upload");
	}
    
	public UploadImageService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null){  
			Photo photo = intent.getParcelableExtra(PHOTO); 	//照片的 属性
			Bitmap bmp = intent.getParcelableExtra(IMAGE);      //照片的bitmap 对象
			String action = intent.getStringExtra(ACTION);      //获取广播动作
			// Without a bitmap extra, the photo extra must be present with a local path. If the
			// file cannot be decoded, bmp stays null and the failure broadcast below is sent.
			if(bmp == null){
				//本地地址
				String path = photo.getLocalFilePath();
			    bmp = BitmapFactory.decodeFile(path);			
			}
			int type = intent.getIntExtra(TYPE, 0);
			String url = "http://upload.chat.example:8080/file/upload";
			if(type == 4){
				url = "http://upload.chat.example:8080/file/upload";
			}
			// This failure is reported before any network call, and the broadcast has no FILEID.
			if(bmp == null){
				Intent failIntent = new Intent(action);
				failIntent.putExtra(STATUS, false);//状态
				failIntent.putExtra(PHOTO, photo);//照片
				failIntent.putExtra(TYPE, type);//类型
				LocalBroadcastManager.getInstance(this).sendBroadcast(failIntent);
				return;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Quality 100 gives the largest JPEG; images in any source format are re-encoded as
			// JPEG.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);    
			byte[] mbyte = os.toByteArray();
			     
			Intent broadcastIntent = new Intent(action);
			try {
				 
				String fileId = uploadimges(url,mbyte);
	            // A null id means the server answered with a status other than 200. The broadcast
	            // still carries FILEID, set to null.
	            if(fileId == null){
	            	broadcastIntent.putExtra(STATUS, false);//状态
	            	broadcastIntent.putExtra(PHOTO, photo);//照片
	            	broadcastIntent.putExtra(FILEID, fileId);//fileid
	            	broadcastIntent.putExtra(TYPE, type);//类型
	            }else{
	            	broadcastIntent.putExtra(STATUS, true);//状态
	            	broadcastIntent.putExtra(PHOTO, photo);//照片
	            	broadcastIntent.putExtra(FILEID, fileId);//fileid
	            	broadcastIntent.putExtra(TYPE, type);//类型
	            }
	            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
				
			} catch (Exception e) {
				broadcastIntent.putExtra(STATUS, false);//状态
				broadcastIntent.putExtra(PHOTO, photo);//照片
				broadcastIntent.putExtra(TYPE, type);//类型
				LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Sends the bytes as part "myfile" named "1.jpg" in browser-compatible multipart mode. It
	 * returns the trimmed UTF-8 body on status 200 and null for any other status, and network
	 * errors propagate to the caller.
	 */
	private String uploadimges(String url,byte[] data) throws Exception{
		
		HttpPost post = new HttpPost(url); 
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
		ByteArrayBody bab = new ByteArrayBody(data,"1.jpg");  
		 
		entity.addPart("myfile", bab); 
		 
		 //上传   
		post.setEntity(entity);  
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpClient client = new DefaultHttpClient(httpParams); 
		
		HttpResponse response = client.execute(post);  
		if(response.getStatusLine().getStatusCode() == 200){  
			 HttpEntity hEntity = response.getEntity();
			 String  s   = EntityUtils.toString(hEntity, HTTP.UTF_8).trim(); ;  
			return s; 
		}  	
	  return null;
		
	}

}
