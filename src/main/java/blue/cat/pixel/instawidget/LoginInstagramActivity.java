/*
 * Signs the user in through a web view: the web view client catches the load of the redirect
 * address, takes the token from its fragment and hands it to a background task. That task fetches
 * the signed-in user, saves the session and sets the result before the screen closes. The token is
 * kept in the task's field between the background step and the main-thread step, so the same value
 * is saved and returned.
 */
package blue.cat.pixel.instawidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import blue.cat.pixel.instawidget.Utils.HttpConnection;
import blue.cat.pixel.instawidget.model.SessionStore;
import blue.cat.pixel.instawidget.model.UsersData;
import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;

/**
 * Signs in on the photo service's page. The page sends the browser to the redirect address with
 * the access token in its fragment; the signed-in user is then fetched, the session is saved and
 * the token is handed back. A redirect without a token, such as a denied sign-in, cancels.
 */
public class LoginInstagramActivity extends Activity {

    /**
     * Key of the intent extra that carries the token back to the caller with RESULT_OK.
     */
    public static final String EXTRA_ACCESS_TOKEN = "blue.cat.pixel.instawidget.extra_access_token";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_instagram);

        WebView webView = (WebView) findViewById(R.id.webView_login_instagram);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only loads of the redirect address are taken over; returning false lets the web
                // view follow every other page, such as the sign-in form's own steps.
                if (url.startsWith(InstagramAPI.REDIRECT_URI)) {
                    String fragment = Uri.parse(url).getFragment();
                    if (fragment != null && fragment.startsWith("access_token=")) {
                        // The token is everything after the prefix, so the fragment
                        // "access_token=abc" gives "abc".
                        new GetUserTask().execute(fragment.substring("access_token=".length()));
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    // Returning true keeps the web view from loading the redirect address itself.
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(InstagramAPI.getAuthorizeUri().toString());
    }

    private class GetUserTask extends AsyncTask<String, Void, UsersData> {
        private ProgressDialog progressDialog;
        private String accessToken;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(LoginInstagramActivity.this, null,
                    getString(R.string.getting_access_token));
        }

        @Override
        protected UsersData doInBackground(String... params) {
            // Stored so onPostExecute, on the main thread, saves and returns the same token.
            accessToken = params[0];
            try {
                String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET,
                        InstagramAPI.getUsersSelfUri(accessToken).toString());
                // A network failure, unparsable JSON or a meta code other than 200 each land in
                // the catch and yield null.
                return InstagramAPI.getUsersSelf(response).getUsersData();
            } catch (Exception e) {
                Log.e("BLUE.CAT.PIXEL.INSTAWIDGET", "LoginInstagramActivity.GetUserTask - " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(UsersData user) {
            progressDialog.dismiss();
            // Null means no user could be fetched, so nothing is saved and the caller gets
            // RESULT_CANCELED.
            if (user == null) {
                setResult(RESULT_CANCELED);
            } else {
                new SessionStore(LoginInstagramActivity.this).saveInstagramSession(accessToken, user.getId(),
                        user.getUsername(), user.getFullName(), user.getProfilePicture(), null);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken));
            }
            // Runs in both branches, so the screen always closes once the task ends.
            finish();
        }
    }
}
