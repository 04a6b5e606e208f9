/*
 * Backs a settings list with one checkbox row per push alert channel. Each row shows the channel's
 * text and is checked when the channel's name appears in the network-returned list. Clicking a
 * checkbox subscribes or unsubscribes that channel through CarnivalPushManager. updateData swaps
 * in new channels and network results, rebuilds the name list and refreshes the rows.
 */
package com.meldatia.sahara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.meldatia.sahara.model.PushAlertChannel;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {


    private LayoutInflater layoutInflater;
    private List<PushAlertChannel> pushAlertChannels;
    /**
     * Channel names in the same order as pushAlertChannels, built by createList; onRefreshStatus
     * looks names up here by row position.
     */
    private List<String> pushAlertChannelStrings;
    private Context context;
    /**
     * Names the rows are checked against; null or empty leaves every row unchecked.
     */
    private List<String> networkReturnedChannels;


    public SettingsAdapter(Context context, List<PushAlertChannel> pushAlertChannels, List<String> networkReturnedChannels) {
        this.context = context;
        this.pushAlertChannels = pushAlertChannels;
        this.networkReturnedChannels = networkReturnedChannels;
        createList();
    }


    private void createList() {
        pushAlertChannelStrings = new ArrayList<>();
        pushAlertChannelStrings.clear();

        for (PushAlertChannel pushAlertChannel : pushAlertChannels) {
            // Null channels are skipped, so this list can be shorter than pushAlertChannels.
            if (pushAlertChannel != null) {
                pushAlertChannelStrings.add(pushAlertChannel.getChannel());
            }
        }
    }

    public LayoutInflater getLayoutInflater() {
        // The inflater is fetched on first use and cached.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return layoutInflater;
    }

    @Override
    public int getCount() {
        return pushAlertChannels.size();
    }

    @Override
    public PushAlertChannel getItem(int position) {
        return pushAlertChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow a channel across updateData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The click listener is attached only when a row is first inflated; later binds only
        // update holder.position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.adapter_settings_layout, parent, false);

            holder.mSettingsPushAlertToggleBtn = (CheckBox) convertView
                    .findViewById(R.id.view_settings_push_alerts_togglebtn);

            holder.mSettingsPushAlertToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recycled rows keep their listener, so read the row's current position
                    String channel = pushAlertChannels.get(holder.position).getChannel();
                    // The new checked state after the click decides the action: checked subscribes
                    // to this row's channel, unchecked unsubscribes it.
                    if (!holder.mSettingsPushAlertToggleBtn.isChecked())
                        CarnivalPushManager.unSubscribeChannel(context, channel);
                    else {
                        CarnivalPushManager.subscribeChannel(context, channel);
                    }
                }
            });

            holder.mSettingsPushAlertToggleBtnText = (TextView) convertView
                    .findViewById(R.id.view_settings_push_alerts_toggle_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;

        PushAlertChannel pushAlertChannel = getItem(position);
        setValues(pushAlertChannel, holder, position);
        // Resets opacity on every bind, so a reused row is fully opaque whatever alpha it had
        // before.
        convertView.setAlpha(1f);
        return convertView;
    }

    private void setValues(PushAlertChannel pushAlertChannel, ViewHolder viewHolder, int position) {
        viewHolder.mSettingsPushAlertToggleBtnText.setText(pushAlertChannel.getText());
        onRefreshStatus(viewHolder, networkReturnedChannels, position);

    }

    /**
     * Replaces both lists and rebuilds the names before notifying, so the next getView reads only
     * the new data.
     */
    public void updateData(List<PushAlertChannel> updatedObjects, List<String> networkReturnedChannels) {
        pushAlertChannels = updatedObjects;
        this.networkReturnedChannels = networkReturnedChannels;
        createList();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private CheckBox mSettingsPushAlertToggleBtn;
        private TextView mSettingsPushAlertToggleBtnText;
        private int position;

    }

    /**
     * setChecked fires no OnClickListener, so refreshing rows never subscribes or unsubscribes
     * anything; only a user click does.
     */
    public void onRefreshStatus(ViewHolder viewHolder, List<String> channels, int position) {
        String channel = pushAlertChannelStrings.get(position);
        // With channels ["news", "sports"], a row named "sports" is checked and one named
        // "weather" is unchecked.
        if (channels != null && channels.size() > 0 && channels.contains(channel)) {
            viewHolder.mSettingsPushAlertToggleBtn.setChecked(true);
        } else {
            viewHolder.mSettingsPushAlertToggleBtn.setChecked(false);
        }
    }
}
