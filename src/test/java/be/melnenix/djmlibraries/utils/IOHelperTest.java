/*
 * Reads appconfig.json through IOHelper.readFile and then IOHelper.readFileFromAsset, and after
 * each read expects a non-empty result and the same number of open assets as before it.
 */
package be.melnenix.djmlibraries.utils;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.Map;

import lu.belviria.smartpostcard.AppTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.res.android.Registries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reading an asset leaves no asset open (the host counts the open assets in its native registry).
 */
@RunWith(AppTest.Runner.class)
public class IOHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void assetReadsCloseTheAsset() throws Exception {
		// The count before the reads is taken rather than assumed to be zero, since other code may
		// already hold assets open.
		int open = openAssets();
		assertTrue(IOHelper.readFile(app, "appconfig.json").length > 0);
		assertEquals(open, openAssets());
		assertTrue(IOHelper.readFileFromAsset(app, "appconfig.json").length() > 0);
		assertEquals(open, openAssets());
	}

	private static int openAssets() throws Exception {
		// nativeObjToIdMap is a private field of Robolectric's native asset registry, read by
		// reflection; its size is the number of assets currently registered.
		Field map = Registries.NATIVE_ASSET_REGISTRY.getClass().getDeclaredField("nativeObjToIdMap");
		map.setAccessible(true);
		return ((Map<?, ?>) map.get(Registries.NATIVE_ASSET_REGISTRY)).size();
	}
}
