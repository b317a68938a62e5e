package com.dornevia.falcon.gameover;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornevia.android.util.PlayStoreHelper;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseActivity;

/**
 * Dead end of the connection flow: the app is too old for the hearing aids, or their model needs
 * another app. The only way on is the store page.
 */
public class GameOverActivity extends BaseActivity {

    private static final String EXTRA_URL = "GameOverActivity_EXTRA_URL";

    /**
     * The app itself must be updated: the button opens this app's store page.
     */
    public static Bundle createDefaultArguments() {
        return new Bundle();
    }

    /**
     * The connected model is not supported: the button opens the given store link.
     */
    public static Bundle createArguments(String url) {
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        ((TextView) findViewById(R.id.game_over_message)).setText(
                url == null ? R.string.game_over_app_too_old : R.string.game_over_unsupported_model);
        findViewById(R.id.game_over_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    PlayStoreHelper.openPlayStore(GameOverActivity.this, getPackageName());
                } else {
                    PlayStoreHelper.openUrl(GameOverActivity.this, url);
                }
            }
        });
    }
}
