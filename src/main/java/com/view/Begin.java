/*
 * Manages an Android app's configuration check, update prompt, ad on/off switch and a local points
 * balance. A constructor reads or receives a cid/channel pair and starts ServiceUtil with mark
 * "GetxmlIdChannel". A worker thread then builds a client.jsp URL from the value returned by
 * IsConnection.isHttpConnection(), fetches the response and copies regex-extracted fields into
 * appInfo. It signals the UI-thread handler, which toggles WidgetLayout, optionally notifies an
 * IsShow context and then runs Update. The static isOnOff flag and the files under the package's
 * data directory carry state between these steps and the point and usage methods.
 */
package com.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.ServiceUtil;
import com.view.widget.WidgetLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Begin extends Activity {
	/**
	 * Shared by every instance because it is static; the worker threads set it from adSwitch and
	 * isUse reads it, so the last thread to finish wins.
	 */
	public static  boolean isOnOff =true;
	/**
	 * cid, channel and appUrl are written by the worker thread and later read by StartShowView, so
	 * StartShowView sends an empty cid if it is called before the thread has parsed one.
	 */
	Context context;String cid = "";String channel ;String appUrl ="";
	/**
	 * packages caches the package name for isUse; pointPath names the file that holds the points
	 * balance as decimal text.
	 */
	String packages;String pointPath ="";
	Function fun  = new Function();
	/**
	 * Filled on the worker thread and read later by the handler and by both Update overloads;
	 * every field is whatever yzzf returned for its pattern.
	 */
	public AppInfo appInfo = new AppInfo();
	/**
	 * Discovers cid/channel on its own: it waits for the service to write XMLCidChannel.db instead
	 * of taking the values as arguments.
	 */
	public Begin(Context context){
		setPrintLog();
		this.context = context;
		packages = context.getPackageName();
		pointPath  = "/data/data/"+context.getPackageName()+"/SystemLog.db";
		File spath = new File(pointPath);
		// Seeds a missing balance file with "0" so that queryPoint, spendPoint and awardPoint
		// always have a number to parse; any failure here is swallowed.
		if(!spath.isFile()){
			try {
				fun.toSavafile(pointPath, "0");
			} catch (Exception e) {}
		}
		new Thread(){
			@Override
			public void run() {
			// Deleting CodeCidChannel.db makes the handler fall back to XMLCidChannel.db when it
			// looks up the cid/channel for its log line.
			new File("/data/data/"+context.getPackageName()+"/CodeCidChannel.db").delete();
			Intent intent = new Intent();
	    	intent.putExtra("mark", "GetxmlIdChannel");
			intent.setClass(context,ServiceUtil.class);
			context.startService(intent); 
			// The file is read repeatedly until it holds more than one character, and the run
			// method returns after the first successful pass.
			while(true){
				// wait until the service has written the cid/channel file
				String cidchannel;
				try {
					cidchannel = 
	    				fun.readfile("/data/data/"+context.getPackageName()+"/XMLCidChannel.db");
					// A missing file throws and goes straight to continue without the 500 ms
					// sleep, while a file of length 0 or 1 sleeps and retries.
					if(cidchannel.length() <=1){
						Thread.sleep(500);
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				// For text "cid=12#channel=ab#", group 1 of each lazy pattern yields cid "12" and
				// channel "ab"; the trailing # is required for a match.
				cid = fun.yzzf(cidchannel,"cid=(.*?)#",1);
				channel = fun.yzzf(cidchannel,"channel=(.*?)#",1);
				// The raw value is saved to ym.db before decoding, and the decoded value becomes
				// the URL prefix.
				String ym = IsConnection.isHttpConnection();try { fun.savafile("/data/data/"+context.getPackageName()+"/ym.db", ym);} catch (Exception e1){} 
				// For a decoded prefix P, cid 12 and channel ab, the request URL is
				// P/json/client.jsp?cid=12&sid=ab.
				appUrl = fun.toDecode(ym)+ "/json/client.jsp?cid="+cid+"&sid="+channel; 				
 				String html =fun.geturldecode(appUrl, "UTF-8");
 				try { fun.savafile("/data/data/"+context.getPackageName()+"/appNote.db", html);} catch (Exception e1){} 
 				appInfo.appName = fun.yzzf(html, "name\":\"(.*?)\"" , 1); 
 				appInfo.appVer = fun.yzzf(html, "clientVer\":(.*?)," , 1);
 				appInfo.appVerNumb = fun.yzzf(html, "clientVerNumb\":\"(.*?)\"" , 1);
 				appInfo.appdownUrl = fun.yzzf(html, "downUrl\":(.*?)," , 1);
 				appInfo.appMeno = fun.yzzf(html, "memo\":\"(.*?)\"" , 1);
 				String adSwitch = fun.yzzf(html, "adSwitch\":(\\d+)" , 1);
 				String pushSwitch = fun.yzzf(html, "pushSwitch\":(\\d+)" , 1);
 				String pushType = fun.yzzf(html, "pushType\":(\\d+)" , 1);
 				appInfo.adSwitch = adSwitch;
 				appInfo.pushSwitch= pushSwitch;
 				appInfo.pushType = pushType;
 				// An empty name is taken to mean the fetch or parse failed; ads stay on and no
 				// message is sent, so no widget change and no update prompt happen.
 				if(appInfo.appName.length()>0){
 					// Message 0 or 1 is posted before 2, and the handler processes them in order,
 					// so the widget is switched before Update runs.
 					if(appInfo.getAdSwitch().equals("0")){isOnOff = true; 
 					handler.sendEmptyMessage(0);
 					}
 					else{isOnOff = false;handler.sendEmptyMessage(1);}
 					handler.sendEmptyMessage(2);
 				}else{
 					isOnOff = true;
 				}
 				return ;
			} 
		}
		}.start();
		
	}
	/**
	 * Only prepares the points file; it fetches nothing and sends no messages, so appInfo stays at
	 * its defaults.
	 */
	public Begin(Context context,Object object){
		setPrintLog();
		this.context = context;
		packages = context.getPackageName();
		pointPath  = "/data/data/"+context.getPackageName()+"/SystemLog.db";
		File spath = new File(pointPath);
		if(!spath.isFile()){
			try {
				fun.toSavafile(pointPath, "0");
			} catch (Exception e) {}
		}
		
	}
	/**
	 * The caller supplies cid and channel, so this constructor does not wait for XMLCidChannel.db.
	 */
	public Begin(Context context,String cid,String channel){
		setPrintLog();

		this.context = context;
		this.cid = cid;
		this.channel = channel;
		
		Intent intent = new Intent();
    	intent.putExtra("mark", "GetxmlIdChannel");
		intent.setClass(context,ServiceUtil.class);
		context.startService(intent); 
		
		try {
			// Written in the same "cid=…#channel=…#" layout the handler parses, so the handler
			// logs the caller's values and not the service's.
			fun.savafile("/data/data/"+context.getPackageName()+"/CodeCidChannel.db", "cid="+cid+"#channel="+channel+"#");
		} catch (Exception e1) {}
		
		packages = context.getPackageName();
		pointPath  = "/data/data/"+context.getPackageName()+"/SystemLog.db";
		File spath = new File(pointPath);
		if(!spath.isFile()){
			try {
				fun.toSavafile(pointPath, "0");
			} catch (Exception e) {}
		} 
	     
		// Unlike the polling constructors, this thread makes a single fetch attempt; an empty
		// response leaves isOnOff true and posts nothing.
		new Thread()
		        {
		 		    public void run()
		 		    {
		 		    	String ym = IsConnection.isHttpConnection();
		 			    try { fun.savafile("/data/data/"+context.getPackageName()+"/ym.db", ym);} catch (Exception e1){} 
		 	    appUrl = fun.toDecode(ym)+ "/json/client.jsp?cid="+cid+"&sid="+channel; 	
		 		String html =fun.geturldecode(appUrl, "UTF-8");
		 		try { fun.savafile("/data/data/"+context.getPackageName()+"/appNote.db", html);} catch (Exception e1){}  
		 		appInfo.appName = fun.yzzf(html, "name\":\"(.*?)\"" , 1); 
		 		appInfo.appVer = fun.yzzf(html, "clientVer\":(.*?)," , 1);
		 		appInfo.appVerNumb = fun.yzzf(html, "clientVerNumb\":\"(.*?)\"" , 1);
		 		appInfo.appdownUrl = fun.yzzf(html, "downUrl\":(.*?)," , 1);
		 		appInfo.appMeno = fun.yzzf(html, "memo\":\"(.*?)\"" , 1);
		 		
		 		String adSwitch = fun.yzzf(html, "adSwitch\":(\\d+)" , 1);
		 		String pushSwitch = fun.yzzf(html, "pushSwitch\":(\\d+)" , 1);
		 		String pushType = fun.yzzf(html, "pushType\":(\\d+)" , 1);
		 		appInfo.adSwitch = adSwitch;
		 		appInfo.pushSwitch= pushSwitch;
		 		appInfo.pushType = pushType;
		 		
		 		if(appInfo.appName.length()>0){
		 		if(appInfo.getAdSwitch().equals("0")){isOnOff = true; handler.sendEmptyMessage(0);}
		 			else{isOnOff = false;handler.sendEmptyMessage(1);}
		 				handler.sendEmptyMessage(2);
		 		}else{
		 			isOnOff = true;
		 		}
		 		
		 		
		       }
		   }.start();
		
		
	}
	/**
	 * Same flow as the three-argument constructor, except it posts 4/5 instead of 0/1, so an
	 * IsShow context also gets the on/off callback.
	 */
	public Begin(Context context,String cid,String channel,boolean interfaces){
		setPrintLog();
		this.context = context;
		this.cid = cid;
		this.channel = channel;
		Intent intent = new Intent();
    	intent.putExtra("mark", "GetxmlIdChannel");
		intent.setClass(context,ServiceUtil.class);
		context.startService(intent); 
		
		try {
			fun.savafile("/data/data/"+context.getPackageName()+"/CodeCidChannel.db", "cid="+cid+"#channel="+channel+"#");
		} catch (Exception e1) {}
		
		packages = context.getPackageName();
		pointPath  = "/data/data/"+context.getPackageName()+"/SystemLog.db";
		File spath = new File(pointPath);
		if(!spath.isFile()){
			try {
				fun.toSavafile(pointPath, "0");
			} catch (Exception e) {}
		} 
	     
		new Thread()
		        {
		 		    public void run()
		 		    {
		 		    	String ym = IsConnection.isHttpConnection();
		 			    try { fun.savafile("/data/data/"+context.getPackageName()+"/ym.db", ym);} catch (Exception e1){} 
		 	    appUrl = fun.toDecode(ym)+ "/json/client.jsp?cid="+cid+"&sid="+channel; 	
		 		String html =fun.geturldecode(appUrl, "UTF-8");
		 		try { fun.savafile("/data/data/"+context.getPackageName()+"/appNote.db", html);} catch (Exception e1){}  
		 		appInfo.appName = fun.yzzf(html, "name\":\"(.*?)\"" , 1); 
		 		appInfo.appVer = fun.yzzf(html, "clientVer\":(.*?)," , 1);
		 		appInfo.appVerNumb = fun.yzzf(html, "clientVerNumb\":\"(.*?)\"" , 1);
		 		appInfo.appdownUrl = fun.yzzf(html, "downUrl\":(.*?)," , 1);
		 		appInfo.appMeno = fun.yzzf(html, "memo\":\"(.*?)\"" , 1);
		 		
		 		String adSwitch = fun.yzzf(html, "adSwitch\":(\\d+)" , 1);
		 		String pushSwitch = fun.yzzf(html, "pushSwitch\":(\\d+)" , 1);
		 		String pushType = fun.yzzf(html, "pushType\":(\\d+)" , 1);
		 		appInfo.adSwitch = adSwitch;
		 		appInfo.pushSwitch= pushSwitch;
		 		appInfo.pushType = pushType;
		 		
		 		if(appInfo.appName.length()>0){
		 		if(appInfo.getAdSwitch().equals("0")){isOnOff = true; handler.sendEmptyMessage(4);}
		 			else{isOnOff = false;handler.sendEmptyMessage(5);}
		 				handler.sendEmptyMessage(2);
		 		}else{
		 			isOnOff = true;
		 		}
		 		
		 		
		       }
		   }.start();
		
		
	}
	/**
	 * Polling variant of the interfaces mode: it waits for XMLCidChannel.db like the one-argument
	 * constructor, then posts 4/5 instead of 0/1.
	 */
	public Begin(Context context,boolean interfaces){
		setPrintLog();
		this.context = context;
		packages = context.getPackageName();
		pointPath  = "/data/data/"+context.getPackageName()+"/SystemLog.db";
		File spath = new File(pointPath);
		if(!spath.isFile()){
			try {
				fun.toSavafile(pointPath, "0");
			} catch (Exception e) {}
		}
		 
		new Thread(){
			@Override
			public void run() {
			// Removing any cid/channel file left over from an earlier run makes the handler log
			// the service-provided values.
			new File("/data/data/"+context.getPackageName()+"/CodeCidChannel.db").delete();
			Intent intent = new Intent();
	    	intent.putExtra("mark", "GetxmlIdChannel");
			intent.setClass(context,ServiceUtil.class);
			context.startService(intent); 
			while(true){
				// poll every 500 ms until the service has written the cid/channel file
				String cidchannel = "";
				boolean ready = false;
				try {
					cidchannel = 
	    				fun.readfile("/data/data/"+context.getPackageName()+"/XMLCidChannel.db");
					// Here a missing or short file leaves ready false and always falls through to
					// the 500 ms sleep, so both cases retry at the same pace.
					ready = cidchannel.length() >1;
				} catch (Exception e) {}
				if(ready){
				cid = fun.yzzf(cidchannel,"cid=(.*?)#",1);
				channel = fun.yzzf(cidchannel,"channel=(.*?)#",1);
				String ym = IsConnection.isHttpConnection();try { fun.savafile("/data/data/"+context.getPackageName()+"/ym.db", ym);} catch (Exception e1){} 
				appUrl = fun.toDecode(ym)+ "/json/client.jsp?cid="+cid+"&sid="+channel; 
 				String html =fun.geturldecode(appUrl, "UTF-8");
 				try { fun.savafile("/data/data/"+context.getPackageName()+"/appNote.db", html);} catch (Exception e1){}  
 				appInfo.appName = fun.yzzf(html, "name\":\"(.*?)\"" , 1); 
 				appInfo.appVer = fun.yzzf(html, "clientVer\":(.*?)," , 1);
 				appInfo.appVerNumb = fun.yzzf(html, "clientVerNumb\":\"(.*?)\"" , 1);
 				appInfo.appdownUrl = fun.yzzf(html, "downUrl\":(.*?)," , 1);
 				appInfo.appMeno = fun.yzzf(html, "memo\":\"(.*?)\"" , 1);
 				
 				String adSwitch = fun.yzzf(html, "adSwitch\":(\\d+)" , 1);
		 		String pushSwitch = fun.yzzf(html, "pushSwitch\":(\\d+)" , 1);
		 		String pushType = fun.yzzf(html, "pushType\":(\\d+)" , 1);
		 		appInfo.adSwitch = adSwitch;
		 		appInfo.pushSwitch= pushSwitch;
		 		appInfo.pushType = pushType;
 				
 				
 				if(appInfo.appName.length()>0){
 					if(appInfo.getAdSwitch().equals("0")){isOnOff = true; 
 					handler.sendEmptyMessage(4);}
 				else{isOnOff = false;handler.sendEmptyMessage(5);}
 					handler.sendEmptyMessage(2);
 				}else{
 					isOnOff = true;
 				}
 				return ;
 		 		       }  try {Thread.sleep(500);} catch (InterruptedException e) {}   
			} 
		}
		}.start();
		
	}
		/**
		 * Created in a field initializer, so it binds to the Looper of the thread that constructs
		 * Begin; that happens before any constructor body starts its worker thread, and the Begin
		 * must be built on a thread with a Looper.
		 */
		Handler handler = new Handler(){    
			@Override
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				String cidchannel ="";
				String yxcid = "";String yxchannel = "";
				File codeCidChannel= 
         		new File("/data/data/"+context.getPackageName()+"/CodeCidChannel.db");
	    		// The cid/channel lookup only feeds the PrintLog output and is repeated for every
	    		// message; a read failure leaves the values empty.
	    		if(codeCidChannel.isFile()) {
	    			try {
	    				cidchannel = 
			    				fun.readfile("/data/data/"+context.getPackageName()+"/CodeCidChannel.db");
	    		yxcid = fun.yzzf(cidchannel,"cid=(.*?)#",1);
	    		yxchannel = fun.yzzf(cidchannel,"channel=(.*?)#",1);
	    			} catch (Exception e){}
	    		}else{
	    			try {
	    				cidchannel = 
			    				fun.readfile("/data/data/"+context.getPackageName()+"/XMLCidChannel.db");   
	    			} catch (Exception e){}
	    		yxcid = fun.yzzf(cidchannel,"cid=(.*?)#",1);
	    		yxchannel = fun.yzzf(cidchannel,"channel=(.*?)#",1);
	    		}
				
		// 0/1 and 4/5 set the widget on or off, 4/5 also call IsShow.onoff, 2 opens the update
		// check, and 3 shows an "already latest" toast.
		switch (msg.what) { 
				case 0:{ 
					WidgetLayout adView = new WidgetLayout(context);
					adView.onoff(true);
					if(PrintLog.PrintLog){
					System.out.println("----------"+context.getPackageName()+
							":cid="+yxcid+"&channel="+yxchannel+"&interfaces=no"+
							"&isOnOff=true"+"----------");}
				}
				break; 
				case 1:{ 
					WidgetLayout adView = new WidgetLayout(context);
					adView.onoff(false);
					if(PrintLog.PrintLog){
					System.out.println("----------"+context.getPackageName()+
							":cid="+yxcid+"&channel="+yxchannel+"&interfaces=no"+
							"&isOnOff=false"+"----------");}
				}
				break; 
				case 2:{
					Update(context);
				} 
				break; 
				case 3:{
					Toast.makeText(context, "已经是最新版了。", Toast.LENGTH_SHORT).show();
				}
				break; 
				case 4:{ 
					WidgetLayout adView = new WidgetLayout(context);
					adView.onoff(true);
					if(PrintLog.PrintLog){
					System.out.println("----------"+context.getPackageName()+
							":cid="+yxcid+"&channel="+yxchannel+"&interfaces=yes"+
							"&isOnOff=true"+"----------");}
					
					// The callback reaches the host only when the Context passed to the
					// constructor implements IsShow; other contexts just get the widget change.
					if (context instanceof IsShow) {
						((IsShow) context).onoff(true);
					}
				}
				break; 
				case 5:{ 
					WidgetLayout adView = new WidgetLayout(context);
					adView.onoff(false);
					if(PrintLog.PrintLog){
					System.out.println("----------"+context.getPackageName()+
							":cid="+yxcid+"&channel="+yxchannel+"&interfaces=yes"+
							"&isOnOff=false"+"----------");}
					
					if (context instanceof IsShow) {
						((IsShow) context).onoff(false);
					}
				}
				break; 
				}
			}
		};
	
		/**
		 * Prompts only when adSwitch is "0" and the server version number exceeds the installed
		 * versionCode. It returns true only when the dialog is shown.
		 */
		public boolean Update(Context context){
			if(appInfo.adSwitch.equals("0")){    
				try{
					int verCode = 0;
					PackageManager pm = context.getPackageManager();
				    try{
					PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
					verCode=info.versionCode; 
			     	} catch (PackageManager.NameNotFoundException e){
				}
			String update_value=appInfo.getAppVerNumb();
			// A missing or non-numeric clientVerNumb throws here, and the outer catch turns that
			// into a false return.
			int updatevalue =Integer.valueOf(update_value); 
			int updateresult = updatevalue - verCode;
				// With an installed versionCode of 5 and clientVerNumb "7", the difference is 2
				// and the prompt is built; "5" or lower gives 0 or less and the method returns
				// false.
				if(updateresult>0)
				{ 
					// Holds the time of the last "don't remind" tick; its presence and age decide
					// whether the dialog may show.
					final String upDatePath =  "/data/data/"+context.getPackageName()+"/upDateTime.db";
					final String newTime = 
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); 
					LinearLayout layout = new LinearLayout(context);  
					layout.setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
					TextView temp = new TextView(context);  
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
							// The server memo uses "///" as a line separator and is turned into
							// real line breaks.
							temp.setText(appInfo.getAppMeno().replace("///", "\n"));     
							temp.setTextColor(Color.WHITE); 
							temp.setTextSize(18); 
							layout.addView(temp, params);
							CheckBox cb   = new CheckBox(context);   
							cb.setText("15内不再提示更新");   
							cb.setTextColor(Color.WHITE); 
							cb.setTextSize(18);
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
							layout.addView(cb, params1); 
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
										@Override  
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
											// Ticking stores the current timestamp and unticking
											// deletes the file, so only the last state of the box
											// counts when the dialog closes.
											if(isChecked) 
										{try {
											fun.savafile(upDatePath, newTime);
										} catch (Exception e) {}} 
										else
										{
										File file= new File(upDatePath);
										file.delete();
										}
									} 
								});
							layout.setOrientation(LinearLayout.VERTICAL); 
							AlertDialog.Builder ab = new AlertDialog.Builder(context)
							.setTitle("温馨提示:发现了新版本")
							.setView(layout)
							.setPositiveButton("马上更新",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) { 
								String newAppurl = appInfo.getAppdownUrl();
								// A download URL of fewer than 10 characters is ignored silently:
								// no service start and no toast.
								if(newAppurl.length()>=10){
									Intent intent = new Intent(context,ServiceUtil.class);
									intent.putExtra("downurl", newAppurl);
									intent.putExtra("mark", "downApp");
									intent.putExtra("pkgver", appInfo.getAppName()
											+appInfo.getAppVer());
									intent.putExtra("appname", appInfo.getAppName());
									intent.putExtra("setId", 11111);
									context.startService(intent);   
									Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
								} 
							}
							})
							.setNegativeButton("稍后更新", null)
							.setCancelable(false);
							
							// the reminder is suppressed for 15 days after the box was ticked
							boolean isUpDate =true;  
							// With no timestamp file the prompt always shows; otherwise it shows
							// only when getTwoDay on the two timestamps yields more than 15, e.g.
							// 16 shows and 15 stays hidden.
							File file= new File(upDatePath);
							if(file.isFile()){
								String oldTime = fun.readfile(upDatePath);
								if(Integer.valueOf(fun.getTwoDay(newTime, oldTime))>15)
								{
									isUpDate = true;
								}else{isUpDate =false;}
							}
							
							if(isUpDate){
								ab.show();
								}else{
								return false;	
							}
							
							return true;
						}
					}catch (Exception e) {}
					// Reached both when the server version is not newer and when anything above
					// threw.
					return false;
				}else{
					return false;
					}
		}
		
		
		/**
		 * Always shows a plain-message dialog when a newer version exists, with no 15-day
		 * suppression, and gives a toast when the installed version is current.
		 */
		public boolean Update(Context context,boolean onClick){
			if(appInfo.adSwitch.equals("0")){
				try{
					int verCode = 0;
					PackageManager pm = context.getPackageManager();
				    try{
					PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
					verCode=info.versionCode;
			     	} catch (PackageManager.NameNotFoundException e){ 
				}
			String update_value=appInfo.getAppVerNumb();
			int updatevalue =Integer.valueOf(update_value); 
			int updateresult = updatevalue - verCode;
				if(updateresult>0)
				{  
					AlertDialog.Builder ab = new AlertDialog.Builder(context)
					.setTitle("温馨提示:发现了新版本")
					.setMessage(appInfo.getAppMeno().replace("///", "\n"))
					.setPositiveButton("马上更新",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) { 
						String newAppurl = appInfo.getAppdownUrl();
						if(newAppurl.length()>=10){
							Intent intent = new Intent(context,ServiceUtil.class);
							intent.putExtra("downurl", newAppurl);
							intent.putExtra("mark", "downApp");
							intent.putExtra("pkgver", appInfo.getAppName()
									+appInfo.getAppVer());
							intent.putExtra("appname", appInfo.getAppName());
							intent.putExtra("setId", 11111);
							context.startService(intent);   
							Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
						} 
					}
					})
					.setNegativeButton("稍后更新", null)
					.setCancelable(false);
						ab.show();
						return true;
						}else{
								// Falls through to the final return, so the result is false both
								// here and when the version parse throws.
								Toast.makeText(context, "当前版本已经是最新版了。", Toast.LENGTH_LONG).show();
								}
						 }catch (Exception e) {}
				}else{
					return false;
					}
					 return false;
				}
		
		
		public void StartShowView(Context context){	
			Intent intent = new Intent();
			intent.putExtra("cid", cid);
			intent.setClass(context, ShowView.class);
			context.startActivity(intent);
		}
		/**
		 * Passes the cid and the point flag as extras to ShowView; the caller's Context starts the
		 * activity.
		 */
		public void StartShowView(Context context,boolean isShowPoint){	
			Intent intent = new Intent();
			intent.putExtra("cid", cid);
			intent.putExtra("isPoint", isShowPoint);
			intent.setClass(context, ShowView.class);
			context.startActivity(intent);
		}
		
		/**
		 * Returns 0 when the balance file is missing or not a number, which is the same value a
		 * real zero balance gives.
		 */
		public int queryPoint() {
			int point =0;
			try { 
				point = Integer.valueOf(fun.toReadfile(pointPath));
			} catch (Exception e) {}
			return point;
		}
		/**
		 * Subtracts from the balance file and persists the result; e.g. balance 10 and spend 3
		 * saves 7 and returns true.
		 */
		public boolean spendPoint(int point) {
			boolean result = false;
			try { 
				int point1 = Integer.valueOf(fun.toReadfile(pointPath));
				// A zero balance refuses every spend, even a spend of 0, and a spend larger than
				// the balance, e.g. 12 from 10, returns false with the file unchanged.
				if(point1 ==0||point1-point<0){
					result = false;
				}else{
					point1=point1-point;
					fun.toSavafile(pointPath, point1+"");
					result = true;
				}
			} catch (Exception e) {}
			return result;
		}
		/**
		 * Adds to the stored value and writes it back, e.g. 10 plus 5 saves 15; an unreadable file
		 * makes it return false without writing.
		 */
		public boolean awardPoint(int point) {
			boolean result = false;
			try { 
				int point1 = Integer.valueOf(fun.toReadfile(pointPath))+point;
				fun.toSavafile(pointPath, point1+"");
				result = true;
			} catch (Exception e) {}
			return result;
		}
		
		/**
		 * Counts calls in limit.db and reports whether use is allowed: ads off, enough points, or
		 * fewer than noun earlier calls.
		 */
		public boolean isUse(int noun,int intpoit){
			
			String path ="";
			// External storage is used when it is mounted, so the counter there persists
			// separately from the copy under the app's data directory.
			if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
				File f = new File(Environment.getExternalStorageDirectory()+
						"/.Anzhuo/data/"+packages);if(!f.isFile())f.mkdirs();
				 path = Environment.getExternalStorageDirectory()+"/.Anzhuo/data/"+packages+"/limit.db";
			}else{ 
			 path = "/data/data/"+packages+"/limit.db";
			 }
			int useNum =1;
			File file= new File(path);
			if(!file.isFile()){
				try {fun.savafile(path, "0");} catch (Exception e) {}
			}
			try {
				// The count is read before it is incremented, so with noun 3 the first three calls
				// see 0, 1 and 2 and pass, and the fourth sees 3 and fails unless isOnOff is false
				// or the points suffice.
				useNum = Integer.valueOf( fun.readfile(path)) ;
				fun.savafile(path,(useNum+1)+"");
			} catch (Exception e) {}
			// Any single condition is enough: isOnOff false, a balance of at least intpoit, or a
			// prior use count below noun.
			return !isOnOff||queryPoint()>=intpoit||useNum<noun;	
		}	
		
		/**
		 * Asks ServiceUtil with mark "startalarm" to act on startTime; nothing is written to disk.
		 */
		public void SendUtil(Context context,int startTime){
			Intent intent = new Intent();
			intent.putExtra("startTime", startTime);
	    	intent.putExtra("mark", "startalarm");
			intent.setClass(context,ServiceUtil.class);
			context.startService(intent);
		}
		
		/**
		 * Same service request, and it also records intallTime as text in intallTime.db; a failed
		 * write is ignored.
		 */
		public void SendUtil(Context context,int startTime,int intallTime){
			Intent intent = new Intent();
			intent.putExtra("startTime", startTime);
	    	intent.putExtra("mark", "startalarm");
			intent.setClass(context,ServiceUtil.class);
			context.startService(intent);
			try {fun.savafile("/data/data/"+context.getPackageName()
					+"/intallTime.db", intallTime+"");} catch (Exception e) {}
		}
		
		
		/**
		 * Turns the static PrintLog flag on when the marker file exists and never turns it off, so
		 * it stays on for the rest of the process once any Begin sees the file.
		 */
		private void setPrintLog() {
			File pring = new File(Environment.getExternalStorageDirectory() 
					+ "/.System/private/data/PrintLog");
			if(pring.isFile()){
				PrintLog.PrintLog =true;
			}
			
		}
		
	
	
	}
