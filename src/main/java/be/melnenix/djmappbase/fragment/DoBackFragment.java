/*
 * Deprecated fragment whose doBack hook does nothing unless overridden.
 */
package be.melnenix.djmappbase.fragment;

import android.support.v4.app.Fragment;

@Deprecated
public class DoBackFragment extends Fragment {
    public void doBack() {

    }
}
