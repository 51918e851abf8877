package ru.dravotro.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Map;

import ru.dravotro.share.deeplink.LibraryDeepLinkModuleLoader;
import ru.dravotro.share.deeplink.SimpleModuleLoader;

/**
 * Receives the app's links and opens the activity that the first matching loader's entry names,
 * with the link's path parameters as extras.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getDataString();
        for (Parser loader : new Parser[]{new SimpleModuleLoader(), new LibraryDeepLinkModuleLoader()}) {
            DeepLinkEntry entry = loader.parseUri(uri);
            if (entry != null) {
                Intent intent = new Intent(this, entry.getActivityClass());
                for (Map.Entry<String, String> parameter : entry.getParameters(uri).entrySet()) {
                    intent.putExtra(parameter.getKey(), parameter.getValue());
                }
                intent.putExtra(DeepLink.IS_DEEP_LINK, true);
                intent.putExtra(DeepLink.URI, uri);
                startActivity(intent);
                break;
            }
        }
        finish();
    }
}
