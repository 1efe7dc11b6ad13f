package com.tordevio.sdk.util.inject;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that inject themselves through the app's component.
 */
public class InjectingFragment extends Fragment {
}
