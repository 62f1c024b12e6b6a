/*
 * Shows the letter text received in the "cd" extra with today's date appended, and offers four
 * actions: save it as a text file on external storage, copy it to the clipboard, go back, or share
 * it. Sharing posts the text and fixed styling fields to a remote web service on a background
 * thread. It then downloads the image the reply points to into the app's private directory and
 * messages the main-thread handler. The handler shares the image with a fixed recommendation text,
 * or only the text if the download failed.
 */
package com.peldara.qs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.view.Function;
import com.view.widget.WidgetLayout;

import java.io.File;
import java.io.IOException;

public class showread extends Activity {
	private TextView mTextview;
	private Button mSaveButton,mBackButton,mCopyButton,mShareButton;
	String txt = "";
	ProgressDialog progressDialog=null; 
	/**
	 * The handler is created on the main thread, so handleMessage runs there and can close dialogs
	 * and start activities; the share thread only sends it the codes 1 or 0.
	 */
	Handler handler=new Handler(){  
    	public void handleMessage(Message msg) {   
    		// This closes the progress dialog opened by the share button, whichever code arrives.
    		progressDialog.dismiss();
    		
    		if (msg.what==1){
    			Function fun = new Function();
    			try {
					// The image is copied from private storage to the external storage root so the
					// receiving app can read it through a file URI. If the copy throws, the
					// exception is only printed and sharing still goes ahead.
					fun.copyfile("/data/data/com.peldara.qs/screen.png",Environment.getExternalStorageDirectory()+"/screen.png");
					} catch (Exception e) {
					e.printStackTrace();
					}
    			String str = "@sampleauthor,我在使用sampleauthor开发的免费帮你写情书的软件，很好用的，推荐你下载使用！免费下载地址：http://www.wandoujia.com/apps/com.peldara.qs";
    			
    			Uri mmsUri = Uri.parse("mms://"); 
    			Intent intent = new Intent(Intent.ACTION_SEND, mmsUri); 
    			intent.setType("image/jpeg");
    			Uri imageUri = Uri.fromFile(new File( Environment.getExternalStorageDirectory()+"/screen.png")); 
    			intent.putExtra(Intent.EXTRA_SUBJECT, ""); 
    			intent.putExtra(Intent.EXTRA_TEXT, str); 
    			intent.putExtra(Intent.EXTRA_STREAM, imageUri); 
    			startActivity(Intent.createChooser(intent, "请选择分享方式"));    			
  
    		}else{
    			// Code 0 means the image download threw an IOException, so only the text is
    			// offered.
    			String str = "@sampleauthor,我在使用sampleauthor开发的免费帮你写情书的软件，很好用的，推荐你下载使用！免费下载地址：http://www.wandoujia.com/apps/com.peldara.qs";      			  			
    			Uri mmsUri = Uri.parse("mms://"); 
    			Intent intent = new Intent(Intent.ACTION_SEND, mmsUri); 
    			intent.setType("text/plain");
    			intent.putExtra(Intent.EXTRA_SUBJECT, ""); 
    			intent.putExtra(Intent.EXTRA_TEXT, str);
    			startActivity(Intent.createChooser(intent, "请选择分享方式"));    			
    		}
    		
    	}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read);
		
		LinearLayout lay = (LinearLayout)findViewById(R.id.LinearLayout2);
        WidgetLayout widgetLayout = new WidgetLayout(this);
        widgetLayout.init(this,10);
        // The widget fills the width and wraps its height inside LinearLayout2.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lay.addView(widgetLayout,layoutParam);
        lay.invalidate();		
		
		mTextview = (TextView) findViewById(R.id.showtextview);
		mSaveButton = (Button) findViewById(R.id.save);
		mBackButton = (Button) findViewById(R.id.back);
		mCopyButton = (Button) findViewById(R.id.clip);
		mShareButton = (Button) findViewById(R.id.fenxiang);
		
		// 获取当前时间
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		// Time.month is zero-based, so 1 is added; March is stored as 2 and shown as 3. No field
		// is zero-padded.
		int month = time.month + 1;
		int day = time.monthDay;
		String nowtime = year+"年"+month+"月"+day+"日";		
		Intent in = getIntent();
		
		// If the extra is absent, getStringExtra returns null and the concatenation yields the
		// word "null" followed by the date.
		txt=in.getStringExtra("cd")+nowtime;
		mTextview.setText(txt);
		// This lets long letters scroll inside the TextView.
		mTextview.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 保存文件
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FileIO is an inner class of function, so it is built from a fresh outer
				// instance.
				final function.FileIO fun = (new function()).new FileIO(showread.this);
				
				LayoutInflater factory = LayoutInflater.from(showread.this);
				// The layout is inflated without a parent and becomes the dialog body; the OK
				// listener reads the name field back from this same view.
				final View textEntryView = factory.inflate(R.layout.dialog, null);	

				AlertDialog.Builder dlg = new AlertDialog.Builder(showread.this)
				.setTitle("请输入保存情书的名字:")
				.setView(textEntryView)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						String path;
						EditText savename = (EditText) textEntryView.findViewById(R.id.username_edit);
						String inputname = savename.getText().toString();
						// A blank entry shows an error box. Otherwise the file goes to the
						// external storage root as name.txt, so typing letter writes letter.txt
						// there.
						if ( inputname != "" && inputname.length()>0  ){
							path = Environment.getExternalStorageDirectory()+ "/" + inputname + ".txt";
							// 保存文件							
							try {
								// The saved text is txt, the same string shown on screen, date
								// included.
								fun.savafile(path, txt);
								MessageBox( showread.this,"温馨提示:","恭喜！情书保存成功！\n保存位置：\n"+path);
							} catch (Exception e) {
								e.printStackTrace();
								MessageBox( showread.this,"温馨提示:","情书保存失败！");
							}
						}else{
							MessageBox( showread.this,"温馨提示:","输入框不能为空！\n情书保存失败！");
						}
					}
				}).setNegativeButton("取消", null);
				dlg.show();

			}
		});
		
		// 返回
		mBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showread.this.finish();
			}
		});
		
		// 复制到剪切板
		mCopyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					copytext(txt);
					MessageBox( showread.this,"温馨提示:","已成功复制到剪切板\n你现在可以粘贴到其他地方了！");
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		
		// 分享图片
		mShareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog is kept in a field so the handler can dismiss it once the background
				// work reports back.
				progressDialog = ProgressDialog.show(showread.this, "温馨提示", "正在处理情书信息,请稍等..."); 
                // Network work runs off the main thread, and its result reaches the UI only
                // through handler messages.
                new Thread(){  
                    @Override  
                    public void run() {  
                        super.run();  
                		//首次请求页面   						
           				function fun = new function();
           				//根据返回页面提取动态参数
            			String html = fun.getpost("http://www.taichangle.com/taichangle.php", 
            														  new String[] {"text","bjcolor","wzcolor","bkcolor","uploadimg","imgpos","banquan","bjimg","fg"}, 
            														  new String[] {txt,"FFFFFF","323232","808080","","1","超越微博 140 字，sampleauthor 制作","","1"});
            			// The value yzzf returns for the image_url pattern, with group 1, has its
            			// backslashes removed and the site root prefixed, giving the download
            			// address.
            			html = "http://www.taichangle.com/" + fun.yzzf(html, "image_url\":\"(.*?)\"", 1).replace("\\", "");
           				try {
           					fun.download(html, "/data/data/com.peldara.qs/screen.png");
           					// Code 1 tells the handler the image file now exists in the private
           					// directory.
           					handler.sendEmptyMessage(1);
           				} catch (IOException e) {
           					handler.sendEmptyMessage(0);
           				}

                      }  
                  }.start();
            	
			}  
	 	});

	}
	
	// 显示对话框
	public void MessageBox(Activity activity, String title, String text) {
		// The single OK button has no listener, so pressing it only closes the box.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton("确定", null);
		builder.show();
	}
	
	// 复制文字到剪切板
	public void copytext(String text ){
	 	// This uses the older text ClipboardManager, which accepts plain text directly through
	 	// setText.
	 	ClipboardManager chlManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		chlManager.setText(text);
	}
	protected void onResume() {
		super.onResume();
		// The analytics session calls follow the lifecycle: each onResume report is paired with
		// the onPause report below.
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
