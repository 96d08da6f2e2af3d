/*
 * Checks that the app declares exactly two launcher activities. Each one, started with the
 * launcher intent, must show the schedule button and the number field.
 */
package com.allario.kolling.ocicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void eachLauncherActivityOpensItsScheduleScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app's own activities, so other apps' launcher
		// entries are not counted.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(2, found.size());
		for (ResolveInfo info : found) {
			// Each found class name is loaded and must be an Activity, or asSubclass throws.
			Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, new Intent(launcher).setClass(app, screen)).setup().get();
			// Printing each name shows which screen was open when an assertion fails.
			System.out.println("Opened " + info.activityInfo.name);
			assertTrue(activity.findViewById(R.id.schedule).isShown());
			assertTrue(activity.findViewById(R.id.enternumber).isShown());
		}
	}
}
