/*
 * Shows the terms-of-use text from a bundled asset file and, on a first read, lets the user accept
 * or back out. The asset is picked from the saved app language if one is stored, otherwise from
 * the device locale, and its lines are copied into the text view. In first-read mode, Send opens
 * the profile editor only when the checkbox is ticked. Cancel may delete the stored user and
 * returns to login. In re-read mode all three controls are hidden, so the screen is view-only.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class LicenseFragment extends Fragment {
    /**
     * onCreateView reads the "RE_READ" flag through getArguments() without a null check, so the
     * fragment must be built through this factory.
     */
    public static LicenseFragment newInstance(boolean isReRead) {
        LicenseFragment fragment = new LicenseFragment();
        Bundle args = new Bundle();
        args.putBoolean("RE_READ", isReRead);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        TextView tvLicense = (TextView) view.findViewById(R.id.tv_license);
        InputStream is;
        InputStreamReader isr;
        AssetManager assetManager = getActivity().getBaseContext().getAssets();
        // If opening an asset throws, the whole block is skipped and the text view keeps whatever
        // text the layout gave it.
        try {
            // The saved preference takes priority over the device locale. Its value is compared
            // with the APP_LANG names TW and CN, and any other stored value falls back to English.
            if (GMSharedPreferences.getString("KEY_APP_LANGUAGE") != null) {
                if (GMSharedPreferences.getString("KEY_APP_LANGUAGE").equals(GoMoreUtils.APP_LANG.TW.name())) {
                    is = assetManager.open("term_of_use_tw.txt");
                    isr = new InputStreamReader(is, "UTF-8");
                } else if (GMSharedPreferences.getString("KEY_APP_LANGUAGE").equals(GoMoreUtils.APP_LANG.CN.name())) {
                    is = assetManager.open("term_of_use_cn.txt");
                    isr = new InputStreamReader(is, "UTF-8");
                } else {
                    is = assetManager.open("term_of_use_en.txt");
                    isr = new InputStreamReader(is, "UTF-8");
                }
            } else {
                // Locale.toString() yields forms like "zh_TW" or "zh_TW_#Hant", and startsWith
                // matches both. Plain "zh" or "zh_HK" goes to the English file.
                if (Locale.getDefault().toString().startsWith("zh_TW")) {
                    is = assetManager.open("term_of_use_tw.txt");
                    isr = new InputStreamReader(is, "UTF-8");
                } else if (Locale.getDefault().toString().startsWith("zh_CN")) {
                    is = assetManager.open("term_of_use_cn.txt");
                    isr = new InputStreamReader(is, "UTF-8");
                } else {
                    is = assetManager.open("term_of_use_en.txt");
                    isr = new InputStreamReader(is, "UTF-8");
                }
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine() strips line terminators, so "\n" is added back. The text
                    // therefore always ends with a newline.
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
            } finally {
                // A read error is swallowed, so any lines read before it are still shown.
                if (reader != null) {
                    try {
                        reader.close();
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            String termOfUse = sb.toString();
            tvLicense.setText(termOfUse);
        } catch (IOException e) {
        }

        AppCompatCheckBox readCheck = (AppCompatCheckBox) view.findViewById(R.id.read_check);
        Button sendBtn = (Button) view.findViewById(R.id.send_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        // getBoolean returns false if the key is absent, which gives first-read mode.
        boolean isReRead = getArguments().getBoolean("RE_READ");
        if (!isReRead) {
            sendBtn.setOnClickListener(v -> {
                // With the box unchecked, tapping Send does nothing and gives no message.
                if (readCheck.isChecked()) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The transaction is not added to the back stack, so Back does not return to
                    // this screen.
                    fragmentManager.beginTransaction().replace(R.id.rl_main, new EditUserProfileFragment(), EditUserProfileFragment.class.getSimpleName()).commit();
                }
            });
            cancelBtn.setOnClickListener(v -> {
                // The stored user is deleted only when the KEY_EDITING flag is true and a user
                // exists.
                if (GMSharedPreferences.getBoolean("KEY_EDITING")) {
                    GMUser user = GMDBManager.getUser();
                    if (user != null) {
                        user.delete();
                    }
                }
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.rl_main, new LoginFragment(), LoginFragment.class.getSimpleName()).commit();
            });
        } else {
            // GONE, unlike INVISIBLE, frees the space these views would take, leaving the text
            // alone on screen.
            readCheck.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

        return view;
    }
}
