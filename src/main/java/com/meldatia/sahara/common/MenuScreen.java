package com.meldatia.sahara.common;

/**
 * The screens a menu entry can open, named as the SCREEN values of the configuration's MENU
 * entries. MenuActivity looks them up with valueOf, which is case-sensitive, so each screen is
 * listed in its capitalised and its lowercase spelling.
 */
public enum MenuScreen {
    SierraFeed,
    sierrafeed,
    WebView,
    webview,
    Settings,
    settings,
    Slack,
    slack,
    Traffic,
    traffic
}
