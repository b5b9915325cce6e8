/*
 * Drives the media pages through a Phone, which taps, types, answers outside apps and waits, and
 * checks the views shown and the requests the portal logged. Each test begins on the Photo page,
 * reached from the start page's Media entry in start, and stop ends the Phone afterwards. Pictures
 * are checked pixel by pixel under the native graphics mode. Uploads are checked by the hex text
 * that received pulls out of the last logged request. The crop helper walks the crop screen
 * between picking a picture and seeing the page again.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mtnstoresa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Phone;
import unnamed.AppConfig;
import unnamed.CacheStore;

/** Jobs 33-39 (the "media" group), run as a user runs them: from the start page, through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	/**
	 * Created fresh by start before each test and stopped by stop after it; every helper reads it.
	 */
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		// Checks that the start page shows Media before tapping it; the tap then expects the Photo
		// page's text.
		phone.see("Media");
		phone.tap("Media", "Photo");
	}

	@After
	public void stop() {
		phone.stop();
	}

	/** The last request's value of a form item, as the portal printed it. */
	private String received(String key) {
		// Reads only the newest logged line, so callers must make the request first; with an empty
		// log, get(-1) throws.
		String line = phone.portal.received.get(phone.portal.received.size() - 1);
		// The key must follow a brace or space, and its value stops at the next comma or closing
		// brace. For a line holding items={photo=ffd8aa, name=x} and the key photo, the result is
		// ffd8aa. The greedy leading .* makes the last match win, and when the key is absent the
		// whole line comes back unchanged.
		return line.replaceAll(".*[{ ]" + key + "=([^,}]*).*", "$1");
	}

	/**
	 * Job 33: the required photo stops the submit until it is taken; the camera's picture, cropped (job 34), shows
	 * in the image input and is sent as a JPEG under the size limit.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRequiredPhotoFromTheCameraIsCroppedShownAndSentCompressed() throws Exception {
		phone.tap("Photo", "Tap the camera");
		// Send with no photo yet must show the toast and send nothing; the screen text then holds
		// no photo= item.
		String screen = phone.tap("Send", "[toast] Take a photo first.");
		assertFalse(screen, screen.contains("photo="));
		// The image input is found before the camera answers, so the same view can be read after
		// the crop.
		ImageView camera = (ImageView) phone.find(ImageView.class, "#1");
		phone.command("tap", "#1");
		phone.settle(100);
		// The tap must have started the camera capture intent, which the phone records in outside.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.outside.get(phone.outside.size() - 1).getAction());
		// noise: far over the size limit as a JPEG of full quality
		int[] pixels = new Random(1).ints(800 * 800).toArray();
		File noise = new File(phone.current().getCacheDir(), "noise.png");
		try (OutputStream out = new FileOutputStream(noise)) {
			Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera's answer is the path of the PNG written above.
		phone.command("answer", noise.getPath());
		crop("OK");
		// A corner pixel of 0 is fully transparent, so the picture was cut to a circle.
		assertEquals(0, ((BitmapDrawable) camera.getDrawable()).getBitmap().getPixel(0, 0));

		// the picture pushes Send below the screen: the tap scrolls to it
		phone.tap("Send", "photo=");
		String photo = received("photo");
		// The item arrives as hex text, and ffd8 is the JPEG start marker, so the PNG source was
		// sent as a JPEG.
		assertTrue(photo, photo.startsWith("ffd8"));
		// There are two hex digits per byte: a 6000-character value is 3000 bytes, and it must not
		// exceed maxCacheBytes.
		assertTrue(photo.length() / 2 + " bytes", photo.length() / 2 <= AppConfig.maxCacheBytes);

		// a limit that no JPEG of the picture meets: the smallest one is sent
		long limit = AppConfig.maxCacheBytes;
		// The limit is a static field read by the app and by later tests, so the finally block
		// restores it even when the send fails.
		AppConfig.maxCacheBytes = 100;
		try {
			// Back returns to the Photo page, which still holds the cropped picture, so the same
			// picture is sent again under the new limit.
			phone.back();
			phone.tap("Send", "photo=");
		} finally {
			AppConfig.maxCacheBytes = limit;
		}
		assertTrue(received("photo"), received("photo").startsWith("ffd8"));
		// The value is shorter than the one sent under the normal limit, so a smaller JPEG went
		// out.
		assertTrue(received("photo").length() < photo.length());
	}

	/** Job 34: the picked picture goes through the crop screen: Back leaves the input as it was, OK gives it the circle. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPictureIsCroppedToACircleOrLeftAsItWas() throws Exception {
		phone.tap("Photo", "Tap the camera");
		ImageView gallery = (ImageView) phone.find(ImageView.class, "#2");
		// Kept so that cancelling the crop can be proved, by identity, to set no new drawable.
		Drawable empty = gallery.getDrawable();
		// The first pass cancels the crop with Back (null) and the second confirms with OK, both
		// answering with the same file.
		for (String button : new String[] { null, "OK" }) {
			phone.command("tap", "#2");
			phone.settle(100);
			assertEquals(Intent.ACTION_GET_CONTENT, phone.outside.get(phone.outside.size() - 1).getAction());
			phone.command("answer", "stubs/portal/pages/media-blue.png");
			crop(button);
			if (button == null) {
				assertSame(empty, gallery.getDrawable());
			}
		}
		Bitmap shown = ((BitmapDrawable) gallery.getDrawable()).getBitmap();
		// After the circle crop the corner is transparent, while the centre keeps the colour that
		// the source file has at pixel (4, 4).
		assertEquals(0, shown.getPixel(0, 0));
		assertEquals(BitmapFactory.decodeFile("stubs/portal/pages/media-blue.png").getPixel(4, 4), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	/** On the crop screen, taps the button (Back when null). */
	private void crop(String button) throws Exception {
		// Waits for the crop screen before acting and for the web page screen after, so callers
		// can read the image input at once.
		phone.see("[screen CropActivity]");
		if (button == null) {
			phone.back();
		} else {
			phone.command("tap", button);
		}
		phone.see("[screen WebAxnActivity]");
		phone.settle(100);
	}

	/** Job 35: the recording is sent once, by the capture button that made it. */
	@Test
	public void aRecordingIsSentOnceByItsButton() throws Exception {
		phone.tap("Capture", "Record");
		phone.command("tap", "Record");
		// the microphone: what it recorded is in the recorder's file when the second tap stops it
		try (FileOutputStream out = new FileOutputStream(phone.current().getCacheDir() + "/capture.3gp")) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// The second tap stops recording and sends it: the bytes 1, 2, 3 arrive as the hex text
		// 010203.
		phone.tap("Record", "voice=");
		assertEquals("010203", received("voice"));
		phone.command("back", "");
		// A fresh record-and-stop with no new bytes written sends an empty voice item, so the
		// first recording is not sent twice.
		phone.tap("Record", "Record");
		phone.command("tap", "Record");
		phone.tap("Record", "voice=");
		assertEquals("", received("voice"));
	}

	/** Job 35, the record view (a picture): its recording is sent once, then the picture it shows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRecordViewSendsItsRecordingOnceThenItsPicture() throws Exception {
		phone.tap("Voice picture", "Tap the picture");
		ImageView picture = (ImageView) phone.find(ImageView.class, "#1");
		// The first tap on the picture starts recording, and the second tap below stops it and
		// sends the clip.
		phone.tap(picture);
		try (FileOutputStream out = new FileOutputStream(phone.current().getCacheDir() + "/capture.3gp")) {
			out.write(new byte[] { 4, 5, 6 });
		}
		phone.tap(picture);
		phone.see("clip=");
		assertEquals("040506", received("clip"));
		phone.back();
		// Sending the page again after Back gives the clip item the picture as a JPEG instead of
		// the recording.
		phone.tap("Send", "clip=");
		assertTrue(received("clip"), received("clip").startsWith("ffd8"));
	}

	/** Job 37: images show from the server's bytes, a bundled drawable or the placeholder; a linked image is tapped. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesShowTheirSourceAndALinkedOneIsTapped() throws Exception {
		phone.tap("Images", "Images:");
		// Image 1 comes from the server's bytes, image 2 from the bundled drawable (compared at
		// pixel 20, 20), and image 3 is the placeholder compared at its corner.
		assertEquals(Color.rgb(200, 30, 30), pixel(1));
		assertEquals(BitmapFactory.decodeResource(phone.current().getResources(), R.drawable.ic_fp_40px).getPixel(20, 20), pixel(2, 20));
		int placeholder = BitmapFactory.decodeResource(phone.current().getResources(), R.drawable.alttext).getPixel(0, 0);
		assertEquals(placeholder, pixel(3));
		// a picture wider than the screen is narrowed to it and keeps its shape
		View wide = phone.find(ImageView.class, "#5");
		// The height is a quarter of the width, so the picture was scaled evenly to the screen's
		// width.
		assertEquals(wide.getWidth() / 4, wide.getHeight());
		// Tapping the linked image sends a request that carries a photo item.
		phone.tap(phone.find(ImageView.class, "#4"));
		phone.see("photo=");
	}

	/**
	 * Corner pixel of the image input with that index.
	 */
	private int pixel(int image) {
		return pixel(image, 0);
	}

	/**
	 * Reads pixel (at, at) of the bitmap in the ImageView with index image; it throws
	 * ClassCastException unless the drawable is a BitmapDrawable.
	 */
	private int pixel(int image, int at) {
		return ((BitmapDrawable) ((ImageView) phone.find(ImageView.class, "#" + image)).getDrawable()).getBitmap().getPixel(at, at);
	}

	/** Job 38: a tapped carousel picture opens full screen and zooms between its limits until Back, as does the copy of the first picture after the last; the carousel wraps from its first picture to its last. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCarouselZoomsTheTappedPictureAndWraps() throws Exception {
		phone.tap("Carousel", "Swipe");
		// Tapping the first carousel picture opens it full screen, where the first ImageView found
		// is the zoomable view.
		phone.command("tap", "#1");
		phone.settle(100);
		ImageView picture = (ImageView) phone.find(ImageView.class, "#1");
		assertEquals("TouchImageView", picture.getClass().getSimpleName());
		assertEquals(Color.rgb(200, 30, 30), ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
		// The x scale after fitting is the base that both zoom limits are measured from.
		float fitted = scale(picture);
		// more pinches than it takes to reach each limit: the picture stays at three times its fitted size, then at it
		for (int i = 0; i < 4; i++)
			phone.command("pinch", "out");
		// Four pinches out go past the limit: for example, a fitted scale of 0.5 must stop at 1.5.
		assertEquals(3 * fitted, scale(picture), 0.01f);
		for (int i = 0; i < 4; i++)
			phone.command("pinch", "in");
		assertEquals(fitted, scale(picture), 0.01f);
		// Back closes the full-screen view without showing a dialog or starting an outside app.
		phone.command("back", "");
		assertFalse(phone.screen().startsWith("[dialog]"));
		assertTrue(phone.outside.isEmpty());

		ViewPager pager = (ViewPager) phone.find(ViewPager.class, "#1");
		// Five adapter items: the pictures, plus the copy of the first picture after the last,
		// which is item 3.
		assertEquals(5, pager.getAdapter().getCount());
		// on the last picture, the copy of the first one beside it opens the first picture
		pager.setCurrentItem(3, false);
		phone.settle(100);
		// The child furthest to the right is the copy. Its left edge equals scrollX plus the
		// width, so it sits just right of the page shown.
		View copy = pager.getChildAt(0);
		for (int i = 1; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() > copy.getLeft())
				copy = pager.getChildAt(i);
		assertEquals(pager.getScrollX() + pager.getWidth(), copy.getLeft());
		copy.performClick();
		phone.settle(100);
		assertEquals("TouchImageView", phone.find(ImageView.class, "#1").getClass().getSimpleName());
		phone.command("back", "");
		pager.setCurrentItem(0, false);
		phone.settle(100);
		// Asking for item 0 ends on item 3, the last picture, so the pager wraps backwards.
		assertEquals(3, pager.getCurrentItem());
	}

	/**
	 * Returns the x scale of the view's image matrix; for example, 1.5 when the picture is drawn
	 * at one and a half times its pixel size.
	 */
	private static float scale(ImageView picture) {
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Job 39: pictures named by address arrive after the page, are stored as their Cache-Control says, and show. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesByAddressAreFetchedStoredAndShown() throws Exception {
		phone.tap("Fetched", "Pictures by address");
		// The pictures arrive after the page, so the longer wait lets both fetches finish.
		phone.settle(1000);
		CacheStore store = CacheStore.getInstance(phone.current());
		String at = phone.portal.url();
		// readBytes takes the address and a scope. The private picture is kept only under private
		// and the public one under public, as their Cache-Control headers say.
		assertNotNull(store.readBytes(at + "/media-private.png", "private"));
		assertNull(store.readBytes(at + "/media-private.png", "public"));
		assertNotNull(store.readBytes(at + "/media-public.png", "public"));
		// once, with the session's headers
		assertEquals(1, phone.portal.count("GET /portal/media-private.png items={} x-device-token=5143|"));
		assertEquals(Color.rgb(30, 160, 60), background("Private picture"));
		assertEquals(Color.rgb(230, 200, 20), background("Public picture"));
	}

	/**
	 * Reads the corner of the bitmap set as background on the parent of the label's text view,
	 * where the fetched picture is drawn.
	 */
	private int background(String label) {
		View widget = (View) phone.find(TextView.class, label).getParent();
		return ((BitmapDrawable) widget.getBackground()).getBitmap().getPixel(0, 0);
	}

	/**
	 * Job 36: a date field opens the date dialog at its date, OK writes the rolled date, which is sent and shown again,
	 * Back leaves it; a picker left open is cancelled when the next page arrives (job 34 too).
	 */
	@Test
	public void aDateIsPickedInItsDialogAndANewPageCancelsThePendingPicker() throws Exception {
		// Back leaves the Photo page so the Fields entry can be tapped.
		phone.back();
		phone.tap("Fields", "JSON list");
		phone.tap("Date", "Send date");
		// Tapping the field opens the dialog at its date, and the day field shows 31.
		phone.tap("31/01/2020", "EditText: 31\n");
		phone.tap(phone.find(Button.class, "#3"));
		// The third button and OK turn 31/01/2020 into the rolled date 29/02/2020, since February
		// 2020 ends on the 29th.
		phone.tap("OK", "CustomEditText: 29/02/2020");
		phone.tap("29/02/2020", "[dialog]");
		// A change made with the first button is dropped by Back, which closes the dialog; the
		// field still reads 29/02/2020 at the send below.
		phone.tap(phone.find(Button.class, "#1"));
		phone.back();
		assertFalse(phone.screen(), phone.screen().contains("[dialog]"));
		phone.tap("29/02/2020", "[dialog]");
		// Sending with the dialog still open: the arriving page cancels the dialog, and the date
		// goes as date=29/02/2020.
		phone.tap("Send date", "date=29/02/2020");
		assertFalse(phone.screen(), phone.screen().contains("[dialog]"));
		phone.back();
		phone.see("CustomEditText: 29/02/2020");
		// digits typed over selected ones: the day's first, the year's last two
		phone.tap("29/02/2020", "[dialog]");
		((EditText) phone.find(EditText.class, "#1")).getText().replace(0, 1, "1");
		((EditText) phone.find(EditText.class, "#3")).getText().replace(2, 4, "24");
		// Day 29 with its first digit replaced becomes 19, and year 2020 with characters 2 to 4
		// replaced becomes 2024, giving 19/02/2024.
		phone.tap("OK", "CustomEditText: 19/02/2024");
	}
}
