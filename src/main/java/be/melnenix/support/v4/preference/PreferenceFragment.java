/*
 * Hosts a framework preference hierarchy inside a support Fragment. onCreate makes the
 * PreferenceManager, onCreateView makes a bare ListView, and onActivityCreated binds the screen to
 * that list. addPreferencesFromResource can run before or after the view exists, because
 * bindPreferences acts only once both the screen and the list are present. Stop, destroy and
 * activity results are forwarded to hidden PreferenceManager methods through reflection.
 */
package be.melnenix.support.v4.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

/**
 * Support-library twin of android.preference.PreferenceFragment: shows a framework preference
 * hierarchy, stored in the default shared preferences, in a ListView.
 */
public class PreferenceFragment extends Fragment {
    /**
     * Handed to the PreferenceManager as the first request code for activities that preferences
     * start; results come back through onActivityResult.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the default shared preferences of the app.
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        // The list gets the standard list id.
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        invokePreferenceManager("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        // Clearing the list makes later bindPreferences calls do nothing until a new view is
        // created.
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invokePreferenceManager("dispatchActivityDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        invokePreferenceManager("dispatchActivityResult", new Class<?>[]{int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    /**
     * Inflates the given XML resource and adds its preferences to the current hierarchy.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        // Passing the current screen merges the new preferences into it; on the first call it is
        // null, so a new root screen is inflated.
        mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
        invokePreferenceManager("setPreferences", new Class<?>[]{PreferenceScreen.class}, mPreferenceScreen);
        bindPreferences();
    }

    public Preference findPreference(CharSequence key) {
        // Returns null until a resource has been added.
        return (mPreferenceScreen == null) ? null : mPreferenceScreen.findPreference(key);
    }

    private void bindPreferences() {
        if (mPreferenceScreen != null && mList != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    private void invokePreferenceManager(String name) {
        // An empty type array selects the overload of the named method that takes no parameters.
        invokePreferenceManager(name, new Class<?>[0]);
    }

    /**
     * The dispatch and set methods of PreferenceManager are not public, hence the reflection.
     */
    private void invokePreferenceManager(String name, Class<?>[] types, Object... args) {
        // Skips all forwarding when onCreate has not yet created the manager.
        if (mPreferenceManager == null) {
            return;
        }
        try {
            // The lookup matches the name and the exact parameter types; a mismatch throws
            // NoSuchMethodException, which is caught below, so the call is silently skipped apart
            // from the printed trace.
            final Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(mPreferenceManager, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
