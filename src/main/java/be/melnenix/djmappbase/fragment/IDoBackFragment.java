package be.melnenix.djmappbase.fragment;

/**
 * Implemented by fragments that handle the back action themselves.
 */

public interface IDoBackFragment {
    /**
     * The returned flag tells the caller whether this fragment handled the back action.
     */
    boolean doBack();
}
