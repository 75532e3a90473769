/*
 * Shows the stored user's name, email and avatar. Two rows open profile editing and the license
 * screen on top of the main content. updateData reads the user from the database again on each
 * call, so calling it refreshes the fields.
 */
package com.belbemex.gomorerunner.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gomorerunner.R;

/**
 * Description： Settings tab, which shows the user's profile and opens its editing and the terms of use.
 */
public class SettingFragment extends Fragment {

    private ImageView mImgAvatar;
    private TextView mTVName;
    private TextView mTVEmail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        mImgAvatar = view.findViewById(R.id.img_avatar);
        mTVName = view.findViewById(R.id.tv_name);
        mTVEmail = view.findViewById(R.id.tv_email);

        RelativeLayout rlEditProfile = view.findViewById(R.id.rl_edit_profile);
        rlEditProfile.setOnClickListener(v -> showOverMain(new EditUserProfileFragment()));

        RelativeLayout rlLicense = view.findViewById(R.id.rl_license);
        rlLicense.setOnClickListener(v -> showOverMain(LicenseFragment.newInstance(true)));

        updateData();

        return view;
    }

    /**
     * @Title: updateData
     * @Description: show the stored user's profile.
     */
    public void updateData() {
        GMUser user = GMDBManager.getUser();
        mTVName.setText(user.getUserName());
        mTVEmail.setText(user.getEmail());
        // The avatar bytes are decoded into a bitmap. A null avatar falls back to the ic_profile
        // drawable.
        if (user.getFileAvatar() != null) {
            mImgAvatar.setImageBitmap(BitmapFactory.decodeByteArray(user.getFileAvatar(), 0, user.getFileAvatar().length));
        } else {
            mImgAvatar.setImageResource(R.drawable.ic_profile);
        }
    }

    /**
     * @param fragment : to be displayed Fragment.
     * @Title: showOverMain
     * @Description: show a Fragment over the main screen, which is shown again on back.
     */
    private void showOverMain(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The new screen is added to rl_main, tagged with its class name, and the fragment tagged
        // with MainContentFragment's simple name is hidden. Because the transaction is on the back
        // stack, going back removes the new screen and shows the main content again.
        fragmentManager.beginTransaction()
                .addToBackStack(fragment.getClass().getSimpleName())
                .hide(fragmentManager.findFragmentByTag(MainContentFragment.class.getSimpleName()))
                .add(R.id.rl_main, fragment, fragment.getClass().getSimpleName())
                .commit();
    }
}
