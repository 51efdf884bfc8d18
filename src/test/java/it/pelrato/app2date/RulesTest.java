/*
 * Unit checks of rules that the app's background work depends on. Each test builds its own inputs
 * and asserts on return values or on the stored picture table. The rules covered are timestamp
 * round trips, port validation against a configured URL, sorter ordering, the download queue
 * against a local server, neighbour-track lookup, and picture decoding from the database.
 * TestSupport.reset runs after every test, so a test may change the config, the queue or the
 * database.
 */
package it.pelrato.app2date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import it.pelrato.app2date.item.AtrackItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.manager.sorter.AtrackSorter;
import it.pelrato.app2date.manager.sorter.OperSorter;
import it.pelrato.app2date.skimap.kNNHelper;
import it.pelrato.app2date.skimap.data.model.SkiMapPosition;
import it.pelrato.app2date.skimap.data.model.SkiTrack;
import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.FileDownloader;
import it.pelrato.app2date.util.ImageQueueListener;
import it.pelrato.app2date.util.ImageQueueRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The rules the jobs rest on: stamps, the probed port, the sort orders, the download queue, nearby tracks, stored pictures. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Runs after each test even when it fails, so static state changed by one test is handed to
	 * TestSupport.reset before the next one starts.
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void stampsAndServerDates() {
		// Drops the milliseconds: 1712345678901 ms becomes 1712345678000. The equality below only
		// holds if the formatted stamp carries nothing finer than seconds.
		Date now = new Date((new Date().getTime() / 1000) * 1000);
		assertEquals(now, CommonUtil.parseTimestamp(CommonUtil.formatTimestamp(now)));
		assertNull(CommonUtil.parseTimestamp(null));
		assertNull("a stamp that is not one", CommonUtil.parseTimestamp("&ld=2026"));
		// Checked as a round trip from the string side, so parsing and formatting must agree on
		// the same compact pattern.
		assertEquals("2026-12-24", CommonUtil.formatDateCompact(CommonUtil.parseDateCompact("2026-12-24")));
		assertNull(CommonUtil.formatDate(null));
	}

	@Test
	public void probedPortMustBeAPort() {
		// Sets a known port first, so the two rejected inputs can be seen to leave the URL at
		// 8080.
		TestSupport.pointConfigAt(8080);
		// A non-number and a value above 65535 are both refused with false and must not alter the
		// active port.
		assertFalse(ConfigClass.setActiveServerPort("http"));
		assertFalse(ConfigClass.setActiveServerPort("70000"));
		assertEquals("http://localhost:8080/", ConfigClass.getServerUrl());
		// Leading whitespace is tolerated: " 9090" is accepted and becomes the port in the URL.
		assertTrue(ConfigClass.setActiveServerPort(" 9090"));
		assertEquals("http://localhost:9090/", ConfigClass.getServerUrl());
	}

	/**
	 * Builds an operator with only the two fields the operator sorter compares.
	 */
	private static OperatorItem oper(String title, String town) {
		OperatorItem o = new OperatorItem();
		o.setTitle(title);
		o.setTown(town);
		return o;
	}

	/**
	 * Builds a track with only the title and difficulty that the track sorter compares.
	 */
	private static AtrackItem track(String title, int difficulty) {
		AtrackItem t = new AtrackItem();
		t.setTitle(title);
		t.setDifficulty(difficulty);
		return t;
	}

	@Test
	public void sortersBreakTiesByTitle() {
		List<OperatorItem> opers = new ArrayList<OperatorItem>(Arrays.asList(
				oper("Zeta", "Pinzolo"), oper("beta", "Carisolo"), oper("Alfa", "Pinzolo")));
		// Mode 1 orders by title ignoring case. Lowercase "beta" lands between Alfa and Zeta,
		// which a case-sensitive order would put after Zeta.
		new OperSorter(1).sort(opers);
		assertEquals(Arrays.asList("Alfa", "beta", "Zeta"), Arrays.asList(opers.get(0).getTitle(), opers.get(1).getTitle(), opers.get(2).getTitle()));
		// Mode 2 orders by town first, so Carisolo puts beta first. The two Pinzolo operators tie
		// and fall back to title, giving Alfa before Zeta.
		new OperSorter(2).sort(opers);
		assertEquals(Arrays.asList("beta", "Alfa", "Zeta"), Arrays.asList(opers.get(0).getTitle(), opers.get(1).getTitle(), opers.get(2).getTitle()));

		List<AtrackItem> tracks = new ArrayList<AtrackItem>(Arrays.asList(track("Nera", 3), track("Blu", 1), track("Azzurra", 1)));
		// Mode 2 of the track sorter orders by difficulty. The two difficulty-1 tracks tie and are
		// broken by title, so Azzurra precedes Blu, and difficulty 3 comes last.
		new AtrackSorter(2).sort(tracks);
		assertEquals(Arrays.asList("Azzurra", "Blu", "Nera"), Arrays.asList(tracks.get(0).getTitle(), tracks.get(1).getTitle(), tracks.get(2).getTitle()));
		// A null list must be accepted without throwing.
		new AtrackSorter(1).sort(null);
	}

	@Test
	public void downloadQueueSkipsMissingFilesAndGoesOn() throws Exception {
		// Starts the local content server the downloader fetches from.
		TestSupport.startServer();
		final List<String> downloaded = new ArrayList<String>();
		// Records the key of each reported download in callback order.
		ImageQueueListener listener = new ImageQueueListener() {
			public void imageDownloaded(String key, ImageQueueRecord record) {
				downloaded.add(key);
			}
		};
		// Three keys the server has no file for, plus an empty key. None may reach the listener,
		// and they must not stop the queue from reaching the later entries.
		FileDownloader.addToQueue("no_such_file", null, listener);
		FileDownloader.addToQueue("no_such_file_2", null, listener);
		FileDownloader.addToQueue("no_such_file_3", null, listener);
		FileDownloader.addToQueue("", null, listener);
		// Queued twice, yet the expected list holds it once.
		FileDownloader.addToQueue("logo_mdc", null, listener);
		FileDownloader.addToQueue("logo_mdc", null, listener);
		// The extra false argument still downloads and notifies, but the last assertion shows the
		// file stays out of the picture table.
		FileDownloader.addToQueue("webcam_groste", null, listener, false);
		// The test polls for the result below rather than assuming this call blocks until every
		// entry is handled.
		FileDownloader.downloadQueue();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return downloaded.size() == 2;
			}
		});
		// Order is checked too: the successful entries arrive in queue order after the failed ones
		// are skipped.
		assertEquals(Arrays.asList("logo_mdc", "webcam_groste"), downloaded);
		assertTrue(DbHelper.getInstance().containsPic("logo_mdc"));
		assertFalse(DbHelper.getInstance().containsPic("no_such_file"));
		assertFalse("kept out of the pic table", DbHelper.getInstance().containsPic("webcam_groste"));
	}

	@Test
	public void neighbourTracksLeaveOutATrackOfOnePlace() {
		// The triple is the one the map test uses as latitude, longitude and altitude, paired with
		// pixel coordinates on the ski map.
		SkiMapPosition top = new SkiMapPosition(new double[] { 46.23, 10.83, 2100 }, new int[] { 1024, 1024 });
		SkiMapPosition bottom = new SkiMapPosition(new double[] { 46.22, 10.84, 1650 }, new int[] { 2048, 2048 });
		SkiTrack lift = new SkiTrack("Cabinovia", "C3", 0, Arrays.asList(top, bottom));
		// A track whose two points are the same place. It lies at zero distance from top, yet must
		// still be left out.
		SkiTrack stop = new SkiTrack("Stop", "S", 0, Arrays.asList(top, top));
		// With radius 0.062 only the two-point lift is returned, so a track that never leaves one
		// position is excluded whatever its distance.
		assertEquals(Arrays.asList(lift), kNNHelper.findNeighbourTracks(top, Arrays.asList(stop, lift), 0.062));
	}

	/**
	 * Encodes an 8x8 single-colour bitmap as PNG bytes, so a stored picture can be recognised by
	 * reading one pixel after decoding.
	 */
	private static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void storedPictures() throws Exception {
		final DbHelper db = DbHelper.getInstance();
		// a file that is no picture decodes to none, at once
		db.addPic("gps_file", "{\"track\":[]}".getBytes("UTF-8"));
		// Seeded with a non-null bitmap, so the null assertion proves getPicByKey ran and returned
		// null.
		final Bitmap[] decoded = { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) };
		// Decoding runs on its own thread so a hang shows up through the bounded join instead of
		// blocking the test. As a daemon it cannot keep the JVM alive if it does hang.
		Thread decoder = new Thread() {
			public void run() {
				decoded[0] = db.getPicByKey("gps_file");
			}
		};
		decoder.setDaemon(true);
		decoder.start();
		// Waits at most 10 seconds for the decode to end.
		decoder.join(10000);
		assertFalse("decoding ended", decoder.isAlive());
		assertNull(decoded[0]);

		// once the cache of 50 is full, a cached picture keeps its pixels when the next ones are decoded
		for (int i = 0; i <= 51; i++) {
			// Stores 52 pictures, pic_0 to pic_51, each a distinct colour: pic_i is rgb(i, 0, 255
			// - i), so pic_50 is rgb(50, 0, 205).
			db.addPic("pic_" + i, png(Color.rgb(i, 0, 255 - i)));
		}
		// Decodes pic_0 to pic_50 through the cache: 51 pictures, one more than the cache of 50
		// holds.
		for (int i = 0; i <= 50; i++) {
			db.getPicByKey("pic_" + i, true);
		}
		// This bitmap is held across the next decode so its pixels can be checked afterwards.
		Bitmap cached = db.getPicByKey("pic_50", true);
		// pic_51 decoded without the cache flag must carry its own colour, rgb(51, 0, 204).
		assertEquals(Color.rgb(51, 0, 204), db.getPicByKey("pic_51").getPixel(0, 0));
		// The bitmap held from pic_50 must still be rgb(50, 0, 205), so decoding pic_51 did not
		// write into its pixels.
		assertEquals(Color.rgb(50, 0, 205), cached.getPixel(0, 0));
	}
}
