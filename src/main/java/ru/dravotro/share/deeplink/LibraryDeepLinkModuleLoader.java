/*
 * Holds a fixed, unmodifiable list of deep link patterns that all open MainActivity, and resolves
 * a URI to the first pattern that matches it. Entries are tried in list order, so the longer
 * car/car/{id} pattern is checked before car/{id}. A URI that matches neither pattern returns
 * null.
 */
package ru.dravotro.share.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.dravotro.share.MainActivity;

public final class LibraryDeepLinkModuleLoader implements Parser {
    public static final List<DeepLinkEntry> REGISTRY = Collections.unmodifiableList(Arrays.asList(new DeepLinkEntry("cariotcar4you://car/car/{id}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("cariotcar4you://car/{id}", DeepLinkEntry.Type.CLASS, MainActivity.class, null)));

    public LibraryDeepLinkModuleLoader() {
    }

    public DeepLinkEntry parseUri(String uri) {
        Iterator<DeepLinkEntry> iterator = REGISTRY.iterator();

        DeepLinkEntry entry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            entry = iterator.next();
        } while(!entry.matches(uri));

        return entry;
    }
}
