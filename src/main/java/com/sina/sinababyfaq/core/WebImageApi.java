/*
 * Downloads image bytes through a queued web request and hands them to a caller's ImageCallback on
 * the looper thread of the Handler built with the singleton. downloadImage registers a
 * RequestContext under a fresh random id in the static map, then queues the URL on the "IMAGE"
 * WebRequest queue with the singleton as listener and the id as context. RequestComplete looks the
 * id up, posts the bytes to showImageHandler and removes the entry, while RequestError removes and
 * recycles it with no callback. clearQueue empties the pool and the map under the class lock, so
 * later completions for cleared ids find nothing and are dropped.
 */
package com.sina.sinababyfaq.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.sina.util.Utility;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WebImageApi implements AsyncRequest{
	public interface ImageCallback{
		public void imageLoaded(ImageView imageView, byte[] buffer, String imageUrl);  
	}
	
	private static WebImageApi _instance;
	private static final String QUEUENAME = "IMAGE";
	/**
	 * Request id to context; written by the static entry points and read by the listener
	 * callbacks, which may run on worker threads.
	 */
	private static ConcurrentHashMap<Integer, RequestContext> _contextMap = new ConcurrentHashMap<Integer, WebImageApi.RequestContext>();
	private static Random _random = new Random();
	
	private WebImageApi(){
		
	}
	
	/**
	 * Created lazily on the first download; showImageHandler is built with it and so binds to that
	 * calling thread's looper.
	 */
	private static WebImageApi getInstance(){
		if(_instance==null){
			_instance = new WebImageApi();
		}
		return _instance;
	}
	
	public static Integer makeRequestContext(ImageView imageView,String imageUrl,ImageCallback callback) {
		Integer requestId=0;
		// Draws until the id is not in use, so two live requests never share a context; any int,
		// including 0 or negatives, can be chosen.
		do{
			requestId = _random.nextInt();
		}while(_contextMap.containsKey(requestId));
		RequestContext requestContext = new RequestContext(imageView, imageUrl, callback);
		 _contextMap.put(requestId,requestContext);
		return requestId ;
	}
	
	@Override
	public void RequestComplete(Object context, Object data) {
 		// A context missing from the map, for example after clearQueue, is dropped without a
 		// callback. One get, so a clearQueue in between cannot hand on a null context.
 		RequestContext requestContext = _contextMap.get(context);
 		if(requestContext != null){
 			byte[] buffer = (byte[])data;
 			Message msg=new Message();  
 			msg.obj = requestContext;
 			Bundle _bundle=new Bundle();  
 			// The key "data" must match the one handleMessage reads back.
 			_bundle.putByteArray("data", buffer);
 			msg.setData(_bundle);   
 			showImageHandler.sendMessage(msg);  
 			// The message already holds the context through msg.obj, so removing the map entry
 			// afterwards does not lose it.
 			synchronized (WebImageApi.class) {
 				_contextMap.remove(context);
			}
		}
	}

	@Override
	public void RequestError(Object context, int error, String message) {
		RequestContext requestContext = _contextMap.get(context);
		synchronized (WebImageApi.class) {
			_contextMap.remove(context);
		}
		if(requestContext!=null){
			requestContext.recycle();
		}
	}
	
	private Handler showImageHandler= new Handler() {  
		// A null callback skips delivery, but the context is still recycled afterwards.
		public void handleMessage(Message msg) {  
			Bundle _bundle = msg.getData(); 
			byte[] buffer = _bundle.getByteArray("data");
			RequestContext requestContext = (RequestContext)msg.obj;
			ImageView imageView = requestContext.getImageView();
			ImageCallback imageCallback = requestContext.getImageCallback();
			if(imageCallback!=null){
				imageCallback.imageLoaded(imageView,buffer,requestContext.getImageUrl());  
			}
			_bundle.clear();
			requestContext.recycle();
		};  
	};  
	
	public static void downloadImage(ImageView imageView,String imageUrl,ImageCallback callback){
		// Offline, nothing is registered or queued and the callback is never called.
		if(Utility.checkNetwork()){
			Integer requestId = makeRequestContext(imageView,imageUrl,callback);
			WebImageApi imageApi = WebImageApi.getInstance();
			WebRequest mRequest=new WebRequest(QUEUENAME);
			mRequest.queue(imageUrl, imageApi, requestId);
		}
	}
	
	public static void clearQueue(){
		try{
			// Same lock as the removals in RequestComplete and RequestError, so the pool and map
			// are cleared together.
			synchronized (WebImageApi.class) {
				ThreadPool threadPool = ThreadPool.getInstance(QUEUENAME);
				threadPool.clear();
				_contextMap.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static class RequestContext{
		private ImageView _imageView;
		private String _imageUrl;
		private ImageCallback _callback;
		
		public RequestContext(ImageView imageView,String imageUrl,ImageCallback callback){
			_imageView = imageView;
			_imageUrl = imageUrl;
			_callback = callback;
		}
		
		public String getImageUrl(){
			return _imageUrl;
		}
		
		public ImageView getImageView(){
			return _imageView;
		}
		
		public ImageCallback getImageCallback(){
			return _callback;
		}
		
		/**
		 * Drops the view, URL and callback references once the request has ended; the getters
		 * return null afterwards.
		 */
		public void recycle(){
			_imageView = null;
			_callback = null;
			_imageUrl = null;
		}
	}
}
