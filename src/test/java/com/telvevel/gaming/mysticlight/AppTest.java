/*
 * Robolectric tests of the app's flow. They cover the splash delay, binding LupiRockService and
 * the wait screen that precedes the saved list, the buttons that swap fragments in R.id.container,
 * back handling while binding and after, and keeping the shown screen across stop and recreate.
 * start registers the real service's binder before the activity binds, and idle moves the main
 * looper's clock so the app's delayed steps run.
 */
package com.telvevel.gaming.mysticlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvolix.libandroid.manager.fragment.DefaultWaitFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Advances the main looper's clock by ms and runs every task that becomes due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** ContainerActivity bound to a real LupiRockService, as Android binds it. */
	static ActivityController<ContainerActivity> start(boolean withService) {
		if (withService) {
			LupiRockService service = Robolectric.setupService(LupiRockService.class);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(RuntimeEnvironment.getApplication(), LupiRockService.class), service.onBind(new Intent()));
		}
		return Robolectric.buildActivity(ContainerActivity.class).setup();
	}

	static Fragment shown(ContainerActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void splashShowsTheLogoThenOpensTheContainerAfterOneSecond() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView logo = welcome.findViewById(R.id.LogoView);
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// No start at 900 ms but one at 1000 ms, so the splash waits longer than 900 ms and at
		// most 1000 ms.
		idle(900);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		idle(100);
		assertEquals(ContainerActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void bindingShowsTheWaitScreenThenTheListWithTheFourButtons() {
		ContainerActivity activity = start(true).get();
		assertTrue(shown(activity) instanceof DefaultWaitFragment);
		// The list's buttons stay hidden while the wait screen shows.
		assertEquals(View.GONE, activity.findViewById(R.id.wireless).getVisibility());
		// The wait screen is replaced by the list between 900 ms and 1100 ms after setup.
		idle(900);
		assertTrue(shown(activity) instanceof DefaultWaitFragment);
		idle(200);
		assertTrue(shown(activity) instanceof SavedListFragment);
		for (int id : new int[] { R.id.wireless, R.id.lighting, R.id.pattern, R.id.rocknroll })
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void buttonsReachTheirScreensAndBackReturnsToTheList() {
		ContainerActivity activity = start(true).get();
		idle(1100);
		int[] buttons = { R.id.lighting, R.id.pattern, R.id.rocknroll };
		Class<?>[] screens = { LightingFragment.class, PatternFragment.class, PlayerFragment.class };
		// Each screen is recognised by a view only it contains.
		int[] views = { R.id.colorPickerView, R.id.gridView, R.id.btn_playing };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			idle(10);
			assertEquals(screens[i], shown(activity).getClass());
			assertNotNull(activity.findViewById(views[i]));
		}
		activity.findViewById(R.id.wireless).performClick();
		idle(10);
		assertTrue(shown(activity) instanceof SavedListFragment);
		activity.findViewById(R.id.lighting).performClick();
		idle(10);
		activity.onBackPressed();
		idle(10);
		assertTrue(shown(activity) instanceof SavedListFragment);
		// The lighting screen's view is gone from the hierarchy, not merely hidden.
		assertNull(activity.findViewById(R.id.colorPickerView));
	}

	@Test
	public void backFromTheListShowsTheWaitScreenFinishesAndUnbinds() {
		ContainerActivity activity = start(true).get();
		idle(1100);
		activity.onBackPressed();
		idle(10);
		assertTrue(shown(activity) instanceof DefaultWaitFragment);
		assertTrue(activity.isFinishing());
		assertNull(activity.getDeviceManager());
		// Exactly one service connection has been unbound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void backWhileBindingExitsOnceBound() {
		ContainerActivity activity = start(true).get();
		// Back during binding does not finish at once; the activity finishes once binding
		// completes and never shows the list.
		activity.onBackPressed();
		idle(10);
		assertFalse(activity.isFinishing());
		idle(1100);
		assertTrue(activity.isFinishing());
		assertFalse(shown(activity) instanceof SavedListFragment);
	}

	@Test
	public void theShownScreenOutlivesAStopWhileBindingAndATurnOfTheScreen() {
		ActivityController<ContainerActivity> controller = start(true);
		// Stopped with saved state while binding is still pending, so binding completes while the
		// activity is stopped.
		controller.pause().saveInstanceState(new Bundle()).stop();
		idle(1100);
		controller.start().resume();
		idle(10);
		controller.get().findViewById(R.id.lighting).performClick();
		idle(10);
		// The lighting screen must survive the recreate with its host set on the new activity.
		ContainerActivity activity = controller.recreate().get();
		idle(1100);
		assertTrue(shown(activity) instanceof LightingFragment);
		assertNotNull(((LightingFragment) shown(activity)).host);
		activity.findViewById(R.id.pattern).performClick();
		idle(10);
		assertTrue(shown(activity) instanceof PatternFragment);
		// Back from a screen reached after the recreate still returns to the list instead of
		// exiting.
		activity.onBackPressed();
		idle(10);
		assertTrue(shown(activity) instanceof SavedListFragment);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aBindThatHandsNoServiceShowsServiceFailedAndExits() {
		ContainerActivity activity = start(false).get();
		idle(10);
		assertEquals("Service failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
