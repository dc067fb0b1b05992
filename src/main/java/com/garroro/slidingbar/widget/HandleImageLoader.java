/*
 * Background task that fetches the closed and open handle images from two URLs, args[0] and
 * args[1], decodes them with the given options, and stores them on the drawer, passing each
 * through ImageUtils.flipBitmap when mLTR is false. Drawer fields already set are kept, and a
 * network failure falls back to a bundled image for whichever is still missing. When done, the
 * closed-state image is shown if the drawer is online.
 */
package com.garroro.slidingbar.widget;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class HandleImageLoader extends AsyncTask<String, Void, Drawable[]> {
	private MultiDirectionSlidingDrawer drawer;
	private BitmapFactory.Options options;
	
	HandleImageLoader (MultiDirectionSlidingDrawer drawer, BitmapFactory.Options options) {
		this.drawer = drawer;
		this.options = options;
	}
	
    @Override
    protected final Drawable[] doInBackground(final String... args) {
    	Drawable[] result = null;
    	try {
	    	try {
				URL url = new URL(args[0]);
				URLConnection conn = url.openConnection();
				
				// Connect timeout of 1000ms.
				conn.setConnectTimeout(1000);
				
				URL urlOpen = new URL(args[1]);
				URLConnection connOpen = urlOpen.openConnection();
				// Connect timeout of 1000ms.
				connOpen.setConnectTimeout(1000);
				
				// Both connections are opened before either image is decoded, so a failure on
				// either skips both remote images.
				InputStream is = conn.getInputStream();
				InputStream isOpen = connOpen.getInputStream();
				
				// The ternary decodes only when the field is null; an existing drawable is kept
				// and its stream left unread.
				if (drawer.mLTR) {
					drawer.closeHandleDrawable = drawer.closeHandleDrawable == null ? 
						new BitmapDrawable(drawer.getResources(), 
								BitmapFactory.decodeStream(is, null, options)) : 
						drawer.closeHandleDrawable;
							
					drawer.openHandleDrawable = drawer.openHandleDrawable == null ? 
						new BitmapDrawable(drawer.getResources(), 
								BitmapFactory.decodeStream(isOpen, null, options)) : 
						drawer.openHandleDrawable;
				} else {
					drawer.closeHandleDrawable = drawer.closeHandleDrawable == null ? 
						new BitmapDrawable(drawer.getResources(), 
								ImageUtils.flipBitmap(BitmapFactory.decodeStream(is, null, options))) : 
						drawer.closeHandleDrawable;
							
					drawer.openHandleDrawable = drawer.openHandleDrawable == null ? 
						new BitmapDrawable(drawer.getResources(), 
								ImageUtils.flipBitmap(BitmapFactory.decodeStream(isOpen, null, options))) : 
						drawer.openHandleDrawable;
				}

				
				is.close();
				isOpen.close();
			} catch (final Exception e) {
				// The bundled file is looked up relative to this class's package, and both handles
				// get the same image.
				InputStream is = null;
				// Fall back to the bundled image for each handle drawable still missing.
				if (drawer.closeHandleDrawable == null) {
					is = getClass().getResourceAsStream("handle-blue-resized.png");
					
					if (drawer.mLTR) {
						drawer.closeHandleDrawable = new BitmapDrawable(drawer.getResources(), 
								BitmapFactory.decodeStream(is, null, options));
					} else {
						drawer.closeHandleDrawable = new BitmapDrawable(drawer.getResources(), 
								ImageUtils.flipBitmap(BitmapFactory.decodeStream(is, null, options)));
					}
					if (is != null) {
						is.close();
					}
				}
				
				if (drawer.openHandleDrawable == null) {
					is = getClass().getResourceAsStream("handle-blue-resized.png");
					
					if (drawer.mLTR) {
						drawer.openHandleDrawable = new BitmapDrawable(drawer.getResources(), 
								BitmapFactory.decodeStream(is, null, options));
					} else {
						drawer.openHandleDrawable = new BitmapDrawable(drawer.getResources(), 
								ImageUtils.flipBitmap(BitmapFactory.decodeStream(is, null, options)));
					}
					if (is != null) {
						is.close();
					}
				}
			}
			// Built after remote loading or fallback alike; it stays null only when closing a
			// fallback stream throws IOException, which is logged.
			result = new Drawable[] {drawer.closeHandleDrawable, drawer.openHandleDrawable};
		} catch (final IOException e) {
			Log.i("SlidingBar", "Error Message: " + e.getMessage());
		}
		
		return result;
    }

    @Override
    protected final void onPostExecute(final Drawable[] result) {
    	// Only the closed-state image, result[0], is applied here; the open one is applied by
    	// HandleOpenedListener.
    	if (drawer.isOnline(false)) {
			drawer.handle.setImageDrawable(result[0]);
		}
    }
}
