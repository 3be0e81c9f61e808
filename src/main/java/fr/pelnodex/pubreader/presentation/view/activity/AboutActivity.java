package fr.pelnodex.pubreader.presentation.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.shelf.AboutFragment;

/**
 * The about screen, opened from the drawer menu: it shows {@link AboutFragment}.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The platform FragmentManager, not the support one. The fragment replaces whatever is
            // in android.R.id.content, so no layout is inflated.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AboutFragment())
                    .commit();
        }
    }
}
