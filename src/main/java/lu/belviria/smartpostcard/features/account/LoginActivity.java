/*
 * Hosts the login flow in a single frame layout, starting with LoginFragment. It swaps in the
 * account-creation and password-recovery fragments as LoginFragment's callbacks ask. Swapped-in
 * screens go on the back stack, so popping returns to login. After account creation, it pops back
 * to the login screen and asks it to log in with the new credentials. A completed login ends the
 * activity with RESULT_OK.
 */
package lu.belviria.smartpostcard.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActionBarActivity;

public class LoginActivity extends SmartPostcardActionBarActivity implements
        LoginFragment.LoginCallbacks,
        PasswordRecoveryFragment.PasswordRecoveryCallbacks,
        CreateAccountFragment.CreateAccountCallbacks {

    /**
     * Uses popBackStackImmediate, so each pop is applied before the call returns and the frame
     * already shows the uncovered fragment when the method ends.
     */
    public void backToLoginFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStackImmediate();
    }

    public void backFragment() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * popBackStack only queues a pop, so the entry count does not change during the loop and one
     * pop is queued for each entry present at the start.
     */
    public void clearFragmentBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();
    }

    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.mp_activity_login_framelayout);
    }

    public void setFragment(Fragment fragment) {
        setFragment(fragment, true);
    }

    /**
     * replace removes whatever fragment fills the frame. With addToBackStack, a back press can
     * undo the transaction; otherwise disallowAddToBackStack forbids adding this transaction to
     * the back stack later.
     */
    public void setFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mp_activity_login_framelayout, fragment);

        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        else
            fragmentTransaction.disallowAddToBackStack();

        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to whichever fragment currently fills the frame.
        getFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_login);

        // The login fragment is added only on first creation, because the framework restores
        // fragments after recreation. It is kept off the back stack, so a back press at login
        // leaves the activity.
        if (savedInstanceState == null) {
            setFragment(LoginFragment.newInstance(), false);
        }
    }

    @Override
    public void onLogin() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreateAccountClick(String mail) {
        setFragment(CreateAccountFragment.newInstance(mail));
    }

    @Override
    public void onForgotPasswordClick(String mail) {
        setFragment(PasswordRecoveryFragment.newInstance(mail));
    }

    @Override
    public void onAccountCreated(String mail, String password) {
        backToLoginFragment();
        // The lookup runs after the immediate pops, and the type check skips the login call if
        // some other fragment still fills the frame.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mp_activity_login_framelayout);
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).loginWith(mail, password);
        }
    }

    @Override
    public void onPasswordRecoveryClick(String mail) {
        // A back press pops the recovery fragment off the back stack, which returns to the login
        // screen.
        onBackPressed();
    }
}
