/*
 * Shows the help page in a WebView and offers a menu for replaying the tutorial, opening the about
 * dialog and sharing an invitation text through another app.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.dialog.AboutDialog;
import com.valtavo.matkatv.util.TutorialUtil;

public class HelpActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initializeDrawer();

        WebView helpText = findViewById(R.id.help_text);
        helpText.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        // Builds a URL into the app's bundled assets folder from the file name held in a string
        // resource.
        String path = "file:///android_asset/" + getString(R.string.help_asset);
        helpText.loadUrl(path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_tutorial:
                Intent intent = new Intent(HelpActivity.this, TutorialActivity.class);
                intent.putParcelableArrayListExtra("tutorial_items", TutorialUtil.createTutorial());
                startActivity(intent);
                // Marking the tutorial as shown stops LiveTvActivity from opening it on its own
                // again at start.
                settings.setTutorialShown(true);
                return true;
            case R.id.action_about:
                FragmentManager fragmentManager = getSupportFragmentManager();
                AboutDialog aboutDialog = new AboutDialog();
                aboutDialog.show(fragmentManager, "About Dialog");
                return true;
            case R.id.action_tell_a_friend:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
                // The chooser lets the user pick any app that accepts plain-text sends, with the
                // subject and body taken from string resources.
                startActivity(Intent.createChooser(share, getString(R.string.email_choose)));
                return true;
            default:
                // Any other menu item goes to the base class.
                return super.onOptionsItemSelected(item);
        }
    }
}
