package org.belrito.iris.datamodel.db;

import java.util.List;

/** A chat room of the local database and its members. */
public class ChatRoom {
    private final String roomId;
    private final List<RoomMember> members;

    public ChatRoom(String roomId, List<RoomMember> members) {
        this.roomId = roomId;
        this.members = members;
    }

    public String getRoomId() { return roomId; }
    public List<RoomMember> getMembers() { return members; }
}
