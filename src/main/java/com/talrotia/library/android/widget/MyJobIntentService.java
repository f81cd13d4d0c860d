package com.talrotia.library.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.talrotia.library.android.request.RequestCommand;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the quote lines and, optionally, news content, then broadcasts one result intent (updateRefreshAction)
 * to the class named in the extras, even when both fetches fail.
 */
public class MyJobIntentService extends JobIntentService {
	@Override
	protected void onHandleWork(Intent intent) {
		if(intent==null||intent.getExtras()==null)return;
		BaseBundle bundle=intent.getExtras();
		final String symbolCode=bundle.getString(WidgetKey.widgetSelectorUrlKey);
		final String newsCode=bundle.getString(WidgetKey.widgetNewsUrlKey);
		final String className=bundle.getString(WidgetKey.widgetNameKey);
		// A missing or unknown class name makes loadClass return null, so the result intent then
		// has no component set.
		final Class clz=loadClass(className);
		final Intent result=new Intent(this,clz);
		result.setAction(WidgetKey.updateRefreshAction);
		Thread selectorThread=new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// buildUrl is called even when the query extra is null; any exception here is
					// caught below, and the selector lines are then never set.
					Response response=executeRequest(RequestCommand.buildUrl(symbolCode,null));
					List<String> lines = null;
					if(response!=null&&response.isSuccessful()){
						try {
							lines = readLines((response.body().bytes()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(response!=null){
						response.close();
					}
					// lines stays null on a failed response or a read error, so the receiver sees
					// a null selector list.
					synchronized (result){
						result.putStringArrayListExtra(WidgetKey.selectorDataKey,(ArrayList<String>)lines);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		selectorThread.start();
		try {
			// Waits at most updateIntervalMs; after that the fetch keeps running and may write into
			// result after it is broadcast.
			selectorThread.join(WidgetKey.updateIntervalMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The news request runs only after the quote wait ends, so the worst case is two
		// updateIntervalMs waits.
		if(!TextUtils.isEmpty(newsCode)){
			Thread newsThread=new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						Response response=executeRequest(newsCode);
						String s=null;
						if(response!=null&&response.isSuccessful()){
							try {
								s=response.body().string();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else if(response!=null){
							response.close();
						}
						synchronized (result){
							result.putExtra(WidgetKey.newsDataKey,s);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			newsThread.start();
			try {
				newsThread.join(WidgetKey.updateIntervalMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (result){
			sendBroadcast(result);
		}
	}

	/**
	 * 读取字节数据的全部行
	 */
	private List readLines(byte[] bytes){
		ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(bytes);
		// Uses the platform default charset, so non-default encodings are decoded with it.
		BufferedReader reader=new BufferedReader(new InputStreamReader(byteArrayInputStream));
		List list=new ArrayList();
		String line="";
		try {
			while ((line= reader.readLine())!=null){
				list.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				byteArrayInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 注册任务
	 */
	static void enqueue(Context context, Intent work) {
		// Every call must use the same job id, 10111, for this service class.
		enqueueWork(context, MyJobIntentService.class, 10111, work);
	}

	/**
	 * 根据类名加载类
	 */
	private Class loadClass(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行请求
	 */
	private Response executeRequest(String url) throws IOException {
		// A new client per request, so no connection pool is reused between calls.
		OkHttpClient cilent=new OkHttpClient();
		Request request=new Request.Builder().url(url).get().build();
		return cilent.newCall(request).execute();
	}
}
