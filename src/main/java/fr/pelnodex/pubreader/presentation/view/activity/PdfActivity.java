/*
 * Shows one PDF in a PdfFragment, taking the path from the launching intent's data URI, with an up
 * arrow that closes the screen.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.reader2.PdfFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class PdfActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The intent must carry a data URI; only its path part is passed to the fragment.
        String resourcePath = intent.getData().getPath();

        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);

        setContentView(R.layout.activity_pdf);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            PdfFragment readerFragment = new PdfFragment();
            readerFragment.resourcePath = resourcePath;
            transaction.add(R.id.container, readerFragment);
            transaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button simply finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
