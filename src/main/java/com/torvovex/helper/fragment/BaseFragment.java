/*
 * Empty support-library Fragment subclass that the fragments in this package extend as their
 * common parent.
 */
package com.torvovex.helper.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
