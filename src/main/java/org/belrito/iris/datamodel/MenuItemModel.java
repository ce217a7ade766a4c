package org.belrito.iris.datamodel;

import com.belrito.android.umslibrary.model.LinkBean;

/**
 * One row of the side menu, built from a menu item array. Rows are equal when their action ids
 * are, so a freshly built probe finds the stored row in the menu list.
 */
public class MenuItemModel {
    private final int id;
    private final int title;
    private final int icon;
    private int actionHint;
    private int groupId;
    private int subtitle;
    private boolean checked;
    private LinkBean.Link link;

    public MenuItemModel(int id, int title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() { return id; }
    public int getTitle() { return title; }
    public int getIcon() { return icon; }
    public int getActionHint() { return actionHint; }
    public void setActionHint(int actionHint) { this.actionHint = actionHint; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public int getSubtitle() { return subtitle; }
    // 0 means no subtitle
    public void setSubtitle(int subtitle) { this.subtitle = subtitle; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public LinkBean.Link getLink() { return link; }
    public void setLink(LinkBean.Link link) { this.link = link; }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuItemModel && ((MenuItemModel) o).id == id;
    }

    @Override
    public int hashCode() { return id; }
}
