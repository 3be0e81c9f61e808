package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the reader's activities; its helpers carry an Intent into fragment arguments and back
 * (the data URI under "_uri", the extras as they are).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A null intent gives an empty bundle. Extras are copied after the URI, so an extra named
     * "_uri" replaces the data URI.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }
        return arguments;
    }

    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }
        Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }
        intent.putExtras(arguments);
        // putExtras copied the "_uri" key along with the rest; removing it keeps the URI only in
        // the intent's data.
        intent.removeExtra("_uri");
        return intent;
    }
}
