/*
 * A hand-run driver rather than an assertion test. run launches the splash, opens the container
 * with open, then feeds each step to step and prints the screen. The shared fields container and
 * start carry the current activity and the launch intent between steps. pass is the only way time
 * moves, so every step ends with it. Helpers walk the view tree depth-first to find, click and
 * describe views.
 */
package com.telvevel.gaming.mysticlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host: Robolectric starts WelcomeActivity as the Android launcher does,
 * creates LupiRockService and hands its binder to bindService as Android would (-Dservice=none
 * hands none), follows the splash into ContainerActivity, then runs the steps of -Dsteps
 * (separated by ';') as a user would, printing the screen after each. Not run by the test command:
 *   mvn -q test -Dtest=AppLauncher -Dlupi.scan.address=127.0.0.1 -Dsteps="wait 2; tap lighting; back"
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	/**
	 * Replaced by every open, so steps always act on the newest ContainerActivity.
	 */
	private ActivityController<ContainerActivity> container;
	/**
	 * The intent the splash started, reused by each open so restarts get the same extras.
	 */
	private Intent start;

	/** The speaker takes PCM at its playing pace, as an audio device does. */
	static void paceAudio() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			try {
				// Sleeps for the playing time of the buffer at 4 bytes per frame. For example,
				// 17640 bytes at 44100 Hz is 100 ms.
				Thread.sleep(data.length * 1000L / (track.getSampleRate() * 4));
			} catch (InterruptedException e) {
			}
		});
	}

	@Test
	public void run() throws Exception {
		paceAudio();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		print("splash", welcome);
		// Gives the splash time to start ContainerActivity before its intent is taken.
		pass(1);
		// getNextStartedActivity removes the intent from the queue, so print does not report it
		// again.
		start = shadowOf(welcome).getNextStartedActivity();
		open();
		for (String step : System.getProperty("steps", "wait 1").split(";")) {
			if (!step.trim().isEmpty()) {
				// Splits at the first space only, so arguments such as "drag 10 -5" keep their own
				// spaces.
				step(step.trim().split(" ", 2));
				print(step.trim(), container.get());
			}
		}
	}

	/** A new LupiRockService bound to a new ContainerActivity, as Android starts them. */
	private void open() {
		if (!"none".equals(System.getProperty("service"))) {
			LupiRockService service = Robolectric.setupService(LupiRockService.class);
			// Without this registration, bindService from the activity gets no binder, as with
			// -Dservice=none.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(RuntimeEnvironment.getApplication(), LupiRockService.class), service.onBind(start));
		}
		container = Robolectric.buildActivity(ContainerActivity.class, start).setup();
		print("open " + start.getComponent().getShortClassName(), container.get());
	}

	private void step(String[] words) throws Exception {
		ContainerActivity activity = container.get();
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "wait": pass(Double.parseDouble(arg)); break;
		// arg is a resource id name, resolved in the activity's package.
		case "tap": activity.findViewById(activity.getResources().getIdentifier(arg, "id", activity.getPackageName())).performClick(); break;
		case "back": activity.onBackPressed(); break;
		case "bluetooth": BluetoothAdapter.getDefaultAdapter().enable(); break;
		case "search": shadowOf(activity).clickMenuItem(R.id.action_searching); break;
		case "ok": dialogButton(DialogInterface.BUTTON_POSITIVE); break;
		case "cancel": dialogButton(DialogInterface.BUTTON_NEGATIVE); break;
		// The same index serves as child index, position and item id lookup.
		case "row": case "cell": {
			AdapterView<?> list = find(screen(), AdapterView.class);
			int i = Integer.parseInt(arg);
			list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			break;
		}
		case "edit": case "delete": {
			AdapterView<?> list = find(screen(), AdapterView.class);
			int i = Integer.parseInt(arg);
			AdapterContextMenuInfo info = new AdapterContextMenuInfo(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			// The anonymous item carries the menu info that a long press on row i would supply,
			// and is delivered as a context-menu selection.
			RoboMenuItem item = new RoboMenuItem(words[0].equals("edit") ? R.id.menu_lupilist_edit : R.id.menu_lupilist_delete) {
				@Override
				public ContextMenuInfo getMenuInfo() {
					return info;
				}
			};
			activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
			break;
		}
		// Sets the text of the first EditText found under the container.
		case "type": find(screen(), EditText.class).setText(arg); break;
		// Clicks the first TextView whose text equals arg exactly.
		case "press": click(screen(), arg); break;
		case "drag": {
			View wheel = activity.findViewById(R.id.colorPickerView);
			String[] xy = arg.split(" ");
			long now = SystemClock.uptimeMillis();
			// Sends DOWN and then MOVE at the wheel's centre plus the x and y offset, both stamped
			// with the same time; no UP follows.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE }) {
				wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f + Float.parseFloat(xy[0]),
						wheel.getHeight() / 2f + Float.parseFloat(xy[1]), 0));
			}
			break;
		}
		case "pick": {
			Fragment player = activity.getFragmentManager().findFragmentById(R.id.container);
			// Hands the file to the shown fragment as a successful result for request code 3000,
			// as if a picker had returned it.
			player.onActivityResult(3000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
			break;
		}
		case "rotate": container.recreate(); break;
		// Backs out of the list, lets it finish, tears the activity down, then binds a new service
		// and a new activity.
		case "restart": activity.onBackPressed(); pass(1); container.pause().stop().destroy(); open(); break;
		// Unknown words are printed and skipped, and the step still waits.
		default: System.out.println("?? " + words[0]);
		}
		// Every step, including unknown ones, gets 100 ms for its effects to settle.
		pass(0.1);
	}

	/** Lets the given seconds pass, for the main looper and for the threads that talk to devices. */
	private static void pass(double seconds) throws InterruptedException {
		// Runs ceil(seconds × 10) rounds of 100 ms, so 0.05 s still makes one round.
		for (int i = 0; i < seconds * 10; i++) {
			// Real sleep lets background device threads run; idleFor then advances the main
			// looper's clock by the same amount.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Runs anything that became due on the main looper after the last round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses the most recently created dialog, whether or not it is still showing.
	 */
	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	private View screen() {
		return container.get().findViewById(R.id.container);
	}

	/**
	 * Depth-first in child order; returns the first match, or null when none is found.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * A match whose performClick returns false lets the search go on to later siblings.
	 */
	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view.performClick();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	/**
	 * A hidden view drops its whole subtree. Each visible view adds at most one token: text,
	 * progress, content description, or its class name when it is a leaf outside android classes.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(" [").append(((TextView) view).getText()).append(']');
		else if (view instanceof ProgressBar)
			out.append(" [progress]");
		else if (view.getContentDescription() != null)
			out.append(" <").append(view.getContentDescription()).append('>');
		else if (!view.getClass().getName().startsWith("android") && !(view instanceof ViewGroup))
			out.append(" (").append(view.getClass().getSimpleName()).append(')');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static void print(String step, Activity activity) {
		StringBuilder out = new StringBuilder("== ").append(step).append(" -> ").append(activity.getClass().getSimpleName());
		if (activity.isFinishing())
			out.append(" (finishing)");
		// Only MysticLightActivity reports a fragment and whether its device manager is bound.
		if (activity instanceof MysticLightActivity) {
			Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
			out.append("\n   fragment: ").append(shown == null ? "none" : shown.getClass().getSimpleName())
					.append(((MysticLightActivity) activity).getDeviceManager() == null ? ", unbound" : ", bound");
		}
		out.append("\n   screen:");
		texts(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("\n   dialog:");
			texts(dialog.getWindow().getDecorView(), out);
		}
		// Removes the started intent, so each start is printed once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null)
			out.append("\n   started: ").append(started.getAction() != null ? started.getAction() : started.getComponent());
		// The latest toast stays set, so it is printed after every later step until a newer one
		// replaces it.
		if (ShadowToast.getTextOfLatestToast() != null)
			out.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
		System.out.println(out);
	}
}
