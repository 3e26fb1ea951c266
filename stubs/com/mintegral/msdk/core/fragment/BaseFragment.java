// Stand-in for the Mintegral SDK's fragment base.
package com.mintegral.msdk.core.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
