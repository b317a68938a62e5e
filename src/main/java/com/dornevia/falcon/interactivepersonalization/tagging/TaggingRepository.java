package com.dornevia.falcon.interactivepersonalization.tagging;

import android.content.Context;

import com.dornevia.dua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The environment and action tags offered for a program. A tag's key is the name of its string
 * resource, so it can be translated again later.
 */
public class TaggingRepository {
    private final Context context;

    public TaggingRepository(Context context) {
        this.context = context;
    }

    public List<SslTag> getEnvironments() {
        return tags(R.array.ssl_environment_tags);
    }

    public List<SslTag> getActions() {
        return tags(R.array.ssl_action_tags);
    }

    private List<SslTag> tags(int arrayRes) {
        List<SslTag> tags = new ArrayList<>();
        for (String key : context.getResources().getStringArray(arrayRes)) {
            int nameRes = context.getResources().getIdentifier(key, "string", context.getPackageName());
            tags.add(new SslTag(key, context.getString(nameRes)));
        }
        return tags;
    }
}
