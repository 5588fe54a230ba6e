/*
 * Tests how Setting stores the register and info data in its encrypted preferences. entries builds
 * a JSON array of name/value objects from alternating arguments. The first test stores register
 * data, then checks the login flag, the id, the UserId copy in PreferenceStore, the JWT, an edit
 * through getRegisterJson and the logout flag. The second test checks that CheckSub follows the
 * SUBSCRIBED entry of the stored "info" array.
 */
package com.filamingo.android.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Arguments must come in pairs; an odd count makes nameValues[i + 1] go out of bounds.
     */
    private static JSONArray entries(String... nameValues) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < nameValues.length; i += 2) {
            array.put(new JSONObject().put("name", nameValues[i]).put("value", nameValues[i + 1]));
        }
        return array;
    }

    @Test
    public void storedRegisterDataSignsInAndFeedsTheRequests() throws Exception {
        assertFalse(Setting.isLoggedIn(context));
        Setting.setRegisterModels(entries("JWT", "jwt-1", "id", "42", "token", "abc"), context);

        assertTrue(Setting.isLoggedIn(context));
        assertEquals("42", Setting.getId(context));
        // ApiRequest sends the user id header from PreferenceStore and the JWT from the entries.
        assertEquals("42", new PreferenceStore(context).getString("UserId"));
        String jwt = "";
        for (InfoModel model : Setting.getRegisterModels(context)) {
            if (model.getName().equals("JWT")) jwt = model.getValue();
        }
        assertEquals("jwt-1", jwt);

        // The profile screen edits the stored array and stores it again.
        JSONArray register = Setting.getRegisterJson(context);
        // Index 1 is the "id" entry, because entries keeps argument order: JWT at 0, id at 1,
        // token at 2.
        register.getJSONObject(1).put("value", "43");
        Setting.setRegisterModels(register, context);
        assertEquals("43", Setting.getId(context));

        // Logout clears the flag the way DialogHelper does.
        Setting.getPreferencesEnc(context).edit().putBoolean("isUser", false).commit();
        assertFalse(Setting.isLoggedIn(context));
    }

    @Test
    public void checkSubFollowsTheStoredSubscription() throws Exception {
        // A fresh context has no info array, which counts as not subscribed.
        assertFalse(Setting.CheckSub(context));
        Setting.getPreferencesEnc(context).edit()
                .putString("info", entries("SUBSCRIBED", "FALSE", "SUBSCRIBED_DAYS", "0").toString()).commit();
        assertFalse(Setting.CheckSub(context));

        // A bought subscription is written into the info array in place, as DialogHelper does.
        JSONArray info = Setting.getInfoJson(context);
        // Only the in-memory array is changed, with no commit, yet CheckSub is expected to see it,
        // so CheckSub reads the same array getInfoJson returns.
        info.getJSONObject(0).put("value", "TRUE");
        assertTrue(Setting.CheckSub(context));

        // A lone SUBSCRIBED entry with no days entry is still enough for true.
        Setting.getPreferencesEnc(context).edit()
                .putString("info", entries("SUBSCRIBED", "TRUE").toString()).commit();
        assertTrue(Setting.CheckSub(context));
    }
}
