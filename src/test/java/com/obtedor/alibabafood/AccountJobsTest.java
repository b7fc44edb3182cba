/*
 * Runs the account flows against the BackendServer test data: registration with an SMS code, the
 * ways registration is refused, and a session of login, profile edit, password change and logout.
 * Each test drives the real screens by clicks and typing. It checks both what is shown and what
 * the backend stored afterwards, such as the users record and the "settings" preferences. The
 * expected rows and names are read from the backend's own lists, so the tests follow its data
 * instead of fixed strings.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.UserSession;
import backend.BackendServer;

/** Issue 12, jobs 1 and 2: register with the SMS code, log in, the profile tab, profile edits, log out. */
public class AccountJobsTest extends AppTestSupport {

    /**
     * The number must not belong to any seeded user, since registering with it is expected to
     * succeed.
     */
    static final String MOBILE = "09351234567";

    /** An installed app has its signing certificate (Register sends its hash); Robolectric's package has none. */
    @Before
    public void signTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("30820122")};
    }

    @Test
    public void registerWithTheSmsCodeSavesTheSessionAndOpensHome() throws Exception {
        Home home = startAppAndCloseThePopup();
        tab(home, PROFILE_TAB);
        home.findViewById(R.id.bt_userprofile_reg).performClick();
        Register reg = follow(home, Register.class);

        // the fields the build flags ask for are shown
        int[][] byFlag = {{R.bool.has_moaref, R.id.input_layout_moaref}, {R.bool.has_bazaryab, R.id.input_layout_bazaryab},
                {R.bool.reg_ostan_shahrestan, R.id.makan}, {R.bool.reg_adres, R.id.input_layout_adress},
                {R.bool.reg_codeposti, R.id.input_layout_codeposti}, {R.bool.reg_tel, R.id.input_layout_tel},
                {R.bool.reg_email, R.id.input_layout_email}};
        // Each pair links a build flag to the view it controls, and the view must be visible
        // exactly when the flag is true.
        for (int[] f : byFlag)
            assertEquals(reg.getResources().getBoolean(f[0]), reg.findViewById(f[1]).getVisibility() == View.VISIBLE);
        // The password field is shown only when SMS login without a password is off.
        assertEquals(!reg.getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed),
                reg.findViewById(R.id.input_layout_pass).getVisibility() == View.VISIBLE);

        reg.findViewById(R.id.tvreg_showrules).performClick();
        settle();
        Dialog rules = ShadowDialog.getLatestDialog();
        String rulesHtml = BackendServer.data().getJSONObject("pages").getString("regRules");
        // The backend page is passed through Html.fromHtml before comparing, so its markup does
        // not matter, only the text the dialog shows.
        assertEquals(Html.fromHtml(rulesHtml).toString(), text(rules, android.R.id.message));
        rules.dismiss();

        // province, then one of its cities, from the backend's lists
        reg.findViewById(R.id.makan).performClick();
        settle();
        // The second province and the last of its counties are chosen. The county list is first
        // checked to be exactly that province's counties.
        JSONObject province = records("provinces").get(1);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv), province.getString("name"), names("provinces", null));
        settle();
        List<JSONObject> cities = where("counties", "ostan", province.getString("id"));
        JSONObject city = cities.get(cities.size() - 1);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv), city.getString("name"), names("counties", province.getString("id")));
        assertEquals(province.getString("name") + " - " + city.getString("name"), text(reg, R.id.makan));

        // user(1)'s own referrer code is used as a code the backend accepts.
        String referrerCode = user(1).getString("moaref");
        fillForm(reg, MOBILE, "سارا", "abcd12", referrerCode);
        reg.findViewById(R.id.register).performClick();
        settle();
        // The verification panel appears only after the backend sent a code, which lastSmsCode
        // then reads.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.veriftyln).getVisibility());
        String code = BackendServer.lastSmsCode(MOBILE);
        assertNotNull(code);
        // Only the code is typed, and no button is pressed before Home is expected.
        type(reg, R.id.verifycode, code);
        settle();
        follow(reg, Home.class);

        JSONObject user = find("users", "mobile", MOBILE);
        assertEquals(1, user.getInt("active"));
        assertEquals(city.getString("id"), user.getString("shahrestan_id"));
        assertEquals(referrerCode, user.getString("moaref"));
        SharedPreferences prefs = reg.getSharedPreferences("settings", 0);
        assertEquals(user.getString("id"), prefs.getString("uid", ""));
        assertEquals(user.getString("p"), prefs.getString("p", ""));
        assertEquals(user.getString("id"), UserSession.uid);
        assertEquals(reg.getString(R.string.register_successfull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesAShortPasswordATakenMobileAWrongReferrerAndAWrongSmsCode() throws Exception {
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        // The user count is taken before the refusals, to show that none of them adds a user.
        int users = BackendServer.data().getJSONArray("users").length();

        fillForm(reg, MOBILE, "سارا", "123", "");
        reg.findViewById(R.id.register).performClick();
        settle();
        assertEquals(reg.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        // A short password is refused in the app before any SMS is sent.
        assertNull(BackendServer.lastSmsCode(MOBILE));

        String taken = user(0).getString("mobile");
        fillForm(reg, taken, "سارا", "abcd12", "");
        reg.findViewById(R.id.register).performClick();
        settle();
        assertEquals(reg.getString(R.string.mobile_exist), ShadowToast.getTextOfLatestToast());

        fillForm(reg, MOBILE, "سارا", "abcd12", "124");
        reg.findViewById(R.id.register).performClick();
        settle();
        assertEquals(reg.getString(R.string.wrong_maoref_entered), ShadowToast.getTextOfLatestToast());
        assertEquals(users, BackendServer.data().getJSONArray("users").length());

        fillForm(reg, MOBILE, "سارا", "abcd12", "");
        reg.findViewById(R.id.register).performClick();
        settle();
        String code = BackendServer.lastSmsCode(MOBILE);
        // The typed code is always different from the one sent: "22222" if the real one is
        // "11111", otherwise "11111".
        type(reg, R.id.verifycode, code.equals("11111") ? "22222" : "11111");
        settle();
        assertEquals(reg.getString(R.string.wrong_rahgiri), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(reg, R.id.verifycode));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.veriftyln).getVisibility());
        assertFalse(reg.isFinishing());
        // The record created before verification stays inactive after a wrong code.
        assertEquals(0, find("users", "mobile", MOBILE).getInt("active"));
    }

    @Test
    public void logInSeeTheProfileTabEditTheProfileChangeThePasswordAndLogOut() throws Exception {
        JSONObject ali = user(0);
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        tab(home, PROFILE_TAB);
        assertEquals(ali.getString("name") + " " + ali.getString("famil"), text(home, R.id.tvname));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_userprofile_loged).getVisibility());
        ListView menu = home.findViewById(R.id.lv);
        for (int title : new int[]{R.string.kifpul_history, R.string.subsidiaries_and_commissions, R.string.change_pass, R.string.log_out})
            assertTrue(rowTexts(menu).contains(home.getString(title)));

        home.findViewById(R.id.edit).performClick();
        Profile profile = follow(home, Profile.class);
        settle();
        assertEquals(ali.getString("adres"), text(profile, R.id.et_profile_adres));
        type(profile, R.id.et_profile_famil, "رضایی‌نژاد");
        profile.findViewById(R.id.bt_profile_save).performClick();
        settle();
        assertEquals("رضایی‌نژاد", find("users", "mobile", ali.getString("mobile")).getString("famil"));
        assertTrue(profile.isFinishing());

        tapRow(menu, home.getString(R.string.change_pass));
        Profile pass = follow(home, Profile.class);
        type(pass, R.id.et_profile_pass, ali.getString("p"));
        type(pass, R.id.et_profile_newpass, "n3wpass");
        type(pass, R.id.et_profile_repass, "n3wpass");
        pass.findViewById(R.id.bt_profile_save).performClick();
        settle();
        assertEquals("n3wpass", find("users", "mobile", ali.getString("mobile")).getString("p"));
        // The in-memory password changes too, not only the stored one.
        assertEquals("n3wpass", UserSession.password);

        tapRow(menu, home.getString(R.string.log_out));
        follow(home, MainActivity.class);
        // Logging out resets the user id to "0", the guest id that the checkout also uses.
        assertEquals("0", UserSession.uid);
        assertEquals("0", home.getSharedPreferences("settings", 0).getString("uid_no_change", ""));
    }

    // ------------------------------------------------------------------ helpers

    static void fillForm(Register reg, String mobile, String name, String pass, String referrer) {
        type(reg, R.id.mobile, mobile);
        type(reg, R.id.user, name);
        type(reg, R.id.password, pass);
        type(reg, R.id.repass, pass);
        type(reg, R.id.moaref, referrer);
        CheckBox rules = reg.findViewById(R.id.chkreg_rules);
        // performClick toggles the box, and fillForm is called several times on the same form, so
        // it only clicks when the box is unticked.
        if (!rules.isChecked()) rules.performClick();
    }

    /** Taps the row showing text, as a user does, once the list shows exactly the expected rows. */
    static void tapRow(ListView list, String text, List<String> expected) {
        // The list must show exactly the expected rows in order before the row is tapped by its
        // text.
        assertEquals(expected, rowTexts(list));
        tapRow(list, text);
    }

    static List<String> names(String list, String ostan) {
        List<String> names = new ArrayList<>();
        // A null ostan takes every record's name. Otherwise only records whose "ostan" equals it
        // are taken, as for a province's counties.
        for (JSONObject o : records(list)) if (ostan == null || o.optString("ostan").equals(ostan)) names.add(o.optString("name"));
        return names;
    }
}
