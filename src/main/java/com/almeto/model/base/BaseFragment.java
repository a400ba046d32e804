package com.almeto.model.base;

import android.support.v4.app.Fragment;

/**
 * Common superclass of the menu and tab fragments. They are support fragments, because
 * ModelActivity adds them through getSupportFragmentManager().
 */
public class BaseFragment extends Fragment {
}
