/*
 * Robolectric tests of the letter flow: the splash handing over to Peldara, writing a letter from
 * two names and a chosen resource, the empty-name guard, the date line on the letter screen, and
 * its save, copy and back buttons. A last test checks that analytics sees resume and pause in
 * pairs. Most tests open showread directly through TestBase.letter with a ready "cd" text instead
 * of going through Peldara.
 */
package com.peldara.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LetterTest extends TestBase {

	@Test
	public void splashFadesInThenOpensTheMainScreen() {
		// The toast appears at once; idling 3000 ms of main-looper time runs the delayed work that
		// starts Peldara and finishes the splash.
		FirstActivity splash = Robolectric.setupActivity(FirstActivity.class);
		assertEquals("启动中...请稍等！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(Peldara.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Peldara's Begin requests a ServiceUtil start; running it here keeps that request from
	 * waiting in the queue for a later assertion.
	 */
	Peldara mainScreen() throws Exception {
		Peldara main = Robolectric.setupActivity(Peldara.class);
		runStartedService(); // the SDK's start, which Peldara begins
		return main;
	}

	@Test
	public void twoNamesAndAChosenLetterOpenTheLetter() throws Exception {
		Peldara main = mainScreen();
		((EditText) main.findViewById(R.id.yourname)).setText("阿明");
		((EditText) main.findViewById(R.id.herename)).setText("小芳");
		Spinner letters = main.findViewById(R.id.spinner1);
		assertEquals(100, letters.getCount());
		assertEquals("第100封", letters.getItemAtPosition(99));
		// Position 11 picks resource a12, which the test reads from src/main/res/raw and trims in
		// the same way Peldara does.
		letters.setSelection(11);
		main.findViewById(R.id.Button1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(showread.class.getName(), intent.getComponent().getClassName());
		String body = read(new File("src/main/res/raw/a12.txt")).trim();
		// The expected extra follows Peldara's layout: her name with a full-width colon, the body,
		// then his name.
		assertEquals("小芳：\n" + body + "\n阿明\n", intent.getStringExtra("cd"));
	}

	@Test
	public void anEmptyNameIsWarnedAboutAndOpensNothing() throws Exception {
		// Only her name is set, so the empty first name triggers the warning.
		Peldara main = mainScreen();
		((EditText) main.findViewById(R.id.herename)).setText("小芳");
		main.findViewById(R.id.Button1).performClick();
		// Null means no activity was started.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The exit button still finishes the screen while the warning is showing.
		main.findViewById(R.id.Button2).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theLetterShowsWithTodaysDate() {
		// Today is taken at UTC+8; the expected line is year年month月day日 with no leading zeros,
		// because the parts are plain ints.
		LocalDate today = LocalDate.now(ZoneOffset.ofHours(8));
		TextView text = letter("小芳：\n想你。\n阿明\n").findViewById(R.id.showtextview);
		assertEquals("小芳：\n想你。\n阿明\n" + today.getYear() + "年" + today.getMonthValue() + "月"
				+ today.getDayOfMonth() + "日", text.getText().toString());
	}

	/**
	 * Clicks save, types the name into the dialog's username_edit field and confirms. It then
	 * idles the main looper so the result message appears, and returns that later dialog, not the
	 * input dialog.
	 */
	AlertDialog saveAs(showread screen, String name) {
		screen.findViewById(R.id.save).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void saveWritesTheShownTextUnderTheGivenName() throws Exception {
		showread screen = letter("小芳：\n想你。\n阿明\n");
		String shown = ((TextView) screen.findViewById(R.id.showtextview)).getText().toString();
		// The file is expected on external storage under the typed name plus ".txt", so 给小芳
		// becomes 给小芳.txt.
		File saved = new File(Environment.getExternalStorageDirectory(), "给小芳.txt");
		AlertDialog message = saveAs(screen, "给小芳");
		// The saved file holds exactly the shown text, including the date line.
		assertEquals(shown, read(saved));
		assertTrue(shadowOf(message).getMessage().toString().contains(saved.getPath()));
	}

	@Test
	public void saveRefusesAnEmptyName() {
		// An empty name gives the refusal message instead of writing a file.
		AlertDialog message = saveAs(letter("想你。\n"), "");
		assertEquals("输入框不能为空！\n情书保存失败！", shadowOf(message).getMessage().toString());
	}

	@Test
	public void copyPutsTheLetterOnTheClipboard() {
		showread screen = letter("想你。\n");
		screen.findViewById(R.id.clip).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item must equal the shown text exactly.
		assertEquals(((TextView) screen.findViewById(R.id.showtextview)).getText().toString(),
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void backClosesTheLetter() {
		showread screen = letter("想你。\n");
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theLetterScreenReportsResumeAndPauseToAnalytics() throws Exception {
		// Debug mode makes the agent log under the tag MobclickAgent, which the test reads.
		MobclickAgent.setDebugMode(true);
		// setup then pause is the first resume/pause pair; waitFor polls until the agent has
		// logged.
		ActivityController<showread> screen = Robolectric.buildActivity(showread.class).setup().pause();
		waitFor(() -> ShadowLog.getLogsForTag("MobclickAgent").size() > 0);
		// Clearing the log means the loop below sees only the lines from the second pair.
		ShadowLog.clear();
		screen.resume().pause(); // the agent says "onResume called before onPause" unless it was told of the pause
		waitFor(() -> ShadowLog.getLogsForTag("MobclickAgent").size() > 0);
		// Every line must contain " session: ", so any other message, such as a warning, fails the
		// test.
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("MobclickAgent")) {
			assertTrue(line.msg, line.msg.contains(" session: "));
		}
	}
}
