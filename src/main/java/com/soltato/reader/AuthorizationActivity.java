/*
 * Account sign-in wizard that shows its pages one at a time in a single container, starting with
 * ProviderChooserFragment. A token fetch looks up the Google account whose name is stored in the
 * settings and asks AccountManager for a token, with AuthTokenCallback receiving the result. The
 * consent screen returns under request code 1 and leads to a new fetch. saveAccountAndFinish
 * stores the account through SessionManager, starts the sync service, brings up MainActivity and
 * closes the wizard.
 */
package com.soltato.reader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.service.SynchronizationService;

public class AuthorizationActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard_page_container);

        // Only on a fresh start; after recreation the fragment manager restores the current page.
        if (savedInstanceState == null)
        {
            showFragment(new ProviderChooserFragment());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // On success the stored token is requested again as is. A cancel (the user backed out
            // of the consent screen) requests nothing. Any other result invalidates the stored
            // token first so AccountManager has to issue a new one.
            case 1:
                if (resultCode == RESULT_OK)
                {
                    fetchAuthToken(false);
                }
                else if (resultCode != RESULT_CANCELED)
                {
                    fetchAuthToken(true);
                }
                break;
        }
    }

    void fetchAuthToken(boolean invalidate)
    {
        String accountName = AppSettings.getAccountName();
        AccountManager accountManager = AccountManager.get(this);

        // If no Google account matches the stored name, the method does nothing and no callback
        // follows.
        Account accounts[] = accountManager.getAccountsByType("com.google");
        Account account = null;
        for (int i = 0; i < accounts.length; i++)
        {
            if (accounts[i].name.equals(accountName))
            {
                account = accounts[i];
                break;
            }
        }

        if (account != null)
        {
            if (invalidate)
            {
                String authToken = AppSettings.getAuthToken();
                // The stored token is invalidated so that the request below cannot return the same
                // cached token.
                accountManager.invalidateAuthToken("com.google", authToken);
            }
            requestAuthToken(account);
        }
    }

    void requestAuthToken(Account account)
    {
        AccountManager accountManager = AccountManager.get(this);
        // Passing the activity lets AccountManager launch any needed prompt itself.
        accountManager.getAuthToken(account, "ah", null, this, new AuthTokenCallback(this), null);
    }

    protected void showFragment(Fragment fragment)
    {
        // Every page uses the tag "Page", so the lookup below finds any page already shown.
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction()
                .replace(R.id.page_content, fragment, "Page");
        // The first page is the bottom of the wizard, so Back from it leaves the activity.
        if (getFragmentManager().findFragmentByTag("Page") != null)
        {
            transaction.addToBackStack("Page");
        }
        transaction.commit();
    }

    protected void saveAccountAndFinish(String authToken)
    {
        SessionManager.updateAccount(authToken);

        launchMainAndFinish();
    }

    private void launchMainAndFinish()
    {
        startService(new Intent(this, SynchronizationService.class));

        Intent data = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and removes the activities above it.
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(data);

        finish();
    }

}
