package be.melnenix.djmappbase.fragment;

import android.support.v4.app.Fragment;

/**
 * Base fragment that can handle the back action through {@link IDoBackFragment}.
 */

public abstract class BaseFragment extends Fragment implements IDoBackFragment {
}
