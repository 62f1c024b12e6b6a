/*
 * Builds a love letter from two typed names and one of 100 raw text resources, then hands the
 * finished text to showread in the "cd" extra. onCreate wires the views, fills the spinner and
 * constructs a Begin with this activity. The write button checks the names, picks the resource by
 * the spinner position and joins the parts into the letter. onResume and onPause report to
 * MobclickAgent in matching pairs.
 */
package com.peldara.qs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;
import com.view.Begin;

import java.util.Scanner;

/** The main screen: two names and one of the 100 letters R.raw.a1 … a100 make the letter that showread shows. */
public class Peldara extends Activity {
	/**
	 * Assigned in onCreate and read only inside the click listener, so they are set before any
	 * click can happen.
	 */
	private EditText yourname, herename;
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		new Begin(this);

		yourname = (EditText) findViewById(R.id.yourname);
		herename = (EditText) findViewById(R.id.herename);
		spinner = (Spinner) findViewById(R.id.spinner1);
		// Position i shows 第(i+1)封, so position 0 is 第1封 and position 99 is 第100封; the same
		// position picks the resource below.
		String[] labels = new String[100];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = "第" + (i + 1) + "封";
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// 写情书
		((Button) findViewById(R.id.Button1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String your = yourname.getText().toString();
				String her = herename.getText().toString();
				// Either name empty shows the dialog and returns before any activity starts; names
				// are not trimmed, so spaces alone count as a name.
				if (your.length() == 0 || her.length() == 0) {
					new AlertDialog.Builder(Peldara.this).setTitle("温馨提示:")
							.setMessage("名字不能为空！\n请输入你和她的名字。").setPositiveButton("确定", null).show();
					return;
				}
				// The resource is found by name: spinner position 11 gives "a12", which resolves
				// to R.raw.a12.
				int letter = getResources().getIdentifier("a" + (spinner.getSelectedItemPosition() + 1), "raw", getPackageName());
				// The "\A" delimiter matches only at the start of input, so one next() returns the
				// whole file as a single token.
				Scanner scanner = new Scanner(getResources().openRawResource(letter), "UTF-8").useDelimiter("\\A");
				String body = scanner.next().trim();
				scanner.close();
				Intent intent = new Intent(Peldara.this, showread.class);
				// Her name and a full-width colon, the trimmed body, then your name, each ending a
				// line; 小芳, 想你。 and 阿明 give "小芳：\n想你。\n阿明\n".
				intent.putExtra("cd", her + "：\n" + body + "\n" + your + "\n");
				startActivity(intent);
			}
		});

		// 退出
		((Button) findViewById(R.id.Button2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The exit button only finishes this activity.
				finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// Paired with onPause below, so the agent sees every resume followed by a pause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
