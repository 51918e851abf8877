package ru.dravotro.share.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkSpec;

/**
 * Links under this prefix are collected by DeepLinkDispatch; value() holds the path patterns.
 */
@DeepLinkSpec(prefix = {"cariotcar4you://car"})
public @interface AppDeepLink {
    String[] value();
}
