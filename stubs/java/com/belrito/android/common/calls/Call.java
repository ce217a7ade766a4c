// Stand-in for the maker's calling library (com.belrito.android.common.calls): one call placed through CallController (number, voice or video).
package com.belrito.android.common.calls;

public class Call {
    private final String number;
    private final boolean video;

    public Call(String number, boolean video) { this.number = number; this.video = video; }

    public String getNumber() { return number; }
    public boolean isVideo() { return video; }

    @Override
    public String toString() { return (video ? "video:" : "voice:") + number; }
}
