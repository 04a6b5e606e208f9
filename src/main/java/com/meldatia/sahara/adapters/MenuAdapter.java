package com.meldatia.sahara.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.model.menu.SaharaMenu;

import java.util.List;

/**
 * Lists the menu entries of the configuration, one title per row.
 */
public class MenuAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<SaharaMenu> menuList;

    public MenuAdapter(Context context, List<SaharaMenu> menuList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    public SaharaMenu getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView menuItemText;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.menu_item, parent, false);
            menuItemText = (TextView) convertView.findViewById(R.id.menu_item_text);
            // Same face as the menu's close button.
            menuItemText.setTypeface(SaharaApplication.getInstance().getmLatoLightFont());
            convertView.setTag(menuItemText);
        } else {
            menuItemText = (TextView) convertView.getTag();
        }
        menuItemText.setText(getItem(position).getTitle());
        return convertView;
    }

    /**
     * Shows the entries of a new configuration. The configuration download calls this on its own
     * thread, so the change is made on the main thread. The list given to the constructor is
     * refilled in place, so MenuActivity, which resolves taps against that list, routes to the
     * entries shown.
     */
    public void update(final List<SaharaMenu> updatedMenuList) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                menuList.clear();
                menuList.addAll(updatedMenuList);
                notifyDataSetChanged();
            }
        });
    }
}
