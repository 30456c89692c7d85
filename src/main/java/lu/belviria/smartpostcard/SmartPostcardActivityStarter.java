/*
 * Static helpers that build explicit intents for the app's screens, plus the system contact
 * picker, and launch them from an Activity or a support Fragment. The Fragment variants call the
 * fragment's own startActivityForResult, so the result reaches that fragment's handler. Their
 * request codes come from constants on RecipientEditFragment, RecipientEditActivity,
 * RecipientFinderActivity and RecipientRecentActivity, while the Activity variants take the code
 * as a parameter. Two extras carry data: a Recipient under data_recipient, and Slides under
 * intent_slides with an optional cancel-button flag.
 */
package lu.belviria.smartpostcard;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import lu.belviria.smartpostcard.features.account.LoginActivity;
import lu.belviria.smartpostcard.features.faq.FaqActivity;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.features.preferences.ui.SettingsActivity;
import lu.belviria.smartpostcard.features.recipients.RecipientEditActivity;
import lu.belviria.smartpostcard.features.recipients.RecipientEditFragment;
import lu.belviria.smartpostcard.features.recipients.RecipientRecentActivity;
import lu.belviria.smartpostcard.features.recipients.whitepages.RecipientFinderActivity;
import lu.belviria.smartpostcard.features.start.TutorialsActivity;
import lu.belviria.smartpostcard.features.upload.UploadActivity;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.models.splash.Slides;

/**
 * Extra keys below are fixed literals. Results come back to the caller's
 * onActivityResult with the request code.
 */
public class SmartPostcardActivityStarter {

	public static void startCardFirstActivity(Activity activity) {
		// Plain startActivity with no flags, so the drawer screen is pushed on top of the caller
		// in the back stack.
		Intent intent = new Intent(activity, SmartPostcardNavigationDrawerActivity.class);
		activity.startActivity(intent);
	}

	public static void startFaqActivity(Activity activity) {
		Intent intent = new Intent(activity, FaqActivity.class);
		activity.startActivity(intent);
	}

	public static void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	public static void startLoginActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startPickContact(Fragment fragment) {
		// Opens the system pick action on the contacts URI instead of an app screen; the request
		// code comes from RecipientEditFragment, so the calling fragment must check for that code
		// in its result handler.
		fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
				RecipientEditFragment.PICK_CONTACT);

	}

	public static void startRecipientEditActivity(Activity activity) {
		Intent intent = new Intent(activity, RecipientEditActivity.class);
		activity.startActivity(intent);
	}

	public static void startRecipientEditActivityForResult(Fragment fragment) {
		// getActivity() is used as the intent's context, so the fragment must be attached when
		// this is called.
		Intent intent = new Intent(fragment.getActivity(), RecipientEditActivity.class);
		fragment.startActivityForResult(intent, RecipientEditActivity.REQUEST_RECIPIENT);
	}

	public static void startRecipientEditActivityForResult(Fragment fragment, Recipient recipient) {
		Intent intent = new Intent(fragment.getActivity(), RecipientEditActivity.class);
		// Recipient must be one of the types Intent extras accept. The separate request code lets
		// the caller tell a prefilled edit apart from the blank one in the overload above.
		intent.putExtra("data_recipient", recipient);
		fragment.startActivityForResult(intent, RecipientEditActivity.REQUEST_EDIT_FOR_NEW_RECIPIENT);
	}

	/**
	 * start whitepages activity
	 */
	public static void startRecipientWhitepagesFinderActivityForResult(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), RecipientFinderActivity.class);
		fragment.startActivityForResult(intent, RecipientFinderActivity.REQUEST_CODE_FIND);
	}

	/**
	 * start recipient recent activity
	 */
	public static void startRecipientRecipientRecentActivityForResult(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), RecipientRecentActivity.class);
		fragment.startActivityForResult(intent, RecipientRecentActivity.REQUEST_CODE_RECENT);
	}

	public static void startSettingActivity(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}

	public static void startTutorial(Activity activity, Slides slides) {
		Intent intent = new Intent(activity, TutorialsActivity.class);
		// This overload puts no cancel-button extra at all, so the key is simply absent for the
		// tutorial screen.
		intent.putExtra("intent_slides", slides);
		activity.startActivity(intent);
	}

	public static void startTutorial(Activity activity, Slides slides, boolean displayCancelButton) {
		Intent intent = new Intent(activity, TutorialsActivity.class);
		intent.putExtra("intent_slides", slides);
		intent.putExtra("intent_cancel_button", displayCancelButton);
		activity.startActivity(intent);
	}

	public static void startUploadActivity(Activity activity) {
		Intent intent = new Intent(activity, UploadActivity.class);
		activity.startActivity(intent);
	}

	public static void startUploadActivity(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), UploadActivity.class);
		// Starts the screen without expecting a result, unlike the request-code overload for
		// activities.
		fragment.startActivity(intent);
	}

	public static void startUploadActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, UploadActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
