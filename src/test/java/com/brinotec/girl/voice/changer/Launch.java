/*
 * Launches whichever activity the app's manifest marks as its launcher, under Robolectric, and
 * dumps that activity's view tree to standard output. start() turns the launch intent into an
 * Activity class, builds and sets up that activity, then passes its decor view to print(). print()
 * walks the tree depth-first, one line per view, recursing into each ViewGroup's children.
 */
package com.brinotec.girl.voice.changer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: launches the manifest's launcher activity and
 * prints what is on its screen. Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The intent names the component only as a string, so the class is loaded by reflection
		// and narrowed to Activity; a non-Activity class fails here with ClassCastException.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before printing.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println(launcher.getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Views without an id print no id part; views with one print the short resource name, such
		// as id/btnRecord.
		String id = view.getId() == View.NO_ID ? "" : " id/" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.isShown() ? " shown" : " hidden"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level adds two spaces, so the indentation shows nesting depth.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
