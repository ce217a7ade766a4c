package org.belrito.iris.datamodel.db;

/** A member of a chat room (table room_members); role 3 is the room's bridge. */
public class RoomMember {
    private final String roomId;
    private final String address;
    private final Integer role;

    public RoomMember(String roomId, String address, int role) {
        this.roomId = roomId;
        this.address = address;
        this.role = role;
    }

    public String getRoomId() { return roomId; }
    public String getAddress() { return address; }
    public Integer getRole() { return role; }
}
