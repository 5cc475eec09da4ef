/*
 * Base activity the app's screens extend. It wraps the base context with ViewPump before the
 * activity attaches it, and builds a WelviRexPreferences in onCreate that subclasses read through
 * the protected field. It ends the screen when the toolbar Up item is chosen, and hideKeyboard
 * dismisses the soft keyboard from whichever view has focus.
 */
package com.welvirex.app;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.welvirex.app.preferences.WelviRexPreferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of the app's activities: wraps the context with ViewPump so Calligraphy fonts apply, holds
 * the preferences and finishes on Up.
 */
public class BaseActivity extends AppCompatActivity {

    protected WelviRexPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only after super.onCreate, so subclasses must call super before reading
        // preferences; setPreferences can replace the instance afterwards.
        preferences = new WelviRexPreferences(this);
    }

    public void setPreferences(WelviRexPreferences preferences) {
        this.preferences = preferences;
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token, so the keyboard is
        // hidden either way.
        if (view == null) view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, so the activity below in the back stack shows again rather than
            // a declared parent being started.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
