package com.meldatia.sahara.interfaces;

import com.meldatia.sahara.model.menu.SaharaMenu;

import java.util.List;

/**
 * Told by SaharaConfiguration when a configuration update has rebuilt the menu.
 */
public interface OnRemoteConfigChangeListener {

    void onRemoteConfigUpdate(List<SaharaMenu> mMenuItemList);
}
