/*
 * Lets the user edit a stored profile. Nine rows are built from GMDBManager data into a
 * RecyclerView: name, birthday, weight, height, run and cycle max heart rate, unit, gender and
 * nationality. Tapping a row either toggles it in place or opens a popup picker whose labels come
 * from the gen* helpers. Those helpers share mValues, mValueArray and mValueMapping and replace
 * all three on each call, so a picker's label-to-index lookups refer to the list built just before
 * it. A picked avatar is decoded, rotated, resized and blurred on a worker thread and handed back
 * through mHandler. Saving validates the rows in order, writes them onto the GMUser, converts
 * imperial entries to metric and sends everything through GMSHInterfaces.editUser.
 */
package com.belbemex.gomorerunner.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.EditUserProfileListAdapter;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.ImageManager;
import com.belbemex.gomorerunner.utils.UserProfileItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives row taps from EditUserProfileListAdapter through onClick. Row positions 0 to 8 are
 * fixed by the order in which genProfile adds items, and both onClick and checkFieldsAndSave
 * address rows by those same numbers, so adding or reordering a row in genProfile means
 * renumbering every one of them.
 */
public class EditUserProfileFragment extends Fragment implements EditUserProfileListAdapter.OnClickListener {
    //Handler
    static final int HANDLER_SWITCH_SCREEN = 0;
    /**
     * Sent by AvatarRunnable only after mAvatarByte, mBlurByte and mAvatarBitmap have all been
     * assigned.
     */
    private static final int HANDLER_HANDLED_AVATAR = 1;

    /**
     * Built without a Looper argument, so the callback runs on the thread that constructs the
     * fragment. AvatarRunnable uses it to get from its worker thread back to a thread that may
     * touch views.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SWITCH_SCREEN:
                    GoMoreUtils.DismissLoadingDialog();
                    // If MainContentFragment is registered under its class-name tag, popping the
                    // back stack returns to it. Otherwise a new instance replaces the content of
                    // rl_main under that same tag, so a later lookup by tag finds it.
                    if (getActivity().getSupportFragmentManager()
                            .findFragmentByTag(MainContentFragment.class.getSimpleName()) != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        getActivity().getSupportFragmentManager().
                                beginTransaction().
                                replace(R.id.rl_main, new MainContentFragment(),
                                        MainContentFragment.class.getSimpleName()).
                                commit();
                    }
                    break;
                case HANDLER_HANDLED_AVATAR:
                    GoMoreUtils.DismissLoadingDialog();
                    // The avatar is marked as changed only here, after the worker finished without
                    // error, so checkFieldsAndSave compresses mAvatarBitmap into the user record
                    // only when a new image actually arrived.
                    mChangeAvatar = true;
                    //avatar
                    Glide.with(getActivity()).
                            asBitmap().
                            load(mAvatarByte).
                            apply(RequestOptions.circleCropTransform().
                                    override(200, 200).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).
                            into(mImgAvatar);
                    //blur
                    Glide.with(getActivity()).
                            asBitmap().
                            load(mBlurByte).
                            apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true)).
                            into(mImgAvatarBackground);
                    break;
            }
            // Returning false lets the Handler continue to its own handleMessage, which adds
            // nothing for a plain Handler.
            return false;
        }
    });

    //avatar picker
    private Bitmap mAvatarBitmap;
    /**
     * Full-size, orientation-corrected JPEG bytes of the picked image, shown cropped to a circle
     * in mImgAvatar.
     */
    private byte[] mAvatarByte;
    /**
     * JPEG bytes of the blurred copy of the picked image, shown in the background view behind the
     * avatar.
     */
    private byte[] mBlurByte;
    private ImageView mImgAvatar;
    private ImageView mImgAvatarBackground;
    /**
     * Switched on only by the HANDLER_HANDLED_AVATAR message; it decides whether Save stores
     * mAvatarBitmap and is also sent to the server in editUser.
     */
    private boolean mChangeAvatar = false;
    /**
     * Cleared on the first denial of request 70, so the screen is popped only once and onResume
     * stops requesting the permission.
     */
    private boolean mAlertPermission = true;
    /**
     * Cleared when any permission result other than a request-70 denial arrives, which also stops
     * the check in onResume.
     */
    private boolean mNeedCheckPermission = true;

    private RecyclerView mRVProfile;
    EditUserProfileListAdapter mEditUserProfileListAdapter;
    /**
     * Recreated on every showPopWindow call. The OK and Cancel listeners dismiss through this
     * field, so they act on the popup most recently shown.
     */
    private PopupWindow mPopupWindow;
    /**
     * True when the unit is mile. It is set from the stored user at creation and flipped by the
     * unit row. It selects which labels genWeight and genHeight build and how checkFieldsAndSave
     * parses the weight and height rows.
     */
    private boolean mIsImperial;
    /**
     * Labels of the picker currently open; each OK listener indexes this array with the picker's
     * selected value.
     */
    private String[] mValues;
    /**
     * Time of the last Save tap that was accepted, used to ignore repeated taps.
     */
    private long mSaveClickTime;

    /**
     * Label list rebuilt from scratch by each gen* helper, in picker order.
     */
    private List<String> mValueArray;
    /**
     * Maps each label of the current list to its picker index. Text that is not in the current
     * list gives null, for example a weight label while the country list is loaded.
     */
    private Map<String, Integer> mValueMapping;

    /**
     * Request code passed to every validation message dialog shown from this fragment.
     */
    private static final int REQUEST_DIALOG_WRONG = 0;
    /**
     * Result codes of checkBirthday; -1 means the age is accepted.
     */
    private static final int BIRTHDAY_YOUNGER = 0;
    private static final int BIRTHDAY_OLDER = 1;

    /**
     * Raised by the run and cycle max-HR pickers only when OK picks a value that differs from the
     * row's current text.
     */
    boolean mNeedUpdateMaxHRRun = false;
    boolean mNeedUpdateMaxHRCycle = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_profile, container, false);
        TextView tvSave = view.findViewById(R.id.tv_save);
        // Debounces Save: a tap at 1500 ms after the last accepted one runs checkFieldsAndSave,
        // while a tap at 800 ms is ignored and does not reset the timer.
        tvSave.setOnClickListener(v -> {
            if (System.currentTimeMillis() - mSaveClickTime > 1000) {
                mSaveClickTime = System.currentTimeMillis();
                checkFieldsAndSave();
            }
        });

        //avatar
        mImgAvatarBackground = view.findViewById(R.id.img_avatar_background);
        mImgAvatar = view.findViewById(R.id.img_avatar);
        // The stored user drives both the avatar shown here and, further down, the unit flag that
        // genProfile depends on.
        GMUser user = GMDBManager.getUser();
        byte[] fileAvatarByte = user.getFileAvatar();
        // With stored avatar bytes, the image is decoded and re-encoded as quality-100 JPEG for
        // the circular view. It is decoded a second time from the same bytes for BlurBitmap, which
        // makes the background. Without bytes, only the default drawable is loaded into the
        // circle.
        if (fileAvatarByte != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(fileAvatarByte, 0, fileAvatarByte.length);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            //stored avatar
            Glide.with(getActivity()).
                    load(bos.toByteArray()).
                    apply(RequestOptions.circleCropTransform().
                            override(200, 200).diskCacheStrategy(DiskCacheStrategy.NONE)).
                    into(mImgAvatar);
            //blur
            bitmap = ImageManager.BlurBitmap(BitmapFactory.decodeByteArray(fileAvatarByte, 0, fileAvatarByte.length), getActivity());
            ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
            Glide.with(getActivity()).
                    asBitmap().
                    load(bos2.toByteArray()).
                    apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).
                    into(mImgAvatarBackground);
        } else {
            //default avatar
            Glide.with(getActivity()).
                    load(R.drawable.ic_profile).
                    apply(RequestOptions.circleCropTransform().
                            override(200, 200).diskCacheStrategy(DiskCacheStrategy.NONE)).
                    into(mImgAvatar);
        }

        ImageView imgAvatarChange = view.findViewById(R.id.img_avatar_change);
        imgAvatarChange.setOnClickListener(v -> {
            // The loading dialog shown here stays up until onActivityResult gets no data, or until
            // AvatarRunnable either finishes or fails.
            GoMoreUtils.ShowLoadingDialog(getFragmentManager());
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            Intent chooserIntent = Intent.createChooser(i, "");
            // Request code 20 is the value onActivityResult below checks for. The chooser is
            // started from the activity, not from the fragment.
            getActivity().startActivityForResult(chooserIntent, 20);
        });

        mRVProfile = view.findViewById(R.id.rv_profile);
        // Both scroll directions are disabled, so the list acts as a fixed form of nine rows.
        // checkFieldsAndSave reads values through view holders found by layout position, which
        // exist only for rows that are laid out.
        mRVProfile.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        mRVProfile.setHasFixedSize(true);

        // Must be set before genProfile runs, because the weight and height labels and the picker
        // helpers all choose their unit from it.
        mIsImperial = user.getUnit().equals(GMDBEnums.Unit.mile);
        genProfile();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the permission only while both flags are still true, so once a grant arrives or
        // the user leaves after a denial, onResume asks no more.
        if (mNeedCheckPermission && mAlertPermission) {
            checkPermissionStatus();
        }
    }

    private void checkPermissionStatus() {
        // Both branches ask for READ_EXTERNAL_STORAGE with request code 70. API 23 and later use
        // the Activity's own check, and older versions use PermissionChecker.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 70);
            }
        } else if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 70);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of request 70 pops the back stack, and only the first time. Any other outcome,
        // a grant or another request code, turns off the onResume check and runs the check once
        // more, which requests nothing when the permission is now granted.
        if (requestCode == 70 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (mAlertPermission) {
                mAlertPermission = false;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            mNeedCheckPermission = false;
            checkPermissionStatus();
        }
    }

    /**
     * Builds the nine rows in the fixed order that positions 0 to 8 rely on. Only the name row is
     * editable inline; the others open pickers or toggle through onClick.
     */
    private void genProfile() {
        GMUser user = GMDBManager.getUser();
        List<UserProfileItem> userProfileItemList = new ArrayList<>();

        //name
        UserProfileItem nameItem = new UserProfileItem();
        nameItem.setSubTitle(getString(R.string.name));
        nameItem.setContent(user.getUserName());
        nameItem.setEditable(true);
        userProfileItemList.add(nameItem);

        //birthday
        UserProfileItem birthdayItem = new UserProfileItem();
        birthdayItem.setSubTitle(getString(R.string.birthday));
        birthdayItem.setContent(user.getBirthday());
        birthdayItem.setEditable(false);
        userProfileItemList.add(birthdayItem);

        //weight
        UserProfileItem weightItem = new UserProfileItem();
        weightItem.setSubTitle(getString(R.string.weight));
        // Weight is stored in kilograms. For imperial display it is converted and raised to at
        // least 55 lb, the same floor the unit toggle applies.
        if (user.getUnit().equals(GMDBEnums.Unit.km)) {
            weightItem.setContent(getString(R.string.kg_value, (int) user.getWeightKg()));
        } else {
            int lb = GoMoreUtils.ConvertImperialWeight((int) user.getWeightKg());
            if (lb < 55) lb = 55;
            weightItem.setContent(String.format(getString(R.string.lb_value), lb));
        }
        weightItem.setEditable(false);
        userProfileItemList.add(weightItem);

        //height
        UserProfileItem heightItem = new UserProfileItem();
        heightItem.setSubTitle(getString(R.string.height));
        if (user.getUnit().equals(GMDBEnums.Unit.km)) {
            heightItem.setContent(getString(R.string.cm_value, (int) user.getHeightCm()));
        } else {
            // ConvertImperialHeight returns feet and inches joined by a slash. The two parts are
            // formatted into the ft and in labels, which onClick and checkFieldsAndSave later
            // split apart again on spaces.
            String[] ft_inch = GoMoreUtils.ConvertImperialHeight((int) user.getHeightCm()).split("/");
            heightItem.setContent(
                    String.format(getString(R.string.ft_value), ft_inch[0]) + " " +
                            String.format(getString(R.string.in_value), ft_inch[1]));
        }
        heightItem.setEditable(false);
        userProfileItemList.add(heightItem);

        //max hr run
        GMUserType runUserType = GMDBManager.getUserTypeById("run");
        UserProfileItem hrRunItem = new UserProfileItem();
        hrRunItem.setSubTitle(getString(R.string.max_hr_run));
        // Without a stored run user type, the row shows default_text. The max-HR picker treats
        // that text as unset and opens at its middle entry.
        if (runUserType == null) {
            hrRunItem.setContent(getString(R.string.default_text));
        } else {
            hrRunItem.setContent(String.valueOf(runUserType.getHRMax()));
        }
        hrRunItem.setEditable(false);
        userProfileItemList.add(hrRunItem);

        //max hr cycle
        GMUserType cycleUserType = GMDBManager.getUserTypeById("cycle");
        UserProfileItem hrCycleItem = new UserProfileItem();
        hrCycleItem.setSubTitle(getString(R.string.max_hr_cycle));
        if (cycleUserType == null) {
            hrCycleItem.setContent(getString(R.string.default_text));
        } else {
            hrCycleItem.setContent(String.valueOf(cycleUserType.getHRMax()));
        }
        hrCycleItem.setEditable(false);
        userProfileItemList.add(hrCycleItem);

        //unit
        UserProfileItem unitItem = new UserProfileItem();
        unitItem.setSubTitle(getString(R.string.unit));
        // The enum name, km or mile, is shown as it is; onClick compares it with Unit.km.name() to
        // choose the direction of the toggle.
        unitItem.setContent(user.getUnit().name());
        unitItem.setEditable(false);
        userProfileItemList.add(unitItem);

        //gender
        UserProfileItem genderItem = new UserProfileItem();
        genderItem.setSubTitle(getString(R.string.gender));
        // Any gender other than male is shown as female, so the row always holds one of the two
        // labels that onClick toggles between.
        if (user.getGender().equals(GMDBEnums.Gender.male)) {
            genderItem.setContent(getString(R.string.male));
        } else {
            genderItem.setContent(getString(R.string.female));
        }
        genderItem.setEditable(false);
        userProfileItemList.add(genderItem);

        //nationality
        UserProfileItem nationalityItem = new UserProfileItem();
        nationalityItem.setSubTitle(getString(R.string.nationality));
        // genCountry is called here for its side effect too: it loads mValueMapping with
        // display-country names, which the next line uses to find the device locale's country.
        String[] values = genCountry();
        Integer temp = mValueMapping.get(Locale.getDefault().getDisplayCountry());
        // When the stored country code has no name, the row falls back to the device's country if
        // that name is in the list, otherwise to an empty string, which checkFieldsAndSave
        // rejects.
        if (GoMoreUtils.GetNationalityName(user.getCountryCode()).length() == 0) {
            nationalityItem.setContent(temp != null ? values[temp] : "");
        } else {
            nationalityItem.setContent(GoMoreUtils.GetNationalityName(user.getCountryCode()));
        }
        nationalityItem.setEditable(false);
        userProfileItemList.add(nationalityItem);

        // The adapter keeps this list. Later edits change its items through getContentList and
        // then call notifyItemChanged, so the list and the rows stay in step.
        mEditUserProfileListAdapter = new EditUserProfileListAdapter(userProfileItemList);
        mEditUserProfileListAdapter.setOnClickListener(this);
        mRVProfile.setAdapter(mEditUserProfileListAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20, the image picker, is handled. With no data the loading dialog shown at
        // pick time is dismissed here; otherwise decoding moves to a new worker thread.
        if (requestCode == 20) {
            if (data != null) {
                new Thread(new AvatarRunnable(data.getData())).start();
            } else {
                GoMoreUtils.DismissLoadingDialog();
            }
        }
    }

    @Override
    public void onClick(int position) {
        // Cases follow genProfile's order. Position 0, the name, is edited in place and has no
        // case.
        switch (position) {
            //birthDay
            case 1:
                showPopWindow(getView(), 1, mEditUserProfileListAdapter.getContentList().get(position));
                break;

            case 2:
                showPopWindow(getView(), 2, mEditUserProfileListAdapter.getContentList().get(position));
                break;

            case 3:
                showPopWindow(getView(), 3, mEditUserProfileListAdapter.getContentList().get(position));
                break;

            case 4:
                showPopWindow(getView(), 4, mEditUserProfileListAdapter.getContentList().get(position));
                break;

            case 5:
                showPopWindow(getView(), 5, mEditUserProfileListAdapter.getContentList().get(position));
                break;

            case 6:
                // Reads weight and height from the row text. Splitting on spaces puts the number
                // at index 0, and for height the feet at 0 and the inches at 2. This assumes
                // ft_value and in_value each render as a number followed by one word.
                String[] weight = mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ");
                String[] height = mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ");
                // If km is shown, the toggle goes to imperial: weight becomes pounds raised to at
                // least 55, and height becomes feet and inches from the centimetre number.
                if (mEditUserProfileListAdapter.getContentList().get(6).getContent().equals(GMDBEnums.Unit.km.name())) {
                    //update weight
                    int lb = GoMoreUtils.ConvertImperialWeight(Integer.parseInt(weight[0]));
                    if (lb < 55) lb = 55;
                    mEditUserProfileListAdapter.getContentList().get(2).setContent(String.format(getString(R.string.lb_value), lb));
                    //update height
                    String[] ft_inch = GoMoreUtils.ConvertImperialHeight(Integer.parseInt(height[0])).split("/");
                    mEditUserProfileListAdapter.getContentList().get(3).setContent(
                            String.format(getString(R.string.ft_value), ft_inch[0]) + " " +
                                    String.format(getString(R.string.in_value), ft_inch[1]));
                    //update unit
                    mEditUserProfileListAdapter.getContentList().get(position).setContent(GMDBEnums.Unit.mile.name());
                    mIsImperial = true;
                } else {
                    //update weight
                    int kg = GoMoreUtils.ConvertMetricWeight(Integer.parseInt(weight[0]));
                    if (kg < 25) kg = 25;
                    if (Integer.parseInt(weight[0]) == 440) kg = 200;
                    mEditUserProfileListAdapter.getContentList().get(2).setContent(String.format(getString(R.string.kg_value), kg));
                    //update height
                    int cm = GoMoreUtils.ConvertMetricHeight(height[0] + "/" + height[2]);
                    if (cm > 250) cm = 250;
                    if (height[0].equals("3") && height[2].equals("3"))
                        cm = 100;
                    else if (height[0].equals("8") && height[2].equals("2"))
                        cm = 250;
                    mEditUserProfileListAdapter.getContentList().get(3).setContent(String.format(getString(R.string.cm_value), cm));
                    //update unit
                    mEditUserProfileListAdapter.getContentList().get(position).setContent(GMDBEnums.Unit.km.name());
                    mIsImperial = false;
                }
                // The second argument is a count. With position 6 this rebinds six rows, 2 through
                // 7, which covers the weight, height and unit rows changed above.
                mEditUserProfileListAdapter.notifyItemRangeChanged(2, position);
                break;

            case 7:
                // Gender toggles between the two localized labels, and the new label is what
                // checkFieldsAndSave compares against male.
                if (mEditUserProfileListAdapter.getContentList().get(position).getContent().equals(getString(R.string.male))) {
                    mEditUserProfileListAdapter.getContentList().get(position).setContent(getString(R.string.female));
                } else {
                    mEditUserProfileListAdapter.getContentList().get(position).setContent(getString(R.string.male));
                }
                mEditUserProfileListAdapter.notifyItemChanged(position);
                break;

            case 8:
                showPopWindow(getView(), 8, mEditUserProfileListAdapter.getContentList().get(position));
                break;
        }
    }

    /**
     * Builds and shows a centered popup for the row type: 1 birthday, 2 weight, 3 height, 4 and 5
     * max HR, 8 nationality. Each picker type first regenerates mValues and mValueMapping. Its OK
     * listener writes the chosen label into userProfileItem and rebinds that row.
     */
    private void showPopWindow(View view, int type, UserProfileItem userProfileItem) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = null;

        // initialize a pop up window
        mPopupWindow = new PopupWindow();

        switch (type) {
            case 1:
                contentView = inflater.inflate(R.layout.popwindow_birthday, new LinearLayout(getActivity()), false);
                DatePicker datePicker = contentView.findViewById(R.id.date_picker);
                // Stored birthdays are yyyy-MM-dd, and DatePicker months start at 0, hence the
                // minus one: 1990-05-17 becomes updateDate(1990, 4, 17).
                if (userProfileItem.getContent() != null && userProfileItem.getContent().length() > 0) {
                    String[] birthday = userProfileItem.getContent().split("-");
                    datePicker.updateDate(Integer.valueOf(birthday[0]), Integer.valueOf(birthday[1]) - 1, Integer.valueOf(birthday[2]));
                }
                Button btnOK = contentView.findViewById(R.id.btn_ok);
                btnOK.setOnClickListener(v -> {
                    Calendar birthday = Calendar.getInstance();
                    birthday.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // checkBirthday gives -1 for an accepted age. BIRTHDAY_YOUNGER or
                    // BIRTHDAY_OLDER keeps the old date, marks the row with a warning and shows
                    // the matching dialog.
                    int state = checkBirthday(simpleDateFormat.format(birthday.getTime()));
                    if (state < 0) {
                        userProfileItem.setWarning(false);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        userProfileItem.setContent(sdf.format(birthday.getTime()));
                        mEditUserProfileListAdapter.notifyItemChanged(1);
                        // With KEY_EDITING set, both max-HR rows are refilled from the new age as
                        // ceil(208 - 0.7 × age). Age 30 gives 208 - 21 = 187, and age 25 gives
                        // ceil(190.5) = 191.
                        if (GMSharedPreferences.getBoolean("KEY_EDITING")) {
                            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            int temp = (int) Math.ceil(208 - 0.7 * GoMoreUtils.CalculateAge(simpleFormat.format(birthday.getTime())));
                            mEditUserProfileListAdapter.getContentList().get(4).setContent(String.valueOf(temp));
                            mEditUserProfileListAdapter.notifyItemChanged(4);
                            mEditUserProfileListAdapter.getContentList().get(5).setContent(String.valueOf(temp));
                            mEditUserProfileListAdapter.notifyItemChanged(5);
                        }
                    } else {
                        if (state == BIRTHDAY_YOUNGER) {
                            userProfileItem.setWarning(true);
                            mEditUserProfileListAdapter.notifyItemChanged(1);
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                    this,
                                    getString(R.string.must_older_10),
                                    getString(R.string.got_it),
                                    null, false,
                                    REQUEST_DIALOG_WRONG);
                        } else if (state == BIRTHDAY_OLDER) {
                            userProfileItem.setWarning(true);
                            mEditUserProfileListAdapter.notifyItemChanged(1);
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                    this,
                                    getString(R.string.must_younger_100),
                                    getString(R.string.got_it),
                                    null, false,
                                    REQUEST_DIALOG_WRONG);
                        }
                    }
                    // The popup closes after every OK press, whether or not the date was accepted.
                    mPopupWindow.dismiss();
                });
                Button btnCancel = contentView.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(v -> mPopupWindow.dismiss());
                break;

            case 2:
                //weight
                mValues = genWeight();
                contentView = inflater.inflate(R.layout.popwindow_item_picker, null);
                NumberPicker numberPickerKg = contentView.findViewById(R.id.number_picker);
                numberPickerKg.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerKg.setWrapSelectorWheel(true);
                numberPickerKg.setDisplayedValues(mValues);
                numberPickerKg.setMinValue(0);
                numberPickerKg.setMaxValue(mValues.length - 1);
                // A zero weight opens at index 35. In the metric list, which starts at 25 kg, that
                // is 60 kg.
                if (userProfileItem.getContent().equals(getString(R.string.kg_value, 0)) ||
                        userProfileItem.getContent().equals(getString(R.string.lb_value, 0))) {
                    numberPickerKg.setValue(35);
                } else {
                    // Row text not found in the list opens at the 55 lb entry in imperial or the
                    // 25 kg entry in metric.
                    if (mValueMapping.get(userProfileItem.getContent()) == null && mIsImperial) {
                        numberPickerKg.setValue(mValueMapping.get(getString(R.string.lb_value, 55)));
                    } else if (mValueMapping.get(userProfileItem.getContent()) == null && !mIsImperial) {
                        numberPickerKg.setValue(mValueMapping.get(getString(R.string.kg_value, 25)));
                    } else {
                        numberPickerKg.setValue(mValueMapping.get(userProfileItem.getContent()));
                    }
                }
                Button btnOK2 = contentView.findViewById(R.id.btn_ok);
                btnOK2.setOnClickListener(v -> {
                    // Stores the label itself, such as the kg or lb string, which
                    // checkFieldsAndSave later splits to get the number.
                    userProfileItem.setContent(mValues[numberPickerKg.getValue()]);
                    mPopupWindow.dismiss();
                    mEditUserProfileListAdapter.notifyItemChanged(2);
                });
                Button btnCancel2 = contentView.findViewById(R.id.btn_cancel);
                btnCancel2.setOnClickListener(v -> mPopupWindow.dismiss());
                break;

            case 3:
                //height
                mValues = genHeight();
                contentView = inflater.inflate(R.layout.popwindow_item_picker, null);
                NumberPicker numberPickerCm = contentView.findViewById(R.id.number_picker);
                numberPickerCm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerCm.setWrapSelectorWheel(true);
                numberPickerCm.setDisplayedValues(mValues);
                numberPickerCm.setMinValue(0);
                numberPickerCm.setMaxValue(mValues.length - 1);
                if (userProfileItem.getContent().equals(getString(R.string.cm_value, 0)) ||
                        userProfileItem.getContent().equals(getString(R.string.ft_value, "0") + " " + getString(R.string.in_value, "0"))) {
                    // A zero height opens at the middle index. The metric list has 151 entries,
                    // 100 to 250 cm, so 151 / 2 = 75, which is 175 cm.
                    numberPickerCm.setValue(mValueMapping.size() / 2);
                } else {
                    // Row text not found in the list opens at 250 cm in metric, or at 3 ft 3 in in
                    // imperial.
                    if (mValueMapping.get(userProfileItem.getContent()) == null && !mIsImperial) {
                        numberPickerCm.setValue(mValueMapping.get(getString(R.string.cm_value, 250)));
                    } else if (mValueMapping.get(userProfileItem.getContent()) == null && mIsImperial) {
                        numberPickerCm.setValue(mValueMapping.get(String.format(getString(R.string.ft_value), "3") + " " +
                                String.format(getString(R.string.in_value), "3")));
                    } else {
                        numberPickerCm.setValue(mValueMapping.get(userProfileItem.getContent()));
                    }
                }
                Button btnOK3 = contentView.findViewById(R.id.btn_ok);
                btnOK3.setOnClickListener(v -> {
                    userProfileItem.setContent(mValues[numberPickerCm.getValue()]);
                    mPopupWindow.dismiss();
                    mEditUserProfileListAdapter.notifyItemChanged(3);
                });
                Button btnCancel3 = contentView.findViewById(R.id.btn_cancel);
                btnCancel3.setOnClickListener(v -> mPopupWindow.dismiss());
                break;

            case 4:
                //max hr for run
                mValues = genHRValue();
                contentView = inflater.inflate(R.layout.popwindow_item_picker, null);
                NumberPicker numberPickerMaxHR_Run = contentView.findViewById(R.id.number_picker);
                numberPickerMaxHR_Run.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerMaxHR_Run.setWrapSelectorWheel(true);
                numberPickerMaxHR_Run.setDisplayedValues(mValues);
                numberPickerMaxHR_Run.setMinValue(0);
                numberPickerMaxHR_Run.setMaxValue(mValues.length - 1);
                // default_text marks an unset max HR and opens at index 151 / 2 = 75. genHRValue
                // lists 100 to 250, so that entry reads 175.
                if (!userProfileItem.getContent().equals(getString(R.string.default_text))) {
                    numberPickerMaxHR_Run.setValue(mValueMapping.get(userProfileItem.getContent()));
                } else {
                    numberPickerMaxHR_Run.setValue(mValueMapping.size() / 2);
                }
                Button btnOK4 = contentView.findViewById(R.id.btn_ok);
                btnOK4.setOnClickListener(v -> {
                    // Compares before overwriting, so the flag is raised only when the chosen
                    // value differs from what the row showed.
                    if (!userProfileItem.getContent().equals(mValues[numberPickerMaxHR_Run.getValue()])) {
                        mNeedUpdateMaxHRRun = true;
                    }
                    userProfileItem.setContent(mValues[numberPickerMaxHR_Run.getValue()]);
                    mPopupWindow.dismiss();
                    mEditUserProfileListAdapter.notifyItemChanged(4);
                });
                Button btnCancel4 = contentView.findViewById(R.id.btn_cancel);
                btnCancel4.setOnClickListener(v -> mPopupWindow.dismiss());
                break;

            case 5:
                //max hr for cycle
                mValues = genHRValue();
                contentView = inflater.inflate(R.layout.popwindow_item_picker, null);
                NumberPicker numberPickerMaxHR_Cycle = contentView.findViewById(R.id.number_picker);
                numberPickerMaxHR_Cycle.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerMaxHR_Cycle.setWrapSelectorWheel(true);
                numberPickerMaxHR_Cycle.setDisplayedValues(mValues);
                numberPickerMaxHR_Cycle.setMinValue(0);
                numberPickerMaxHR_Cycle.setMaxValue(mValues.length - 1);
                // Same rule as the run picker: an unset cycle max HR opens at 175, and a set one
                // opens at its own entry.
                if (!userProfileItem.getContent().equals(getString(R.string.default_text))) {
                    numberPickerMaxHR_Cycle.setValue(mValueMapping.get(userProfileItem.getContent()));
                } else {
                    numberPickerMaxHR_Cycle.setValue(mValueMapping.size() / 2);
                }
                Button btnOK5 = contentView.findViewById(R.id.btn_ok);
                btnOK5.setOnClickListener(v -> {
                    // The cycle flag likewise rises only on a real change of the shown value.
                    if (!userProfileItem.getContent().equals(mValues[numberPickerMaxHR_Cycle.getValue()])) {
                        mNeedUpdateMaxHRCycle = true;
                    }
                    userProfileItem.setContent(mValues[numberPickerMaxHR_Cycle.getValue()]);
                    mPopupWindow.dismiss();
                    mEditUserProfileListAdapter.notifyItemChanged(5);
                });
                Button btnCancel5 = contentView.findViewById(R.id.btn_cancel);
                btnCancel5.setOnClickListener(v -> mPopupWindow.dismiss());
                break;

            case 8:
                //country
                mValues = genCountry();
                contentView = inflater.inflate(R.layout.popwindow_item_picker, null);
                NumberPicker numberPickerNationality = contentView.findViewById(R.id.number_picker);
                numberPickerNationality.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numberPickerNationality.setWrapSelectorWheel(true);
                numberPickerNationality.setDisplayedValues(mValues);
                numberPickerNationality.setMinValue(0);
                numberPickerNationality.setMaxValue(mValues.length - 1);
                // A non-blank row text is looked up by display name. A blank one opens at the
                // device locale's country, or at index 0 if that name is not in the list.
                if (userProfileItem.getContent() != null && userProfileItem.getContent().trim().length() > 0) {
                    numberPickerNationality.setValue(mValueMapping.get(userProfileItem.getContent()));
                } else {
                    Integer country = mValueMapping.get(Locale.getDefault().getDisplayCountry());
                    numberPickerNationality.setValue(country != null ? country : 0);
                }
                Button btnOK6 = contentView.findViewById(R.id.btn_ok);
                btnOK6.setOnClickListener(v -> {
                    // The row stores the display name; checkFieldsAndSave turns it back into an
                    // ISO code when saving.
                    userProfileItem.setContent(mValues[numberPickerNationality.getValue()]);
                    mPopupWindow.dismiss();
                    mEditUserProfileListAdapter.notifyItemChanged(8);
                });
                Button btnCancel6 = contentView.findViewById(R.id.btn_cancel);
                btnCancel6.setOnClickListener(v -> mPopupWindow.dismiss());
                break;
        }

        // set the pop up window content and size
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOutsideTouchable(true);
        // The size wraps the inflated layout, and the popup is centered over the view passed in,
        // which is the fragment's root view.
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // show the pop up window
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Ages 10 to 100 inclusive are accepted and return -1. An age of 9 returns BIRTHDAY_YOUNGER,
     * and 101 returns BIRTHDAY_OLDER.
     */
    private int checkBirthday(String birthday) {
        int age = GoMoreUtils.CalculateAge(birthday);
        if (age < 10) {
            return BIRTHDAY_YOUNGER;
        } else if (age > 100) {
            return BIRTHDAY_OLDER;
        } else {
            return -1;
        }
    }

    /**
     * Replaces the shared label list and map. Metric gives 176 labels, 25 to 200 kg, where label i
     * sits at index i - 25. Imperial steps one pound at a time from the converted 25 kg to the
     * converted 200 kg.
     */
    private String[] genWeight() {
        mValueMapping = new HashMap<>();
        mValueArray = new ArrayList<>();

        int priority = 0;
        if (!mIsImperial) {
            for (int i = 25; i <= 200; i++) {
                mValueArray.add(getString(R.string.kg_value, i));
                mValueMapping.put(getString(R.string.kg_value, i), priority++);
            }
        } else {
            for (int i = GoMoreUtils.ConvertImperialWeight(25); i <= GoMoreUtils.ConvertImperialWeight(200); i++) {
                mValueArray.add(String.format(getString(R.string.lb_value), i));
                mValueMapping.put(String.format(getString(R.string.lb_value), i), priority++);
            }
        }
        String[] result = new String[mValueArray.size()];
        result = mValueArray.toArray(result);
        return result;
    }

    /**
     * Metric gives 151 labels, 100 to 250 cm, where label i sits at index i - 100.
     */
    private String[] genHeight() {
        mValueMapping = new HashMap<>();
        mValueArray = new ArrayList<>();

        int priority = 0;
        if (!mIsImperial) {
            for (int i = 100; i <= 250; i++) {
                mValueArray.add(getString(R.string.cm_value, i));
                mValueMapping.put(getString(R.string.cm_value, i), priority++);
            }
        } else {
            // Imperial labels come from converting every centimetre from 100 to 250. Neighbouring
            // centimetres can give the same feet and inches, so a label is added only the first
            // time. priority advances only on an add, which keeps the indices contiguous.
            for (int i = 100; i <= 250; i++) {
                String ft_inch[] = GoMoreUtils.ConvertImperialHeight(i).split("/");
                if (!mValueMapping.containsKey(String.format(getString(R.string.ft_value), ft_inch[0]) + " " +
                        String.format(getString(R.string.in_value), ft_inch[1]))) {
                    mValueArray.add(String.format(getString(R.string.ft_value), ft_inch[0]) + " " +
                            String.format(getString(R.string.in_value), ft_inch[1]));
                    mValueMapping.put(String.format(getString(R.string.ft_value), ft_inch[0]) + " " +
                            String.format(getString(R.string.in_value), ft_inch[1]), priority++);
                }
            }
        }
        String[] result = new String[mValueArray.size()];
        result = mValueArray.toArray(result);
        return result;
    }

    /**
     * Gives 151 plain number labels, 100 to 250, where label i sits at index i - 100; both max-HR
     * pickers use it.
     */
    private String[] genHRValue() {
        mValueMapping = new HashMap<>();
        mValueArray = new ArrayList<>();

        int priority = 0;
        for (int i = 100; i <= 250; i++) {
            mValueArray.add(String.valueOf(i));
            mValueMapping.put(String.valueOf(i), priority++);
        }
        String[] result = new String[mValueArray.size()];
        result = mValueArray.toArray(result);
        return result;
    }

    /**
     * Lists one display name per ISO country code, in the default locale's language and in the
     * order Locale.getISOCountries returns them. The map keys are those display names, which is
     * the text the nationality row holds.
     */
    private String[] genCountry() {
        mValueArray = new ArrayList<>();
        mValueMapping = new HashMap<>();
        int priority = 0;
        for (String countryCode : Locale.getISOCountries()) {
            if (!mValueMapping.containsKey(countryCode)) {
                Locale obj = new Locale("", countryCode);
                mValueArray.add(obj.getDisplayCountry());
                mValueMapping.put(obj.getDisplayCountry(), priority++);
            }
        }
        String[] result = new String[mValueArray.size()];
        result = mValueArray.toArray(result);
        return result;
    }

    /**
     * Validates rows in order: name, birthday, weight, height, nationality. The first failure
     * flags that row, dismisses the loading dialog and returns, so later rows are not checked. On
     * success it copies the values onto the GMUser and sends them to the server.
     */
    private void checkFieldsAndSave() {
        GoMoreUtils.ShowLoadingDialog(getFragmentManager());
        // The name is read from both the EditText and the TextView of row 0's view holder.
        EditText emName = mRVProfile.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.ed_content);
        TextView tvName = mRVProfile.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.tv_content);
        // In both branches the EditText decides the outcome. If it is blank, the row is flagged
        // and saving stops; otherwise its trimmed text becomes the row content.
        if (tvName.getText().toString().trim().length() == 0) {
            if (emName.getText().toString().trim().length() == 0) {
                mEditUserProfileListAdapter.getContentList().get(0).setWarning(true);
                mEditUserProfileListAdapter.notifyItemChanged(0);
                GoMoreUtils.DismissLoadingDialog();
                return;
            } else {
                mEditUserProfileListAdapter.getContentList().get(0).setContent(emName.getText().toString().trim());
                mEditUserProfileListAdapter.getContentList().get(0).setWarning(false);
                mEditUserProfileListAdapter.notifyItemChanged(0);
            }
        } else {
            if (emName.getText().toString().trim().length() == 0) {
                mEditUserProfileListAdapter.getContentList().get(0).setWarning(true);
                mEditUserProfileListAdapter.notifyItemChanged(0);
                GoMoreUtils.DismissLoadingDialog();
                return;
            } else {
                mEditUserProfileListAdapter.getContentList().get(0).setContent(emName.getText().toString().trim());
                mEditUserProfileListAdapter.getContentList().get(0).setWarning(false);
                mEditUserProfileListAdapter.notifyItemChanged(0);
            }
        }
        // More than 20 characters in either field, counted after trimming, rejects the name with a
        // dialog: 21 characters are refused and 20 pass.
        if (emName.getText().toString().trim().length() > 20 || tvName.getText().toString().trim().length() > 20) {
            mEditUserProfileListAdapter.getContentList().get(0).setWarning(true);
            mEditUserProfileListAdapter.notifyItemChanged(0);
            GoMoreUtils.DismissLoadingDialog();
            GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.must_less_20_characters), getString(R.string.got_it), null, false, REQUEST_DIALOG_WRONG);
            return;
        } else {
            mEditUserProfileListAdapter.getContentList().get(0).setContent(emName.getText().toString().trim());
            mEditUserProfileListAdapter.getContentList().get(0).setWarning(false);
            mEditUserProfileListAdapter.notifyItemChanged(0);
        }
        // The birthday text must be non-empty, and it is copied back into the row content as
        // shown.
        TextView tvBirthday = mRVProfile.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.tv_content);
        if (tvBirthday.getText().toString().length() == 0) {
            mEditUserProfileListAdapter.getContentList().get(1).setWarning(true);
            mEditUserProfileListAdapter.notifyItemChanged(1);
            GoMoreUtils.DismissLoadingDialog();
            return;
        } else {
            mEditUserProfileListAdapter.getContentList().get(1).setContent(tvBirthday.getText().toString());
            mEditUserProfileListAdapter.getContentList().get(1).setWarning(false);
            mEditUserProfileListAdapter.notifyItemChanged(1);
        }

        TextView tvWeight = mRVProfile.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.tv_content);
        // A zero weight in either unit is refused, and any other shown text is taken as it is.
        if (tvWeight.getText().toString().equals(getString(R.string.kg_value, 0)) ||
                tvWeight.getText().toString().equals(getString(R.string.lb_value, 0))) {
            mEditUserProfileListAdapter.getContentList().get(2).setWarning(true);
            mEditUserProfileListAdapter.notifyItemChanged(2);
            GoMoreUtils.DismissLoadingDialog();
            return;
        } else {
            mEditUserProfileListAdapter.getContentList().get(2).setContent(tvWeight.getText().toString());
            mEditUserProfileListAdapter.getContentList().get(2).setWarning(false);
            mEditUserProfileListAdapter.notifyItemChanged(2);
        }

        TextView tvHeight = mRVProfile.findViewHolderForLayoutPosition(3).itemView.findViewById(R.id.tv_content);
        // A zero height in either form, cm or ft plus in, is refused, and any other shown text is
        // taken as it is.
        if (tvHeight.getText().toString().equals(getString(R.string.cm_value, 0)) ||
                tvHeight.getText().toString().equals(getString(R.string.ft_value, "0") + " " + getString(R.string.in_value, "0"))) {
            mEditUserProfileListAdapter.getContentList().get(3).setWarning(true);
            mEditUserProfileListAdapter.notifyItemChanged(3);
            GoMoreUtils.DismissLoadingDialog();
            return;
        } else {
            mEditUserProfileListAdapter.getContentList().get(3).setContent(tvHeight.getText().toString());
            mEditUserProfileListAdapter.getContentList().get(3).setWarning(false);
            mEditUserProfileListAdapter.notifyItemChanged(3);
        }

        // An empty nationality is refused, which covers the blank fallback from genProfile.
        TextView tvNationality = mRVProfile.findViewHolderForLayoutPosition(8).itemView.findViewById(R.id.tv_content);
        if (tvNationality.getText().toString().length() == 0) {
            mEditUserProfileListAdapter.getContentList().get(8).setWarning(true);
            mEditUserProfileListAdapter.notifyItemChanged(8);
            GoMoreUtils.DismissLoadingDialog();
            return;
        } else {
            mEditUserProfileListAdapter.getContentList().get(8).setContent(tvNationality.getText().toString());
            mEditUserProfileListAdapter.getContentList().get(8).setWarning(false);
            mEditUserProfileListAdapter.notifyItemChanged(8);
        }

        //Update GoMoreDB
        GMUser user = GMDBManager.getUser();
        user.setUserName(mEditUserProfileListAdapter.getContentList().get(0).getContent());
        user.setBirthday(mEditUserProfileListAdapter.getContentList().get(1).getContent());
        // Only a newly picked avatar, the resized mAvatarBitmap, is compressed into the record.
        // Otherwise the stored avatar bytes are left untouched.
        if (mChangeAvatar) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            mAvatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            user.setFileAvatar(bos.toByteArray());
        }

        //weight, height logic
        double weightKg, weightLb, heightCm, heightFt;
        String unit;
        // In metric, the row numbers are stored directly, and pounds and feet are derived from
        // them. heightFt adds inches × 0.083, so 5 ft 9 in gives 5 + 0.747 = 5.747.
        if (!mIsImperial) {
            user.setWeightKg(Double.valueOf(mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ")[0]));
            weightKg = Double.valueOf(mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ")[0]);
            weightLb = GoMoreUtils.ConvertImperialWeight((int) weightKg);
            user.setHeightCm(Double.valueOf(mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[0]));
            heightCm = Double.valueOf(mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[0]);
            String[] ft_inch = GoMoreUtils.ConvertImperialHeight((int) heightCm).split("/");
            heightFt = Integer.valueOf(ft_inch[0]) + Integer.valueOf(ft_inch[1]) * 0.083;
            user.setUnit(GMDBEnums.Unit.km);
            unit = GMDBEnums.Unit.km.toString();
        } else {
            // In imperial, pounds and feet/inches are converted to kg and cm with the same end
            // pins as the unit toggle: 440 lb to 200 kg, 55 lb to 25 kg, 3 ft 3 in to 100 cm, 8 ft
            // 2 in to 250 cm.
            int kg = GoMoreUtils.ConvertMetricWeight(Integer.parseInt(mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ")[0]));
            int cm = GoMoreUtils.ConvertMetricHeight(
                    mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[0] +
                            "/" +
                            mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[2]);

            if (Integer.parseInt(mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ")[0]) == 440) {
                kg = 200;
            } else if (Integer.parseInt(mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ")[0]) == 55) {
                kg = 25;
            }
            user.setWeightKg(kg);
            weightKg = kg;
            // The pound value sent is the shown number itself, not a value converted back from
            // kilograms.
            weightLb = Double.valueOf(mEditUserProfileListAdapter.getContentList().get(2).getContent().split(" ")[0]);

            if (mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[0].equals("3") &&
                    mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[2].equals("3")) {
                cm = 100;
            } else if (mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[0].equals("8") &&
                    mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[2].equals("2")) {
                cm = 250;
            }
            user.setHeightCm(cm);
            heightCm = cm;
            heightFt = Integer.valueOf(mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[0])
                    + Integer.valueOf(mEditUserProfileListAdapter.getContentList().get(3).getContent().split(" ")[2]) * 0.083;
            user.setUnit(GMDBEnums.Unit.mile);
            unit = GMDBEnums.Unit.mile.toString();
        }

        //country code
        String countryCode = "";
        // Maps the chosen display name back to its ISO code by scanning in the same locale
        // genCountry used. With no match the code stays an empty string.
        for (String tmp : Locale.getISOCountries()) {
            Locale temp = new Locale("", tmp);
            if (temp.getDisplayCountry().equals(mEditUserProfileListAdapter.getContentList().get(8).getContent())) {
                countryCode = temp.getCountry();
                break;
            }
        }
        user.setCountryCode(countryCode);

        //gender
        String gender;
        // The record gets the enum, while the server receives the literal male or female strings.
        if (mEditUserProfileListAdapter.getContentList().get(7).getContent().equals(getString(R.string.male))) {
            user.setGender(GMDBEnums.Gender.male);
            gender = "male";
        } else {
            user.setGender(GMDBEnums.Gender.female);
            gender = "female";
        }

        String birthDay = mEditUserProfileListAdapter.getContentList().get(1).getContent();
        // Both unit systems go to the server: unit names the chosen one, and the height and weight
        // pairs carry values in both. mChangeAvatar tells the call whether a new avatar was
        // picked.
        GMSHInterfaces.editUser(GMSharedPreferences.getString("KEY_TOKEN"),
                emName.getText().toString(),
                birthDay,
                unit,
                heightCm,
                heightFt,
                weightKg,
                weightLb,
                gender,
                countryCode,
                mChangeAvatar,
                new EditUserProfileSaveCallback(this, user));
    }

    /**
     * Runs on the worker thread started by onActivityResult. It fills the avatar fields and only
     * then sends HANDLER_HANDLED_AVATAR, so the handler reads completed data.
     */
    private class AvatarRunnable implements Runnable {
        private Uri uri;

        public AvatarRunnable(Uri imgUri) {
            uri = imgUri;
        }

        @Override
        public void run() {
            try {
                // Loads the full image and reads its ORIENTATION column. When that value is
                // non-zero, the bitmap is rotated by that many degrees before anything is encoded.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int rotation = cursor.getInt(0);
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    cursor.close();
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // The rotated full-size image, encoded as JPEG, is what the handler shows in the
                // circle.
                mAvatarByte = bos.toByteArray();
                // The resized copy is what checkFieldsAndSave later stores. It is also written as
                // PNG to avatar.png in the cache directory, overwriting any earlier file of that
                // name.
                mAvatarBitmap = ImageManager.ResizedBitmap(bitmap, 400);
                FileOutputStream out = new FileOutputStream(new File(getActivity().getCacheDir() + "/avatar.png"));
                mAvatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // The blur starts from the rotated full-size bitmap, not from the resized one.
                bitmap = ImageManager.BlurBitmap(bitmap, getActivity());
                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
                mBlurByte = bos2.toByteArray();
                mHandler.sendEmptyMessage(HANDLER_HANDLED_AVATAR);
            } catch (Exception e) {
                GoMoreUtils.PrintLog(EditUserProfileFragment.class, e.toString());
                mHandler.post(GoMoreUtils::DismissLoadingDialog);
            }
        }
    }
}
