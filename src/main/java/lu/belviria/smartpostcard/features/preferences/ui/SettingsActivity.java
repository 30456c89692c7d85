/*
 * Hosts the account settings screen and the sub-screens it opens in one fragment container, and
 * acts as callback target for the fragments and dialogs it shows. SettingsFragment is the root and
 * is installed without a back stack entry; sub-screens replace it with back stack entries, and
 * returning to settings pops those entries. InfoFragment and LogoutFragment run headless, with
 * onInfo and onLoggedOut as their matching callbacks. A RoboSpice manager, running between onStart
 * and onStop, reads cached tutorial slides and falls back to a bundled XML asset.
 */
package lu.belviria.smartpostcard.features.preferences.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import be.melnenix.djmlibraries.ui.fragment.AlertDialogFragment;
import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.XmlSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActionBarActivity;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.account.ChangeMailFragment;
import lu.belviria.smartpostcard.features.account.InfoFragment;
import lu.belviria.smartpostcard.features.account.LogoutFragment;
import lu.belviria.smartpostcard.features.account.PasswordRecoveryFragment;
import lu.belviria.smartpostcard.features.account.TransferCreditFragment;
import lu.belviria.smartpostcard.features.upload.PaymentFragment;
import lu.belviria.smartpostcard.models.account.InfoSuccessResponse;
import lu.belviria.smartpostcard.models.splash.Slides;
import lu.belviria.smartpostcard.request.SplashSlideRequest;
import lu.belviria.smartpostcard.utils.PushUtils;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SettingsActivity extends SmartPostcardActionBarActivity implements
	AlertDialogFragment.AlertDiaglogFragmentCallbacks, LogoutFragment.LogoutCallbacks, SettingsFragment.SettingsCallbacks,
	InfoFragment.InfoCallbacks, PasswordRecoveryFragment.PasswordRecoveryCallbacks, TransferCreditFragment.TransferCreditCallbacks,
	ChangeMailFragment.ChangeMailCallbacks, PaymentFragment.PaymentFragmentCallbacks, RequestListener<Slides>
{
   @Override
   protected void onCreate(Bundle pSavedInstanceState)
   {
	super.onCreate(pSavedInstanceState);
	setContentView(R.layout.mp_activity_settings);

	// Only on first creation: after recreation the fragment manager restores the old fragment into
	// the container, and adding another would duplicate it. The root stays off the back stack, so
	// it cannot be popped.
	if (getSupportFragmentManager().findFragmentById(R.id.mp_settings_fragment_contener) == null)
	{
	    setFragment(SettingsFragment.newInstance(), false);
	}
   }

   @Override
   public void onBackPressed()
   {
	FragmentManager lManager = getSupportFragmentManager();
	Fragment lCurrentFragment = lManager.findFragmentById(R.id.mp_settings_fragment_contener);

	// A payment in progress gets first say: if the fragment handles back itself by returning true,
	// nothing else happens; otherwise leaving waits for the user to confirm in showConfirmCancel.
	if (lCurrentFragment != null && lCurrentFragment instanceof PaymentFragment)
	{
	    if (((PaymentFragment) lCurrentFragment).onBackPressed())
	    {
		return;
	    }
	    else
	    {
		showConfirmCancel();
		return;
	    }
	}

	super.onBackPressed();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu pMenu)
   {
	return false;
   }

   @Override
   protected boolean onHomeClick()
   {
	FragmentManager lManager = getSupportFragmentManager();
	Fragment lCurrentFragment = lManager.findFragmentById(R.id.mp_settings_fragment_contener);

	// On the root settings screen, home acts as back; on a sub-screen it pops the whole back
	// stack, so home returns to settings rather than one step back. Returning true marks the click
	// handled.
	if (lCurrentFragment instanceof SettingsFragment)
	{
	    onBackPressed();
	}
	else
	{
	    backToSettingsFragment();
	}
	return true;
   }

   @Override
   public void onBuyCreditClick()
   {
	String lLanguageCode = SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCode();
	String lUrl = "https://shop.example/%s/Card/TopUp?phoneId=%s";
	setFragment(PaymentFragment.newInstance(String.format(lUrl, lLanguageCode,
		SmartPostcardApplication.getCurrent().getPhoneId())));
	// Only the page is tracked here; onCreditsPaid tracks the purchase.
	SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("account/credit/buy");
   }

   @Override
   public void onCancel()
   {
	backToSettingsFragment();
   }

   @Override
   public void onChangeMailClick()
   {
	setFragment(ChangeMailFragment.newInstance());
   }

   @Override
   public void onCreditsPaid()
   {
	SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("account/credit/bought");
	backToSettingsFragment();
   }

   @Override
   public void onFaqClick()
   {
	SmartPostcardActivityStarter.startFaqActivity(this);
   }

   @Override
   public void onInfo(InfoSuccessResponse pInfoResponse)
   {
	FragmentManager lManager = getSupportFragmentManager();
	Fragment lCurrentFragment = lManager.findFragmentById(R.id.mp_settings_fragment_contener);

	// The answer is applied only while settings is on screen; otherwise it is dropped.
	if (lCurrentFragment instanceof SettingsFragment)
	{
	    SettingsFragment lSettingsFragment = (SettingsFragment) lCurrentFragment;
	    
	    lSettingsFragment.setCredit(Float.valueOf(pInfoResponse.getNbCredits()));
	}
   }

   @Override
   public void onLoggedOut()
   {
	FragmentManager lManager = getSupportFragmentManager();
	Fragment lCurrentFragment = lManager.findFragmentById(R.id.mp_settings_fragment_contener);

	// Only a visible settings screen is refreshed after logout; elsewhere nothing happens.
	if (lCurrentFragment instanceof SettingsFragment)
	{
	    SettingsFragment lSettingsFragment = (SettingsFragment) lCurrentFragment;

	    lSettingsFragment.refresh();
	}
   }

   @Override
   public void onLogoutClick()
   {
	// The dialog has a null tag; the user's answer comes back through doPositiveClick or
	// doNegativeClick.
	AlertDialogFragment.newInstance(getString(R.string.mp_settings_logout_confirm_title),
		getString(R.string.mp_settings_logout_confirm_message)).show(getSupportFragmentManager(), null);
   }

   @Override
   public void onMailChanged(String pMail)
   {
	SmartPostcardApplication.getCurrent().getMobilePostcardUser().setUser(pMail);
	onBackPressed();
   }

   @Override
   public void onPasswordChangeClick()
   {
	// Opens with an empty user string and on the back stack, so the back press in
	// onPasswordRecoveryClick returns to settings.
	setFragment(PasswordRecoveryFragment.newInstance(""), true);
   }

   @Override
   public void onPasswordRecoveryClick(String pUser)
   {
	onBackPressed();
   }

   @Override
   public void onRequestCredit()
   {
	// Added without a container or tag, the InfoFragment has no view; onInfo is its matching
	// callback.
	FragmentTransaction fragt = getSupportFragmentManager().beginTransaction();
	fragt.add(InfoFragment.newInstance(), null);
	fragt.commit();
   }

   @Override
   public void onTransferCreditClick()
   {
	setFragment(TransferCreditFragment.newInstance());
   }

   @Override
   public void onTransferedCredit()
   {
	onBackPressed();
   }

   public void setFragment(Fragment pFragment)
   {
	setFragment(pFragment, true);
   }

   public void setFragment(Fragment pFragment, boolean pAddToBackStack)
   {
	FragmentManager lManager = getSupportFragmentManager();
	FragmentTransaction lTr = lManager.beginTransaction();
	// replace drops whatever the container shows. With pAddToBackStack, back restores the previous
	// fragment; otherwise disallowAddToBackStack makes any later addToBackStack on this
	// transaction throw.
	lTr.replace(R.id.mp_settings_fragment_contener, pFragment);
	if (pAddToBackStack)
	{
	    lTr.addToBackStack(null);
	}
	else
	{
	    lTr.disallowAddToBackStack();
	}
	lTr.commit();
   }

   public static Intent newIntent(Context pContext)
   {
	return new Intent(pContext, SettingsActivity.class);
   }

   @Override
   public void onStart()
   {
	super.onStart();
	mSpiceManager.start(this);
   }

   @Override
   protected void onStop()
   {
	mSpiceManager.shouldStop();
	super.onStop();
   }

   @Override
   public void doNegativeClick() {

   }

   @Override
   public void doPositiveClick() {
       // A confirmed logout runs in a headless LogoutFragment; onLoggedOut then refreshes the
       // settings screen.
       FragmentTransaction lTransaction = getSupportFragmentManager().beginTransaction();
       lTransaction.add(LogoutFragment.newInstance(), null);
       lTransaction.commit();

   }

   private SplashSlideRequest mSplashSlideRequest;
   private ProgressDialogFragment mProgressDialogFragment;
   private SpiceManager mSpiceManager = new SpiceManager(
	   XmlSpringAndroidSpiceService.class);

   @Override
   public void onCardSended(String pAccountUserName, int pCreditRemaining, String pCardReference,
		   String pSendingDateTime, String pVcsMessage) {
       // Nothing here
   }

   /**
    * The key under which onSlidesClick looks up Slides; it must match the key the slides were
    * stored under, or the lookup finds nothing.
    */
   public static String REQUEST_CACHE_KEY = "request_cache_key";

   @Override
   public void onLoginClick(){
	SmartPostcardActivityStarter.startLoginActivity(this);
   }

   @Override
   public void onRequestFailure(SpiceException pSpiceException) {
	// Also reached from onRequestSuccess with a null result. The fallback parses
	// splashViewInfos.xml from the app assets with Simple XML; if opening or parsing fails, the
	// error is printed and no tutorial opens.
	mProgressDialogFragment.dismiss();
	Serializer lSerializer = new Persister();
	try {
            Slides lSlides = lSerializer.read(Slides.class, this.getAssets().open("splashViewInfos.xml"));
	    SmartPostcardActivityStarter.startTutorial(this, lSlides, true);
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
   }

   @Override
   public void onRequestSuccess(Slides splashViewInfos) 
   {
       mProgressDialogFragment.dismiss();
       // A null result counts as failure, so the bundled asset slides are used instead.
       if (splashViewInfos != null)
       {
           SmartPostcardActivityStarter.startTutorial(this, splashViewInfos, true);
       }
       else
       {
           onRequestFailure(null);
       }
   }

   @Override
   public void onSlidesClick() {
	// The progress dialog stays up until one of the request callbacks dismisses it.
	mProgressDialogFragment = ProgressDialogFragment.newInstance
		(
			getString(R.string.mp_settings_title_running),
			getString(R.string.mp_settings_message_running)
		);
	mProgressDialogFragment.show(getSupportFragmentManager(), null);

	mSplashSlideRequest = new SplashSlideRequest();

	// Only the cache is read; ALWAYS_RETURNED accepts an entry of any age, and the answer arrives
	// at this activity's onRequestSuccess or onRequestFailure.
	mSpiceManager.getFromCache(Slides.class, REQUEST_CACHE_KEY, DurationInMillis.ALWAYS_RETURNED, this);
   }

   private void showConfirmCancel() {

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.mp_upload_cancel_title));
	builder.setMessage(this.getString(R.string.mp_upload_cancel_message));
	// Yes calls the superclass back handler directly; calling this class's onBackPressed would
	// find the PaymentFragment again and reopen this dialog.
	builder.setPositiveButton(this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		SettingsActivity.super.onBackPressed();
	    }
	});
	builder.setNegativeButton(this.getString(android.R.string.no), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// nothing to do
	    }
	});
	AlertDialog alert = builder.create();
	alert.show();
   }

    public void backToSettingsFragment()
    {
	FragmentManager fm = getSupportFragmentManager();
	// popBackStack only queues the pop, so the entry count stays the same during the loop and one
	// pop is queued per entry; with three entries, three pops run and the root settings fragment
	// remains.
	for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
	    fm.popBackStack();
	}
    }

    public void clearFragmentBackStack() {
	FragmentManager fm = getSupportFragmentManager();
	for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
	    fm.popBackStack();
	}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a language change matters here. Push is registered again with the new configured
        // language code. The shown fragment is then removed and the activity recreated, which
        // rebuilds its screens under the new language.
        if (key.equalsIgnoreCase("KEY_LANGUAGE")) {
            PushUtils.initializePush(this, getString(R.string.push_api_key), getString(R.string.google_project_number), "https://push.example/rest/push_notification",
                    SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode(), true);
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.remove(getSupportFragmentManager().findFragmentById(R.id.mp_settings_fragment_contener)).commit();

            super.recreate();
        }
    }
}
