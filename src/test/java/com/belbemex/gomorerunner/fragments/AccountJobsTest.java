/*
 * Drives the app's sign-in and profile screens end to end under Robolectric, starting a
 * GoMoreServer before each test and stopping it, with the social sign-in accounts cleared, after
 * each. Each test launches GMActivity through AppRun's helpers. It then presses views found inside
 * the fragment on screen and waits on the main looper with idle or idleUntil. Results are checked
 * in the dialogs held by the activity's fragment manager, in GMDBManager's store, in the shared
 * preferences and in the server's own copy of the profile. Work the app starts as a service is run
 * by hand, because Robolectric only records a started service and does not run it.
 */
package com.belbemex.gomorerunner.fragments;

import static com.belbemex.gomorerunner.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUser;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserDetail;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.DataTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import gomoreserver.GoMoreServer;

/**
 * The account jobs from the app's start, GMActivity, against the server stand-in and the sign-in stand-ins:
 * e-mail login and the first sync, register, reset the password, Facebook and Twitter sign-in, terms, profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set fresh for each test by startServer; its getUrl feeds the HTTP client and the avatar
     * links given to the social accounts.
     */
    private GoMoreServer mServer;
    /**
     * Set by each test's launch call; every helper below reads fragments through it, so they work
     * only after that call.
     */
    private GMActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
    }

    @After
    public void tearDown() {
        // Clears the accounts set by the social sign-in test, so the next test starts with no one
        // signed in to Facebook or Twitter.
        LoginManager.setAccount(null, null, null, null);
        TwitterAuthClient.setAccount(null);
        stopServer();
    }

    /**
     * Looks the id up inside the given fragment's own view, so a view with the same id on another
     * screen is never picked; if that fragment is not shown, getView on the null result throws
     * NullPointerException.
     */
    private View view(Class<? extends Fragment> screen, int id) {
        return screen(mActivity, screen).getView().findViewById(id);
    }

    /**
     * Idles after the click so the fragment transactions and posted work it starts have run before
     * anything is checked.
     */
    private void click(Class<? extends Fragment> screen, int id) {
        view(screen, id).performClick();
        idle();
    }

    private void type(Class<? extends Fragment> screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /**
     * The loading dialog is looked up by its class's simple name as tag in the activity's fragment
     * manager; null means it has closed or never opened.
     */
    private Fragment loading() {
        return mActivity.getSupportFragmentManager().findFragmentByTag(LoadingProgressDialogFragment.class.getSimpleName());
    }

    private MessageDialogFragment message() {
        return (MessageDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getSimpleName());
    }

    /**
     * Reads the MESSAGE argument the dialog was built with, so it can be compared with a string
     * resource; null when no message dialog is shown.
     */
    private String messageText() {
        return message() == null ? null : message().getArguments().getString("MESSAGE");
    }

    /**
     * Presses the dialog's rl_position view, then idles so its closing and what follows have run;
     * message() must not be null here.
     */
    private void answerMessage() {
        message().getDialog().findViewById(R.id.rl_position).performClick();
        idle();
    }

    /** Runs the service the app started, as Android does. */
    private void runStartedService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Takes started services one at a time, dropping any that are not DataTaskService, until
        // that service's intent appears; the one-element array carries the intent out of the
        // lambda.
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(DataTaskService.class.getName()));
        // Builds the service from the app's own intent so its extras reach it, then runs create
        // and a single start command.
        Robolectric.buildService(DataTaskService.class, started[0]).create().startCommand(0, 1);
    }

    /** Presses a sign-in button: the loading dialog shows, the sign-in service is asked 5 s later. */
    private void signIn(int button) {
        click(LoginFragment.class, button);
        assertNotNull(loading());
        // The button stays disabled while the sign-in is pending.
        assertFalse(view(LoginFragment.class, button).isEnabled());
        // idleFor moves the paused looper's clock forward, so the delayed step runs at once in
        // test time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private View item(int position) {
        RecyclerView list = (RecyclerView) view(EditUserProfileFragment.class, R.id.rv_profile);
        // findViewHolderForLayoutPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        return list.findViewHolderForLayoutPosition(position).itemView;
    }

    private String content(int position) {
        return ((TextView) item(position).findViewById(R.id.tv_content)).getText().toString();
    }

    private View popup() {
        // The latest popup window is the picker or dialog the last row click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks a value in the item's picker, as a person turns the wheel and presses OK. */
    private void pick(int position, String value) {
        item(position).performClick();
        NumberPicker picker = popup().findViewById(R.id.number_picker);
        // Turns the wanted text into its index among the displayed values; a value missing from
        // the list gives -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        popup().findViewById(R.id.btn_ok).performClick();
        idle();
        // The row shows the value only if OK applied it.
        assertEquals(value, content(position));
    }

    private String terms() {
        return ((TextView) view(LicenseFragment.class, R.id.tv_license)).getText().toString();
    }

    @Test
    public void emailLoginGetsTheProfileAndTheFirstSyncThenTheMainTabs() throws Exception {
        // Ann ran on another phone: her run is on the server, this phone is new
        storeUser("ann@example.com", signUp("ann@example.com", "secret1"));
        // An hour ago, with the milliseconds dropped by dividing by 1000 and multiplying back.
        Date runStart = new Date((System.currentTimeMillis() - 3_600_000) / 1000 * 1000);
        // Puts a run on the server under her account and returns its id, which is checked after
        // the sync below.
        long runId = uploadRun(runStart, 2.5, 1.0);
        // Empties the local store after the run reached the server, so every value checked below
        // must come from the login and the sync.
        GMDBManager.deleteAllData();
        mActivity = launch();
        click(LoginFragment.class, R.id.tv_login_email);
        type(EmailLoginFragment.class, R.id.ed_email, "ann@example.com");
        type(EmailLoginFragment.class, R.id.ed_password, "secret1");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        assertNotNull(loading());
        // The login started DataTaskService; running it performs the first sync.
        runStartedService();
        // The main screen replaces the login only once the sync is done, and by then the loading
        // dialog has closed.
        idleUntil(() -> screen(mActivity, MainContentFragment.class) != null);
        assertNull(loading());

        GMUser user = GMDBManager.getUser();
        assertEquals("Ann", user.getUserName());
        assertEquals("1990-04-02", user.getBirthday());
        assertEquals(57.5, user.getWeightKg(), 0);
        assertEquals(GMDBEnums.Gender.female, user.getGender());
        // The token kept in the preferences and the stored user's token are the same.
        assertEquals(GMSharedPreferences.getString("KEY_TOKEN"), user.getToken());
        // the first sync: the server's user types, summary, history and training sessions
        int maxHR = (int) Math.ceil(208 - 0.7 * GoMoreUtils.CalculateAge("1990-04-02"));
        assertEquals(maxHR, GMDBManager.getUserTypeById("run").getHRMax());
        assertEquals(maxHR, GMDBManager.getUserTypeById("indoorcycle").getHRMax());
        assertEquals(30, GMDBManager.getUserStaminaLevel("run").size());
        assertEquals(600, GMDBManager.getUserWorkoutById(runId).getTimeSeconds());
        assertTrue(GMDBManager.containsTrainingSession("run", "LSD"));
        // the Summary tab shows the last workout
        assertTrue(view(SummaryFragment.class, R.id.ll_last_workout).isShown());
        // The Summary tab formats the start with a 12-hour clock and AM/PM marker in the default
        // locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(runStart),
                ((TextView) view(SummaryFragment.class, R.id.tv_last_workout)).getText().toString());
    }

    @Test
    public void registerAndLoginFormsCatchWrongInput() throws Exception {
        signUp("ann@example.com", "secret1");
        mActivity = launch();
        click(LoginFragment.class, R.id.btn_register_email);
        type(RegisterFragment.class, R.id.ed_email, "ann@example.com");
        type(RegisterFragment.class, R.id.ed_password, "other1");
        click(RegisterFragment.class, R.id.btn_send);
        // The duplicate address is only found by the server, so the test waits for its answer's
        // message.
        idleUntil(() -> message() != null);
        assertEquals(mActivity.getString(R.string.email_exist), messageText());
        assertTrue(view(RegisterFragment.class, R.id.img_mail_wrong).isShown());
        answerMessage();
        // a new address sent, then cancelled before the server answers: the answer finds the screen gone
        type(RegisterFragment.class, R.id.ed_email, "cat@example.com");
        // No idle between the clicks: the send request is still in flight when cancel leaves the
        // screen, and executePendingTransactions removes it at once.
        view(RegisterFragment.class, R.id.btn_send).performClick();
        view(RegisterFragment.class, R.id.btn_cancel).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        // The late answer still has to close the loading dialog with the register screen gone.
        idleUntil(() -> loading() == null);

        // Cancel went back to the login screen, so the e-mail login opens again with its address
        // field empty.
        click(LoginFragment.class, R.id.tv_login_email);
        type(EmailLoginFragment.class, R.id.ed_password, "secret1");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        // An empty address is flagged beside the field only, with no message; the password icon
        // stays hidden because a password is filled in.
        assertTrue(view(EmailLoginFragment.class, R.id.img_mail_wrong).isShown());
        assertFalse(view(EmailLoginFragment.class, R.id.img_password_wrong).isShown());
        assertNull(message());

        // A malformed address fails locally: message and icon appear, nothing is sent, so no
        // loading dialog opens.
        type(EmailLoginFragment.class, R.id.ed_email, "ann@example");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        assertEquals(mActivity.getString(R.string.email_format_error), messageText());
        assertTrue(view(EmailLoginFragment.class, R.id.img_mail_wrong).isShown());
        assertNull(loading());
        answerMessage();

        type(EmailLoginFragment.class, R.id.ed_email, "ann@example.com");
        // A well-formed address with the wrong password reaches the server; both icons light up
        // and no user is stored.
        type(EmailLoginFragment.class, R.id.ed_password, "wrong1");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        idleUntil(() -> message() != null);
        assertEquals(mActivity.getString(R.string.login_email_password_wrong), messageText());
        assertTrue(view(EmailLoginFragment.class, R.id.img_mail_wrong).isShown());
        assertTrue(view(EmailLoginFragment.class, R.id.img_password_wrong).isShown());
        assertNull(loading());
        assertNull(GMDBManager.getUser());
    }

    /**
     * A login's profile request answered (its answer waiting on the main thread), then the token check sent to a
     * server that refuses the token or is gone: the loading dialog closes and the login says so.
     */
    private void tokenCheckFails(Runnable getUser, GoMoreServer checking) throws Exception {
        // The profile request goes to the test's own server, which knows the token.
        GMSHInterfaces.initialize(mServer.getUrl());
        // Opens the loading dialog as the login flow would, so its closing by the failure can be
        // seen.
        GoMoreUtils.ShowLoadingDialog(mActivity.getSupportFragmentManager());
        idle();
        getUser.run();
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
        // From here the client calls the checking server, so the token check made while handling
        // the posted answer goes there.
        GMSHInterfaces.initialize(checking.getUrl());
        idleUntil(() -> message() != null);
        assertNull(loading());
        // A refused token and an unreachable server both end in the same unknown_error message.
        assertEquals(mActivity.getString(R.string.unknown_error), messageText());
        answerMessage();
    }

    @Test
    public void aFailedTokenCheckEndsTheLoginWithAMessage() throws Exception {
        // The token is valid on mServer; the second server, started empty, has no sign-up and
        // refuses it.
        GMSharedPreferences.putString("KEY_TOKEN", signUp("ann@example.com", "secret1"));
        GoMoreServer other = GoMoreServer.start(0);
        mActivity = launch();
        // Kept from before the screen change; the same fragment is called again after the e-mail
        // screen closes.
        LoginFragment social = screen(mActivity, LoginFragment.class);
        tokenCheckFails(() -> social.getUser(null), other);
        click(LoginFragment.class, R.id.tv_login_email);
        EmailLoginFragment email = screen(mActivity, EmailLoginFragment.class);
        tokenCheckFails(email::getUserFromCloud, other);
        // Once stopped, the other server cannot be reached, so the same request fails by
        // connection instead of by refusal.
        other.stop();
        tokenCheckFails(email::getUserFromCloud, other);
        // Back on the login screen, the social path is run against the stopped server too.
        click(EmailLoginFragment.class, R.id.btn_cancel);
        tokenCheckFails(() -> social.getUser(null), other);
        // None of the four attempts stored a user.
        assertNull(GMDBManager.getUser());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        signUp("ann@example.com", "secret1");
        mActivity = launch();
        click(LoginFragment.class, R.id.tv_login_email);
        // tv_password opens the reset screen.
        click(EmailLoginFragment.class, R.id.tv_password);
        type(ForgotPasswordFragment.class, R.id.ed_email, "ann@example.com");
        // no new password: nothing is sent
        click(ForgotPasswordFragment.class, R.id.btn_send);
        assertTrue(view(ForgotPasswordFragment.class, R.id.img_new_password_wrong).isShown());
        assertNull(loading());
        type(ForgotPasswordFragment.class, R.id.ed_new_password, "newpass1");
        // Two different new passwords flag both fields, and again nothing is sent.
        type(ForgotPasswordFragment.class, R.id.ed_confirm_new_password, "newpass2");
        click(ForgotPasswordFragment.class, R.id.btn_send);
        assertTrue(view(ForgotPasswordFragment.class, R.id.img_new_password_wrong).isShown());
        assertTrue(view(ForgotPasswordFragment.class, R.id.img_confirm_password_wrong).isShown());
        assertNull(loading());

        type(ForgotPasswordFragment.class, R.id.ed_confirm_new_password, "newpass1");
        click(ForgotPasswordFragment.class, R.id.btn_send);
        // The reset goes to the server; its answer brings the message.
        idleUntil(() -> message() != null);
        assertEquals(mActivity.getString(R.string.email_activate), messageText());
        answerMessage();
        // Answering the message closes the reset screen and returns to the e-mail login.
        assertNull(screen(mActivity, ForgotPasswordFragment.class));
        // The server now refuses the old password with WRONG_PASSWORD, so the reset took effect
        // before any login.
        assertEquals(GoMoreServer.WRONG_PASSWORD, AppRun.<GMSHLogin>call(c ->
                GMSHInterfaces.loginWithGoMore("ann@example.com", "secret1", c)).getStatus());

        type(EmailLoginFragment.class, R.id.ed_email, "ann@example.com");
        type(EmailLoginFragment.class, R.id.ed_password, "newpass1");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        runStartedService();
        idleUntil(() -> screen(mActivity, MainContentFragment.class) != null);
        assertEquals("ann@example.com", GMDBManager.getUser().getEmail());
    }

    @Test
    public void facebookAndTwitterSignInOrCancel() throws Exception {
        String token = signUp("ann@example.com", "secret1");
        // Writes a 64×64 PNG into the temp directory; the last check expects a stored avatar 64
        // pixels wide.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "avatar.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gives the account a profile on the server through editUser; "0" is the status the test
        // expects for success.
        assertEquals("0", AppRun.<GMSHNormalResponse>call(c -> GMSHInterfaces.editUser(token, "Ann", "1990-04-02", "km",
                168, 5.5, 57.5, 126.8, "female", "TW", true, c)).getStatus());
        mActivity = launch();

        // no account signed in: both sign-ins are cancelled quietly
        for (int button : new int[]{R.id.btn_connect_facebook, R.id.btn_connect_twitter}) {
            signIn(button);
            // The extra idle lets the cancelled sign-in's callback run before the dialog and
            // button are checked.
            idle();
            assertNull(loading());
            assertTrue(view(LoginFragment.class, button).isEnabled());
            assertNull(message());
        }

        // a new Twitter account: the user is stored and the terms come first
        TwitterAuthClient.setAccount(new User(20002, "Tom", "tom@example.com", mServer.getUrl() + "/files/tom_normal.png"));
        signIn(R.id.btn_connect_twitter);
        idleUntil(() -> screen(mActivity, LicenseFragment.class) != null);
        assertNull(loading());
        assertEquals("Tom", GMDBManager.getUser().getUserName());
        // The Twitter sign-in's token is the one kept in the preferences.
        assertEquals(GMSharedPreferences.getString("KEY_TOKEN"), GMDBManager.getUser().getToken());
        // Declining the terms returns to the login screen, where the next sign-in button is
        // pressed.
        click(LicenseFragment.class, R.id.cancel_btn);

        // a Facebook account with the e-mail of a GoMore account: signs into it, syncs, the main tabs show
        LoginManager.setAccount("10001", "Ann F", "ann@example.com", mServer.getUrl() + "/files/none.png");
        signIn(R.id.btn_connect_facebook);
        runStartedService();
        idleUntil(() -> screen(mActivity, MainContentFragment.class) != null);
        assertNull(loading());
        GMUser user = GMDBManager.getUser();
        // The name comes from the GoMore profile, not from the Facebook account's "Ann F".
        assertEquals("Ann", user.getUserName());
        assertEquals(GMSharedPreferences.getString("KEY_TOKEN"), user.getToken());
        // The stored avatar bytes decode to a bitmap 64 pixels wide.
        assertEquals(64, BitmapFactory.decodeByteArray(user.getFileAvatar(), 0, user.getFileAvatar().length).getWidth());
    }

    @Test
    public void registerAcceptTheTermsAndCreateTheProfile() throws Exception {
        mActivity = launch();
        click(LoginFragment.class, R.id.btn_register_email);
        type(RegisterFragment.class, R.id.ed_email, "bob@example.com");
        type(RegisterFragment.class, R.id.ed_password, "secret2");
        click(RegisterFragment.class, R.id.btn_send);
        idleUntil(() -> message() != null);
        // A new address is accepted by the server.
        assertEquals(mActivity.getString(R.string.register_success), messageText());
        answerMessage();
        // The registered address is carried into the e-mail login screen.
        assertEquals("bob@example.com", ((EditText) view(EmailLoginFragment.class, R.id.ed_email)).getText().toString());
        type(EmailLoginFragment.class, R.id.ed_password, "secret2");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        // A first login with no profile yet shows the terms.
        idleUntil(() -> screen(mActivity, LicenseFragment.class) != null);
        assertTrue(terms().startsWith("GoMore Terms of Use"));
        // The user is already stored while the terms show; cancelling them removes it again.
        assertNotNull(GMDBManager.getUser());
        click(LicenseFragment.class, R.id.cancel_btn);
        assertNull(GMDBManager.getUser());

        // the app language set to Traditional Chinese, as the super mode sets it
        GMSharedPreferences.putString("KEY_APP_LANGUAGE", "TW");
        click(LoginFragment.class, R.id.tv_login_email);
        type(EmailLoginFragment.class, R.id.ed_password, "secret2");
        click(EmailLoginFragment.class, R.id.btn_sign_in);
        idleUntil(() -> screen(mActivity, LicenseFragment.class) != null);
        assertTrue(terms().startsWith("GoMore 使用條款"));
        // Send without ticking read_check leaves the terms on screen.
        click(LicenseFragment.class, R.id.send_btn);
        assertNotNull(screen(mActivity, LicenseFragment.class));
        view(LicenseFragment.class, R.id.read_check).performClick();
        click(LicenseFragment.class, R.id.send_btn);
        assertNotNull(screen(mActivity, EditUserProfileFragment.class));
        // no max heart rate yet: its picker opens in the middle of its range
        assertEquals(mActivity.getString(R.string.default_text), content(4));
        item(4).performClick();
        NumberPicker maxHRPicker = popup().findViewById(R.id.number_picker);
        // The picker's current index points at "175" among its displayed values.
        assertEquals("175", maxHRPicker.getDisplayedValues()[maxHRPicker.getValue()]);
        popup().findViewById(R.id.btn_cancel).performClick();

        ((EditText) item(0).findViewById(R.id.ed_content)).setText("Bob");
        item(1).performClick();
        ((DatePicker) popup().findViewById(R.id.date_picker)).updateDate(1990, 3, 2);
        popup().findViewById(R.id.btn_ok).performClick();
        idle();
        String maxHR = String.valueOf((int) Math.ceil(208 - 0.7 * GoMoreUtils.CalculateAge("1990-04-02")));
        // Setting the birthday fills the empty max heart rate row with the age formula's value.
        assertEquals(maxHR, content(4));
        // Row 6 switches the unit, so weight and height below are picked in pounds and feet.
        item(6).performClick();
        // 130 lb × 0.4536 ≈ 58.97 kg, stored as 59.
        pick(2, "130 lb");
        // 5 ft 7 in is 67 in × 2.54 = 170.18 cm, stored as 170.
        pick(3, "5 ft 7 in");
        // 190 overrides the formula's value.
        pick(4, "190");
        // Pressing row 7 changes the gender shown to Female.
        item(7).performClick();
        idle();
        assertEquals("Female", content(7));

        view(EditUserProfileFragment.class, R.id.img_avatar_change).performClick();
        // the gallery's picture (Robolectric's MediaStore hands a blank 100x100 bitmap) and its orientation
        Uri picture = Uri.parse("content://com.example.gallery/pictures/7");
        // The orientation query for the picked picture returns one row holding 0.
        RoboCursor orientation = new RoboCursor();
        orientation.setColumnNames(Collections.singletonList("orientation"));
        orientation.setResults(new Object[][]{{0}});
        shadowOf(mActivity.getContentResolver()).setCursor(picture, orientation);
        // Answers the gallery request the avatar button started, with the picture's uri as data.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picture));
        ImageView background = (ImageView) view(EditUserProfileFragment.class, R.id.img_avatar_background);
        // Waits until the background shows the loaded bitmap.
        idleUntil(() -> background.getDrawable() instanceof BitmapDrawable);

        click(EditUserProfileFragment.class, R.id.tv_save);
        // KEY_EDITING turning false marks the end of the save.
        idleUntil(() -> !GMSharedPreferences.getBoolean("KEY_EDITING"));
        GMUser user = GMDBManager.getUser();
        assertEquals("Bob", user.getUserName());
        assertEquals("1990-04-02", user.getBirthday());
        assertEquals(GMDBEnums.Unit.mile, user.getUnit());
        assertEquals(GMDBEnums.Gender.female, user.getGender());
        assertEquals(59, user.getWeightKg(), 0);
        assertEquals(170, user.getHeightCm(), 0);
        Bitmap stored = BitmapFactory.decodeByteArray(user.getFileAvatar(), 0, user.getFileAvatar().length);
        // The 100-pixel gallery bitmap is stored 400 pixels wide.
        assertEquals(400, stored.getWidth());
        GMSHUserDetail profile = AppRun.<GMSHUser>call(c -> GMSHInterfaces.getUser(user.getToken(), c)).getData();
        assertEquals("Bob", profile.getName());
        assertEquals("1990-04-02", profile.getBirthday());
        assertEquals("mile", profile.getUnit());
        assertEquals("female", profile.getGender());
        assertEquals(59, profile.getWeightKg(), 0);
        assertEquals(170, profile.getHeightCM(), 0);
        assertNotNull(profile.getFile());

        // the types come again from the server 5 s later, the main screen 20 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> GMDBManager.getUserTypeById("run") != null);
        // run carries the 190 picked by hand.
        assertEquals(190, GMDBManager.getUserTypeById("run").getHRMax());
        // cycle holds the formula's value, not the picked 190.
        assertEquals(Integer.parseInt(maxHR), GMDBManager.getUserTypeById("cycle").getHRMax());
        // 5 s plus these 15 s make the 20 s after which the main screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNotNull(screen(mActivity, MainContentFragment.class));
    }

    @Test
    public void switchingTheProfileUnitThereAndBackKeepsTheWeightAndTheHeight() throws Exception {
        // The stored user makes the launch open the main tabs directly.
        GMUser user = storeUser("ann@example.com", signUp("ann@example.com", "secret12"));
        user.setWeightKg(72);
        user.setHeightCm(176);
        user.update();
        mActivity = launch();
        ((FragmentTabHost) view(MainContentFragment.class, android.R.id.tabhost)).setCurrentTabByTag(SettingFragment.class.getSimpleName());
        idle();
        click(SettingFragment.class, R.id.rl_edit_profile);
        // Row 6 toggles the unit: to imperial here, back to metric below, and to imperial again
        // before the save.
        item(6).performClick();
        idle();
        // 72 kg ≈ 158.7 lb shows 159 lb; 176 cm ≈ 69.3 in shows 5 ft 9 in.
        assertEquals(Arrays.asList("159 lb", "5 ft 9 in"), Arrays.asList(content(2), content(3)));
        item(6).performClick();
        idle();
        // Back in metric the weight is 72 kg again, not 159 lb converted back to 72.1.
        assertEquals("72 kg", content(2));
        // the picker holds whole inches
        assertEquals(176, Integer.parseInt(content(3).split(" ")[0]), 2.54);

        // saved in miles: the store and the server keep kilograms and centimetres
        item(6).performClick();
        idle();
        click(EditUserProfileFragment.class, R.id.tv_save);
        // Waits for the save to reach the store.
        idleUntil(() -> GMDBManager.getUser().getUnit() == GMDBEnums.Unit.mile);
        // The weight is still exactly 72 kg, not the 72.1 kg that 159 lb would give.
        assertEquals(72, GMDBManager.getUser().getWeightKg(), 0);
        assertEquals(176, GMDBManager.getUser().getHeightCm(), 2.54);
        // The server's profile is read back with the stored user's token.
        GMSHUserDetail profile = AppRun.<GMSHUser>call(c -> GMSHInterfaces.getUser(user.getToken(), c)).getData();
        assertEquals(72, profile.getWeightKg(), 0);
        assertEquals(176, profile.getHeightCM(), 2.54);
    }

    @Test
    public void refusingTheProfilesPhotoPermissionClosesTheProfileAfterTheStartTabWasOpened() throws Exception {
        storeUser("ann@example.com", signUp("ann@example.com", "secret12"));
        // the Start tab's location permission, answered on an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mActivity = launch();
        FragmentTabHost tabs = (FragmentTabHost) view(MainContentFragment.class, android.R.id.tabhost);
        // The Start tab is opened first, as the test's name requires, then the Settings tab.
        tabs.setCurrentTabByTag(WorkoutFragment.class.getSimpleName());
        idle();
        tabs.setCurrentTabByTag(SettingFragment.class.getSimpleName());
        idle();
        click(SettingFragment.class, R.id.rl_edit_profile);
        // The profile's photo permission request uses request code 70, and the answer below uses
        // the same code.
        assertEquals(70, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        // The refusal is delivered straight through the activity's callback.
        mActivity.onRequestPermissionsResult(70, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The refusal closes the profile screen.
        assertNull(screen(mActivity, EditUserProfileFragment.class));
    }
}
