// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): a room participant (JSON keys firstName, lastName, nickname).
package com.belrito.android.umslibrary.model;

public class MUCParticipant {
    private String firstName;
    private String lastName;
    private String nickname;

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    /** Users join a room under their JID; a guest's nickname is a plain name, not a JID. */
    public boolean isGuest() { return nickname != null && !nickname.isEmpty() && !nickname.contains("@"); }
}
