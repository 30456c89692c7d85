package lu.belviria.smartpostcard.features.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardPreferences;
import lu.belviria.smartpostcard.broadcastreceiver.NotificationReceiver;
import lu.belviria.smartpostcard.features.account.HitServerFragment;
import lu.belviria.smartpostcard.features.basket.BasketFragment;
import lu.belviria.smartpostcard.features.image.ImageEditorFragment;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.config.AppConfig;
import lu.belviria.smartpostcard.models.splash.Slides;
import lu.belviria.smartpostcard.stubserver.StubServer;
import lu.belviria.smartpostcard.utils.widget.LuxLogoBackgroundView;
import lu.belviria.smartpostcard.utils.widget.LuxSplashView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a user meets it: launcher, splash, tutorial, main screen, against the replacement server. The first
 * test also leaves a PNG of each screen in target/ (start-1-splash.png, start-2-tutorial.png, start-3-main.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	/** A German device: the configured language is the device's. */
	@Test
	@Config(qualifiers = "de")
	public void launcherReachesMainScreenWithWhatTheServerServed() throws Exception {
		server.setFileVersion(7);
		SplashscreenActivity splash = launch();
		snapshot(splash, "start-1-splash.png");
		waitForRefresh(splash);

		// hitServer is true once the server answered the Hit, which recorded this phone's id
		assertTrue(preferences().hitServer.getValue());
		assertEquals(1, server.hits.size());
		assertEquals(SmartPostcardApplication.getCurrent().getPhoneId(), server.hits.get(0).phoneId);
		// push registration in the configured language
		waitFor(() -> server.registrations.size() == 1, 20);
		StubServer.Registration registration = server.registrations.values().iterator().next();
		assertEquals("notify.example", registration.host);
		assertEquals("de", registration.lang);
		// the basket reminder is scheduled from the stored config (86400 s)
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(86400 * 1000L, alarm.getIntervalMs());
		assertEquals(NotificationReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// the backups hold what the server served
		String slidesBackup = read(folders().getBackupSlideFile());
		assertTrue(slidesBackup, slidesBackup.contains(server.slides.get(0).footer.byLang[3]));
		assertEquals(7, JsonParser.parseString(read(folders().getBackupAppConfigFile())).getAsJsonObject()
				.get("file_version").getAsInt());

		// the tutorial: one page a slide, the server's texts in German, the icon
		TutorialsActivity tutorial = toTutorial(splash);
		assertEquals(server.slides.size(), pager(tutorial).getAdapter().getCount());
		View page = page(tutorial, 0);
		StubServer.Slide slide = server.slides.get(0);
		assertEquals(slide.header.byLang[3], line(page, R.id.mp_view_simple_tutorial_line1));
		assertEquals(slide.center.byLang[3], line(page, R.id.mp_view_simple_tutorial_line2));
		assertEquals(slide.footer.byLang[3], line(page, R.id.mp_view_simple_tutorial_line3));
		ImageView icon = (ImageView) page.findViewById(R.id.mp_view_simple_tutorial_icon);
		waitFor(() -> icon.getDrawable() != null, 20);
		snapshot(tutorial, "start-2-tutorial.png");

		// Skip: the main screen shows the picture step of a new draft card, the basket in its drawer
		tutorial.findViewById(R.id.mp_activity_tutorials_skip_button).performClick();
		assertTrue(tutorial.isFinishing());
		SmartPostcardNavigationDrawerActivity main = next(tutorial, SmartPostcardNavigationDrawerActivity.class);
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ImageEditorFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mp_navigation_drawer) instanceof BasketFragment);
		Cursor drafts = SmartPostcardContentProvider.QueryCard.getAllNotSavedCard(main.getContentResolver());
		assertEquals(1, drafts.getCount());
		drafts.close();
		snapshot(main, "start-3-main.png");
	}

	@Test
	public void splashFallsBackToBundledAssetsWhenServerIsDown() throws Exception {
		server.stop();
		SplashscreenActivity splash = launch();
		TutorialsActivity tutorial = toTutorial(splash);

		Slides asset = new org.simpleframework.xml.core.Persister().read(Slides.class,
				tutorial.getAssets().open("splashViewInfos.xml"));
		assertEquals(asset.getSlide().size(), pager(tutorial).getAdapter().getCount());
		assertEquals(asset.getSlide().get(0).getCenter().getEn(), line(page(tutorial, 0), R.id.mp_view_simple_tutorial_line2));
		assertEquals(1, preferences().getAppConfig().getFile_version());
		assertFalse(folders().getBackupSlideFile().exists());
		assertFalse(folders().getBackupAppConfigFile().exists());
		assertFalse(preferences().hitServer.getValue());
	}

	/** A corrupt slides backup with the server down: the bundled slides. */
	@Test
	public void corruptSlidesBackupFallsBackToBundledSlides() throws Exception {
		folders().getBackupSlideFile().getParentFile().mkdirs();
		Files.write(folders().getBackupSlideFile().toPath(), "<slides".getBytes(StandardCharsets.UTF_8));
		server.stop();
		TutorialsActivity tutorial = toTutorial(launch());
		Slides asset = new org.simpleframework.xml.core.Persister().read(Slides.class,
				tutorial.getAssets().open("splashViewInfos.xml"));
		assertEquals(asset.getSlide().size(), pager(tutorial).getAdapter().getCount());
	}

	/** Push registration goes over https: a server that answers https only gets it. */
	@Test
	public void pushRegistersOverHttps() throws Exception {
		server.stop();
		server = new StubServer(8004, 443).start();
		launch();
		waitFor(() -> server.registrations.size() == 1, 20);
		assertEquals("notify.example", server.registrations.values().iterator().next().host);
	}

	/** The backups one start writes serve the next start; a newer config from them is stored then. */
	@Test
	public void nextStartReadsBackupsAndStoresNewerConfig() throws Exception {
		server.setFileVersion(2);
		SplashscreenActivity first = launch();
		assertTrue(hasHitServerFragment(first));
		waitForRefresh(first);
		toTutorial(first);
		// the refreshed config goes to the backup only: the stored one is still the asset's
		assertEquals(1, preferences().getAppConfig().getFile_version());

		server.stop();
		SplashscreenActivity second = launch();
		// the server answered the first Hit, so no HitServerFragment this time
		assertFalse(hasHitServerFragment(second));
		TutorialsActivity tutorial = toTutorial(second);
		assertEquals(server.slides.get(0).footer.byLang[2], line(page(tutorial, 0), R.id.mp_view_simple_tutorial_line3));
		assertEquals(2, preferences().getAppConfig().getFile_version());
	}

	@Test
	public void olderConfigDoesNotReplaceStoredOne() throws Exception {
		server.setFileVersion(0);
		server.basketReminder = 60;
		SplashscreenActivity first = launch();
		waitForRefresh(first);
		toTutorial(first);

		server.stop();
		toTutorial(launch());
		AppConfig stored = preferences().getAppConfig();
		assertEquals(1, stored.getFile_version());
		assertEquals(86400, stored.getBasket_reminder());
	}

	/** A slide whose icon the app does not bundle gets it from the server. */
	@Test
	public void iconMissingFromAssetsComesFromServer() throws Exception {
		StubServer.Slide slide = new StubServer.Slide();
		slide.id = 4;
		slide.icon = "_slide4";
		slide.header = new StubServer.Text(true, "Nouveau", "Nieuw", "New", "Neu", "Nei");
		slide.center = new StubServer.Text(false, "Au centre", "In het midden", "In the middle", "In der Mitte", "An der Mëtt");
		slide.footer = new StubServer.Text(false, "En bas", "Onderaan", "At the bottom", "Unten", "Ënnen");
		server.slides.add(slide);
		SplashscreenActivity splash = launch();
		waitForRefresh(splash);
		TutorialsActivity tutorial = toTutorial(splash);

		pager(tutorial).setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		View page = page(tutorial, 3);
		assertEquals("In the middle", line(page, R.id.mp_view_simple_tutorial_line2));
		ImageView icon = (ImageView) page.findViewById(R.id.mp_view_simple_tutorial_icon);
		waitFor(() -> icon.getDrawable() != null, 20);
	}

	/** A left fling leaves the tutorial for the main screen on the last page only. */
	@Test
	public void leftFlingOnLastPageOpensMainScreen() throws Exception {
		TutorialsActivity tutorial = toTutorial(launch());
		ViewPager pager = pager(tutorial);

		fling(pager, -1);
		assertNull(shadowOf(tutorial).getNextStartedActivity());

		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		ShadowLooper.idleMainLooper();
		fling(pager, -1);
		assertTrue(tutorial.isFinishing());
		assertNotNull(next(tutorial, SmartPostcardNavigationDrawerActivity.class));
	}

	/** The white bands of the splash span the screen, their measured width a plain size. */
	@Test
	public void splashBandsSpanTheScreen() throws Exception {
		View root = launch().findViewById(android.R.id.content);
		int bands = 0;
		for (View view : findAll(root, View.class)) {
			if (view instanceof LuxSplashView || view instanceof LuxLogoBackgroundView) {
				assertEquals(root.getWidth(), view.getMeasuredWidthAndState());
				bands++;
			}
		}
		assertEquals(2, bands);
	}

	// ------------------------------------------------------------------ helpers

	private static SplashscreenActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("lu.belviria.smartpostcard");
		return Robolectric.buildActivity(SplashscreenActivity.class, launcher).setup().get();
	}

	/** Lets the splash time run out. */
	private static TutorialsActivity toTutorial(SplashscreenActivity splash) {
		ShadowLooper.idleMainLooper(splash.getResources().getInteger(R.integer.mp_splashscreen_duration), TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return next(splash, TutorialsActivity.class);
	}

	/** Waits, within the splash time, until the splash holds the server's slides and config and the Hit was answered. */
	private void waitForRefresh(SplashscreenActivity splash) throws Exception {
		Fragment fragment = splash.getSupportFragmentManager().findFragmentById(R.id.mp_activity_splashscreen_fragment);
		String footer = server.slides.get(0).footer.byLang[0];
		waitFor(() -> {
			Slides slides = (Slides) field(fragment, "mSlides");
			AppConfig config = (AppConfig) field(fragment, "mAppConfig");
			return slides != null && slides.getSlide().get(0).getFooter() != null
					&& footer.equals(slides.getSlide().get(0).getFooter().getFr())
					&& config != null && config.getFile_version() == server.fileVersion && preferences().hitServer.getValue();
		}, 30);
	}

	private static boolean hasHitServerFragment(SplashscreenActivity splash) {
		for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof HitServerFragment) {
				return true;
			}
		}
		return false;
	}

	private static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static SmartPostcardPreferences preferences() {
		return (SmartPostcardPreferences) SmartPostcardApplication.getCurrent().getPreferences();
	}

	private static lu.belviria.smartpostcard.SmartPostcardFolderManager folders() {
		return SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static ViewPager pager(TutorialsActivity tutorial) {
		return (ViewPager) tutorial.findViewById(R.id.mp_activity_tutorials_viewpager);
	}

	/** The page view of this position (the pager adapter tags its fragments by position). */
	private static View page(TutorialsActivity tutorial, int position) {
		Fragment fragment = tutorial.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mp_activity_tutorials_viewpager + ":" + position);
		return fragment.getView();
	}

	private static String line(View page, int id) {
		TextView line = (TextView) page.findViewById(id);
		return line.getVisibility() == View.VISIBLE ? line.getText().toString() : null;
	}

	/** A quick horizontal swipe across the pager: direction -1 to the left, 1 to the right. */
	private static void fling(View pager, int direction) {
		float y = pager.getHeight() / 2f;
		float from = pager.getWidth() / 2f - direction * 120, to = pager.getWidth() / 2f + direction * 120;
		long down = SystemClock.uptimeMillis();
		float[] xs = {from, from + (to - from) / 3, from + 2 * (to - from) / 3, to};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 15, action, xs[i], y, 0);
			pager.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Draws the activity's window into target/&lt;name&gt;. */
	private static void snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
