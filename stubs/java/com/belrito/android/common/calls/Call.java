// Stand-in for the maker's calling library (com.belrito.android.common.calls): one call placed through CallController (number, voice or video),
// ended once CallController ends it.
package com.belrito.android.common.calls;

public class Call {
    private final String number;
    private final boolean video;
    private boolean ended;

    public Call(String number, boolean video) { this.number = number; this.video = video; }

    public String getNumber() { return number; }
    public boolean isVideo() { return video; }
    public boolean isEnded() { return ended; }
    public void setEnded(boolean ended) { this.ended = ended; }

    @Override
    public String toString() { return (video ? "video:" : "voice:") + number; }
}
