/*
 * Checks that SettingsStore writes the company and member keys to the default SharedPreferences in
 * a form other than their decimal text. After resetSettings has zeroed the cached values, init
 * must turn those stored strings back into the original keys.
 */
package com.pelvomex.officemessenger.projectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void companyAndMemberKeysAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SettingsStore.setCompanyKey(1234567L);
        SettingsStore.setMemberKey(89L);
        // The raw stored strings are read straight from preferences, under the entry names the
        // store writes.
        String storedCompany = prefs.getString("CompanyKey", "");
        String storedMember = prefs.getString("MemberKey", "");
        assertFalse(storedCompany.contains("1234567"));
        // An empty string fails here as well, since it would mean the member key was never
        // written.
        assertFalse(storedMember.isEmpty() || storedMember.equals("89"));

        // A reset zeroes the cached keys; putting the stored strings back and loading again
        // must give the keys by decryption alone.
        SettingsStore.resetSettings();
        assertEquals(0L, SettingsStore.getCompanyKey());
        // commit writes synchronously, so init sees the restored strings when it runs.
        prefs.edit().putString("CompanyKey", storedCompany).putString("MemberKey", storedMember).commit();
        SettingsStore.init(context);
        assertEquals(1234567L, SettingsStore.getCompanyKey());
        assertEquals(89L, SettingsStore.getMemberKey());
    }
}
