/*
 * Makes a FrameLayout its whole content, starts the SDK with the app id "example-app", and lets
 * initDrawer add the bar to that layout. It then passes the resume and back-key events on to the
 * drawer.
 */
package com.garroro.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.garroro.slidingbar.Garroro;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

/*
 * A host app's activity: it embeds the sliding bar in its own content layout.
 */
public class ExampleActivity extends Activity {
	MultiDirectionSlidingDrawer drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		setContentView(content);

		Garroro garroro = new Garroro(this, "example-app");
		drawer = garroro.initDrawer(content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawer.onResume();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the drawer alone decides what back does.
		drawer.onBackPressed(this);
	}
}
