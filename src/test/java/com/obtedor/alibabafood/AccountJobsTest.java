package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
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

    static final String MOBILE = "09351234567";

    /** An installed app has its signing certificate (Register sends its hash); Robolectric's package has none. */
    @Before
    public void signTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("30820122")};
    }

    @Test
    public void registerWithTheSmsCodeSavesTheSessionAndOpensHome() throws Exception {
        Home home = startApp();
        profileTab(home);
        home.findViewById(R.id.bt_userprofile_reg).performClick();
        Register reg = follow(home, Register.class);

        // the fields the build flags ask for are shown
        int[][] byFlag = {{R.bool.has_moaref, R.id.input_layout_moaref}, {R.bool.has_bazaryab, R.id.input_layout_bazaryab},
                {R.bool.reg_ostan_shahrestan, R.id.makan}, {R.bool.reg_adres, R.id.input_layout_adress},
                {R.bool.reg_codeposti, R.id.input_layout_codeposti}, {R.bool.reg_tel, R.id.input_layout_tel},
                {R.bool.reg_email, R.id.input_layout_email}};
        for (int[] f : byFlag)
            assertEquals(reg.getResources().getBoolean(f[0]), reg.findViewById(f[1]).getVisibility() == View.VISIBLE);
        assertEquals(!reg.getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed),
                reg.findViewById(R.id.input_layout_pass).getVisibility() == View.VISIBLE);

        reg.findViewById(R.id.tvreg_showrules).performClick();
        settle();
        Dialog rules = ShadowDialog.getLatestDialog();
        String rulesHtml = BackendServer.data().getJSONObject("pages").getString("regRules");
        assertEquals(Html.fromHtml(rulesHtml).toString(), ((TextView) rules.findViewById(android.R.id.message)).getText().toString());
        rules.dismiss();

        // province, then one of its cities, from the backend's lists
        reg.findViewById(R.id.makan).performClick();
        settle();
        JSONObject province = BackendServer.data().getJSONArray("provinces").getJSONObject(1);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv), province.getString("name"), names(BackendServer.data().getJSONArray("provinces"), null));
        settle();
        JSONObject city = null;
        for (JSONObject c : list(BackendServer.data().getJSONArray("counties"))) if (c.getString("ostan").equals(province.getString("id"))) city = c;
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv), city.getString("name"), names(BackendServer.data().getJSONArray("counties"), province.getString("id")));
        assertEquals(province.getString("name") + " - " + city.getString("name"), ((TextView) reg.findViewById(R.id.makan)).getText().toString());

        String referrerCode = BackendServer.data().getJSONArray("users").getJSONObject(1).getString("moaref");
        fillForm(reg, MOBILE, "سارا", "abcd12", referrerCode);
        reg.findViewById(R.id.register).performClick();
        settle();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.veriftyln).getVisibility());
        String code = BackendServer.lastSmsCode(MOBILE);
        assertNotNull(code);
        type(reg, R.id.verifycode, code);
        settle();
        follow(reg, Home.class);

        JSONObject user = userByMobile(MOBILE);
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
        int users = BackendServer.data().getJSONArray("users").length();

        fillForm(reg, MOBILE, "سارا", "123", "");
        reg.findViewById(R.id.register).performClick();
        settle();
        assertEquals(reg.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.lastSmsCode(MOBILE));

        String taken = BackendServer.data().getJSONArray("users").getJSONObject(0).getString("mobile");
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
        type(reg, R.id.verifycode, code.equals("11111") ? "22222" : "11111");
        settle();
        assertEquals(reg.getString(R.string.wrong_rahgiri), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) reg.findViewById(R.id.verifycode)).getText().toString());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.veriftyln).getVisibility());
        assertFalse(reg.isFinishing());
        assertEquals(0, userByMobile(MOBILE).getInt("active"));
    }

    @Test
    public void logInSeeTheProfileTabEditTheProfileChangeThePasswordAndLogOut() throws Exception {
        JSONObject ali = BackendServer.data().getJSONArray("users").getJSONObject(0);
        Home home = login(ali.getString("mobile"), ali.getString("p"));
        profileTab(home);
        assertEquals(ali.getString("name") + " " + ali.getString("famil"), ((TextView) home.findViewById(R.id.tvname)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_userprofile_loged).getVisibility());
        ListView menu = home.findViewById(R.id.lv);
        for (int title : new int[]{R.string.kifpul_history, R.string.subsidiaries_and_commissions, R.string.change_pass, R.string.log_out})
            rowOf(menu, home.getString(title));

        home.findViewById(R.id.edit).performClick();
        Profile profile = follow(home, Profile.class);
        settle();
        assertEquals(ali.getString("adres"), ((EditText) profile.findViewById(R.id.et_profile_adres)).getText().toString());
        type(profile, R.id.et_profile_famil, "رضایی‌نژاد");
        profile.findViewById(R.id.bt_profile_save).performClick();
        settle();
        assertEquals("رضایی‌نژاد", userByMobile(ali.getString("mobile")).getString("famil"));
        assertTrue(profile.isFinishing());

        tapRow(menu, home.getString(R.string.change_pass), null);
        Profile pass = follow(home, Profile.class);
        type(pass, R.id.et_profile_pass, ali.getString("p"));
        type(pass, R.id.et_profile_newpass, "n3wpass");
        type(pass, R.id.et_profile_repass, "n3wpass");
        pass.findViewById(R.id.bt_profile_save).performClick();
        settle();
        assertEquals("n3wpass", userByMobile(ali.getString("mobile")).getString("p"));
        assertEquals("n3wpass", UserSession.password);

        tapRow(menu, home.getString(R.string.log_out), null);
        follow(home, MainActivity.class);
        assertEquals("0", UserSession.uid);
        assertEquals("0", home.getSharedPreferences("settings", 0).getString("uid_no_change", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the Login screen opened from the profile tab, as a user does; returns the Home it opens. */
    static Home login(String mobile, String pass) {
        Home home = startApp();
        profileTab(home);
        home.findViewById(R.id.bt_userprofile_login).performClick();
        Login login = follow(home, Login.class);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_pass, pass);
        login.findViewById(R.id.bt_login).performClick();
        waitFor("the login", login::isFinishing);
        return follow(login, Home.class);
    }

    /** Taps the profile tab (the first of the bottom bar). */
    static void profileTab(Home home) {
        ViewGroup bar = home.findViewById(R.id.ln_bottom_menu);
        bar.getChildAt(0).findViewById(R.id.ln_bottom_item).performClick();
        settle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void fillForm(Register reg, String mobile, String name, String pass, String referrer) {
        type(reg, R.id.mobile, mobile);
        type(reg, R.id.user, name);
        type(reg, R.id.password, pass);
        type(reg, R.id.repass, pass);
        type(reg, R.id.moaref, referrer);
        CheckBox rules = reg.findViewById(R.id.chkreg_rules);
        if (!rules.isChecked()) rules.performClick();
    }

    /** The position of the row showing text; when expected is given, the list must show exactly those rows. */
    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        fail("no row \"" + text + "\"");
        return -1;
    }

    /** Taps the row showing text, as a user does; expected (if given) are all the rows the list must show. */
    static void tapRow(ListView list, String text, List<String> expected) {
        if (expected != null) {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(String.valueOf(list.getAdapter().getItem(i)));
            assertEquals(expected, shown);
        }
        int i = rowOf(list, text);
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<String> names(JSONArray a, String ostan) {
        List<String> l = new ArrayList<>();
        for (JSONObject o : list(a)) if (ostan == null || o.optString("ostan").equals(ostan)) l.add(o.optString("name"));
        return l;
    }

    static JSONObject userByMobile(String mobile) {
        for (JSONObject u : list(BackendServer.data().optJSONArray("users"))) if (u.optString("mobile").equals(mobile)) return u;
        return null;
    }
}
