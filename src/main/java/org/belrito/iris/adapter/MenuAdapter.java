/*
 * Feeds the side menu to a RecyclerView from the caller's MenuItemModel list. getItemViewType
 * picks a row type from each item's id and fields. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. The click, long-click and switch listeners are handed to
 * views only when those views are created or bound, so they must be set before the rows appear.
 * The single Header object keeps the header's state, re-binds its view whenever that state
 * changes, and also receives the server's presence reply.
 */
package org.belrito.iris.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;

import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.PresenceManager;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DynamicBranding;
import org.belrito.iris.util.PreferenceStore;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The side menu: the header (user, presence, notification mark, shortcuts) at position 0, then
 * one row per menu item; items without title or link are divider lines. The list is the
 * activity's own menu list, so positions index it directly.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    /**
     * View type codes returned by getItemViewType and passed back to onCreateViewHolder to choose
     * the layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIVIDER = 2;
    private static final int TYPE_SWITCH = 3;

    private final Context context;
    /**
     * Kept as given, not copied, so the caller's later changes show here once the adapter is
     * notified.
     */
    private final ArrayList<MenuItemModel> items;
    private final Header header = new Header();
    /**
     * Attached to the header's views only when the header row is inflated, so setting a listener
     * later does not reach an existing header.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private CompoundButton.OnCheckedChangeListener voipSwitchListener;

    public MenuAdapter(Context context, ArrayList<MenuItemModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setVoipSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        voipSwitchListener = listener;
    }

    public Header getHeader() {
        return header;
    }

    /** Data events (notifications) go to the header, which marks them. */
    public Header getEventHandler() {
        return header;
    }

    /** Shows or hides the pull-call shortcut of the header. */
    public void setPullCallHidden(boolean hidden) {
        // The flag is stored on the header, so it also applies when the header view is created
        // later; bind returns at once while there is no view.
        header.pullCallHidden = hidden;
        header.bind();
    }

    public MenuItemModel getItemById(int id) {
        int position = getPositionById(id);
        // An unknown id gives null, because getPositionById then returns -1.
        return position < 0 ? null : items.get(position);
    }

    public int getPositionById(int id) {
        // Looks the id up through indexOf with a probe built from the id and two zeros, so a match
        // depends on MenuItemModel.equals; gives -1 when nothing matches.
        return items.indexOf(new MenuItemModel(id, 0, 0));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MenuItemModel item = items.get(position);
        // The header is chosen by id 0, not by position.
        if (item.getId() == 0) {
            return TYPE_HEADER;
        }
        if (item.getId() == context.getResources().getInteger(R.integer.menu_use_voip)) {
            return TYPE_SWITCH;
        }
        boolean section = item.getId() == context.getResources().getInteger(R.integer.menu_divider_apps_id);
        // The apps section id is always a divider, even with a title. Otherwise an item with
        // neither a title resource nor a link becomes a plain divider line.
        return section || (item.getTitle() == 0 && item.getLink() == null) ? TYPE_DIVIDER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.slider_menu_header, parent, false);
            // All listed header parts share the one click listener; only the call-room shortcut
            // also gets the long-click listener.
            for (int id : new int[]{R.id.slider_header, R.id.presence_container, R.id.sliderNotificationPanel,
                    R.id.shortcut_call_room_layout, R.id.shortcut_pull_call_layout, R.id.shortcut_more_layout}) {
                view.findViewById(id).setOnClickListener(clickListener);
            }
            view.findViewById(R.id.shortcut_call_room_layout).setOnLongClickListener(longClickListener);
            // The header keeps this view so later state changes can re-bind it without a list
            // refresh.
            header.view = view;
            return new Holder(view);
        }
        int layout = viewType == TYPE_DIVIDER ? R.layout.slider_menu_divider
                : viewType == TYPE_SWITCH ? R.layout.slider_menu_switch_item : R.layout.slider_menu_item;
        return new Holder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            header.bind();
            return;
        }
        MenuItemModel item = items.get(position);
        View view = holder.itemView;
        // The title is the item's string resource, else its link URL's host, else null text.
        TextView title = view.findViewById(R.id.menu_item_title);
        // a direct web link has no title resource; its server host names it
        title.setText(item.getTitle() != 0 ? context.getString(item.getTitle())
                : item.getLink() != null && item.getLink().getUrl() != null ? Uri.parse(item.getLink().getUrl()).getHost() : null);
        if (type == TYPE_DIVIDER) {
            // A divider shows its text only when it has a title resource, as the apps section
            // does.
            title.setVisibility(item.getTitle() != 0 ? View.VISIBLE : View.GONE);
            return;
        }
        title.setTextColor(DynamicBranding.resolveColor(context, R.color.PrimaryContentText));
        ImageView icon = view.findViewById(R.id.menu_item_icon);
        if (item.getIcon() != 0) {
            // mutate gives this row its own drawable state, so the tint does not spread to other
            // users of the same resource.
            Drawable drawable = ContextCompat.getDrawable(context, item.getIcon()).mutate();
            AppUtils.tintDrawable(drawable, R.color.MenuIcon);
            icon.setImageDrawable(drawable);
        }
        // INVISIBLE rather than GONE keeps the icon's space, so titles line up in rows without an
        // icon.
        icon.setVisibility(item.getIcon() != 0 ? View.VISIBLE : View.INVISIBLE);
        // For example, the title "Rooms" with the action hint "opens list" reads "Rooms, opens
        // list"; without a hint the description is just the title.
        view.setContentDescription(item.getActionHint() != 0 ? title.getText() + ", " + context.getString(item.getActionHint())
                : title.getText());
        if (type == TYPE_SWITCH) {
            SwitchCompat slideSwitch = view.findViewById(R.id.slideswitch);
            // The old listener is removed first, so setChecked on a recycled row does not report
            // the restored state as a change.
            slideSwitch.setOnCheckedChangeListener(null);
            slideSwitch.setChecked(item.isChecked());
            // Stores the row position under the preference_slideswitch key, so the switch listener
            // can find the item it belongs to.
            slideSwitch.setTag(R.id.preference_slideswitch, position);
            DynamicBranding.applySwitchTint(slideSwitch, DynamicBranding.resolveColor(context, R.color.PrimaryButton));
            slideSwitch.setOnCheckedChangeListener(voipSwitchListener);
            return;
        }
        TextView subtitle = view.findViewById(R.id.menu_item_subtitle);
        subtitle.setVisibility(item.getSubtitle() != 0 ? View.VISIBLE : View.GONE);
        if (item.getSubtitle() != 0) {
            subtitle.setText(item.getSubtitle());
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    /**
     * The drawer header. It keeps its state while its view is recycled: the display name, the
     * notification mark, the pull-call shortcut and the user's presence as last fetched.
     */
    public class Header implements Callback<PresenceInfoResponse> {
        /**
         * Null until onCreateViewHolder inflates the header row; until then bind does nothing and
         * state changes are only stored.
         */
        private View view;
        private String displayName;
        /**
         * By default the notification mark and the pull-call shortcut are hidden until they are
         * set.
         */
        private int notificationVisibility = View.GONE;
        private boolean pullCallHidden = true;
        private PresenceBean presence;

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
            bind();
        }

        public void setNotificationVisibility(int visibility) {
            notificationVisibility = visibility;
            bind();
        }

        /** Shows the cached presence and asks the server for the current one. */
        public void refresh(Context context) {
            // Passing this as the callback makes onResponse later replace the returned presence
            // with the server's answer.
            presence = PresenceManager.getInstance().fetchPresence(ApiService.getInstance().getUserJid(), this);
            bind();
        }

        /** A notification event marks the header; a null event clears the mark. */
        public void onEvent(Activity activity, NotificationModel event) {
            // Any non-null event shows the mark, whatever its content.
            setNotificationVisibility(event != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
            PresenceInfoResponse body = response.body();
            // Only the first user in the reply is taken as the own presence; an empty or missing
            // list keeps the presence already shown.
            if (body != null && body.getUsers() != null && !body.getUsers().isEmpty()) {
                presence = body.getUsers().get(0);
                bind();
            }
        }

        @Override
        public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
            Logger.warn("MenuAdapter", "Own presence not fetched: " + t.getMessage());
        }

        void bind() {
            if (view == null) {
                return;
            }
            view.setBackgroundColor(DynamicBranding.resolveColor(context, R.color.PrimaryBackground));
            TextView name = view.findViewById(R.id.header_name);
            name.setTextColor(DynamicBranding.resolveColor(context, R.color.PrimaryText));
            // Without a set name, falls back to the stored "uName", or empty text when it is
            // missing.
            name.setText(displayName != null ? displayName : PreferenceStore.getString("uName", ""));
            view.findViewById(R.id.sliderNotificationPanel).setVisibility(notificationVisibility);
            view.findViewById(R.id.shortcut_pull_call_layout).setVisibility(pullCallHidden ? View.GONE : View.VISIBLE);
            TextView presenceText = view.findViewById(R.id.header_presence_text);
            // With no presence yet, the text keeps whatever it showed before.
            if (presence != null) {
                PresenceManager.getInstance().renderPresence(presenceText, presence, true);
            }
            view.findViewById(R.id.presence_container).setVisibility(
                    AppUtils.isPresenceEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
