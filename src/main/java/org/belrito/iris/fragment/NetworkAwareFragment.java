package org.belrito.iris.fragment;

/**
 * A screen the home screen tells about connectivity changes (it walks the whole fragment tree).
 */
public interface NetworkAwareFragment {

    void onConnectionChanged(boolean connected);
}
