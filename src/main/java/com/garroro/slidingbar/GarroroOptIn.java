/*
 * Stores the user's answer to the search-widget consent dialog in the private file GARRORO_OPTIN
 * and decides from it whether the widget may start. After acceptance (save) the file holds
 * "1,<aid>,<sid>"; after a decline or a read failure (clear) it holds "0,<milliseconds>". isOptIn
 * reads the file, reports the outcome through GarroroEvents and may call show, whose buttons use
 * OptinAcceptListener and OptinDeclineListener. The four public methods synchronize on the class,
 * so their reads and writes do not overlap.
 */
package com.garroro.slidingbar;

import android.app.AlertDialog;
import android.content.Context;

import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GarroroOptIn {
	static GarroroEvents events;

	static void writeFile(File file, String obj) throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		// getBytes uses the platform default charset, and the file is overwritten, not appended.
		fileOutputStream.write(obj.getBytes());
		fileOutputStream.close();
	}

	/**
	 * Records a decline with the current time, which starts the quiet period checked in isOptIn.
	 */
	public synchronized static void clear(Context context) {

		File f = new File(context.getFilesDir(), "GARRORO_OPTIN");
		long time = System.currentTimeMillis();
		String opt = "0," + time;

		try {
			writeFile(f, opt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static boolean isOptIn(Context context, String aid,
			String sid, String url, Boolean isCreated) {
		boolean isOptInVal = false;
		events = new GarroroEvents();

		File f = new File(context.getFilesDir(), "GARRORO_OPTIN");
		try {
			if (f.exists()) {
				RandomAccessFile raf = new RandomAccessFile(f, "r");
				byte[] buf = new byte[(int) raf.length()];
				raf.readFully(buf);
				raf.close();

				String optVal = new String(buf);

				if (optVal != null) {
					// Example: a file "0,100000" read at time 120000 gives a delta of 20000, below
					// 30000, so false returns with no dialog; read at 140000, the period has
					// passed and the dialog shows again.
					if (optVal.startsWith("0")) {
						// declined: stay quiet until the waiting time has passed
						String ar[] = optVal.split(",");
						
						// A "0" file with no comma makes ar[1] throw, and the catch below rewrites
						// the file through clear.
						long lastTime = Long.parseLong(ar[1], 10);

						long currTime = System.currentTimeMillis();

						long delta = currTime - lastTime;
						
						long dayTime = 30 * 1000;
						if (delta < dayTime) {
							return isOptInVal;
						}
					} else if (optVal.startsWith("1")) {
						// An earlier acceptance returns true without showing the dialog.
						events.garroroTrackEvent("Optin",
								"previously_accepted");
						isOptInVal = true;
					}
				}
			}
			// With isCreated false the method only reads the file and never prompts.
			if (isCreated && !isOptInVal) {
				events.garroroTrackEvent("Optin", "presented");
				show(context, aid, sid, url);
			}
		} catch (Exception e) {
			// Any exception, including a time that does not parse, resets the file to a fresh
			// decline.
			clear(context);
		}
		return isOptInVal;
	}

	public synchronized static void save(Context context, String aid,
			String sid) {

		File f = new File(context.getFilesDir(), "GARRORO_OPTIN");
		String opt = "1," + aid + "," + sid;
		try {
			writeFile(f, opt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static void show(final Context context, final String aid,
			final String sid, final String url) {

		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Terms of Use");

		builder.setMessage(
				"Thank you for downloading our app, we hope you'll enjoy it! It is our pleasure to enhance your user experience by adding a floating on-top-widget that will enable you to search the web on top of any app. Should you ever become dissatisfied with it, it can be easily removed. Simply drag it to the trash bin. This will not affect the application in any way. Enjoy!")
				.setCancelable(false)
				.setPositiveButton("OK", new OptinAcceptListener(context, aid, sid, url))
				.setNegativeButton("Cancel", new OptinDeclineListener(context));
		
		final AlertDialog alert = builder.create();
		
		try{
			// notInDialog goes false before showing and back to true if show throws, so it stays
			// true whenever no dialog appeared.
			MultiDirectionSlidingDrawer.notInDialog = false;
			alert.show();
		}catch(Exception e){MultiDirectionSlidingDrawer.notInDialog = true;}
		
	}
}
