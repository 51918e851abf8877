/*
 * Shows a fixed layout and holds no state or logic; newInstance returns a new, argument-free
 * instance on each call.
 */
package ru.dravotro.share.mvp.changepass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dravotro.share.R;

/**
 * Last step: says the password has been changed.
 */
public class ChangePass3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_change_pass_3, container, false);
    }

    public static Fragment newInstance() {
        return new ChangePass3();
    }
}
