/*
 * Hosts the web front end in a WebView and bridges native location, social sign-in and
 * notification permission to it. onCreate loads the page, requests permissions, prepares a
 * broadcast receiver for location fixes and configures Google and, when enabled, Facebook sign-in.
 * Results reach the page only by running JavaScript through loadUrl: a fix becomes
 * navigator.geolocation.setLocation, a refusal becomes window.rejectErrorLocation, and a completed
 * Firebase sign-in becomes window.newShowDetailsUserApps. The geolocation flow starts at
 * startFlowGeolocation and can pass through a permission request, a settings dialog and the
 * settings screen before reaching the tracker.
 */
package es.seldemex.redbar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import es.seldemex.redbar.Location.MyLocation;
import es.seldemex.redbar.Utils.Utils;
import es.seldemex.redbar.Web.WebViewCustom;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final String urlDomain = "https://orders.shop.example";
    public static final String subDomain = "shop.example";

    public static final String javascriptInterfaceName = "Pizzagest";

    public static final String version = "1.2";

    /**
     * Assigned only in onCreate, so it is null before that runs.
     */
    public Utils util;

    /**
     * Feature flags: onCreate configures a provider only when its flag is true, and loginSocial
     * ignores requests for a disabled provider. With facebookEnabled false, callbackManager stays
     * null.
     */
    private boolean googleEnabled = true;
    private boolean facebookEnabled = false;
    /**
     * Passed to requestIdToken so the Google account carries an ID token that Firebase can turn
     * into a credential.
     */
    private String serverClientId =
            "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    private IntentFilter mIntentFilter;

    /**
     * Actions the receiver subscribes to; onReceive only acts on index 0.
     */
    public static final String[] BroadCastLocations = {
            "NewLocation"
    };

    /**
     * Set only in configGoogle, yet the Facebook path also uses it, so both Firebase sign-ins
     * depend on configGoogle having run.
     */
    private FirebaseAuth mAuth;
    /**
     * Kept so showSettingsAlert can tell whether a previous dialog is still on screen.
     */
    private AlertDialog alertDialog;

    public ImageView splash;
    public WebView myWebView;
    private WebViewCustom web;
    private CallbackManager callbackManager;

    /**
     * Request code for the notification permission; onRequestPermissionsResult has no case for it,
     * so its result is not acted on.
     */
    final int PERMISSION_REQUEST_CODE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the splash and webview views.
        setContentView(R.layout.activity_main);

        getNotificationPermission();

        splash = findViewById(R.id.splash);
        myWebView =  findViewById(R.id.webview);
        // The page starts loading before WebViewCustom and Utils are constructed.
        myWebView.loadUrl(urlDomain);
        web = new WebViewCustom(this);
        util = new Utils(this);

        // Startup location request under LOCATION_PERMISSION_REQUEST_CODE, whose result branch
        // does nothing.
        checkPermissions();

        // Only builds the filter and receiver; registration happens in onResume, which runs after
        // onCreate.
        attachListenerNewLocation();

        if(googleEnabled)
            configGoogle();

        if(facebookEnabled)
            configFacebook();
    }

    /**
     * Ends in one of three ways: start the tracker, show the settings dialog, or request
     * permission under PERMISSION_POSITION_DIALOG, whose result re-enters the same checks in
     * onRequestPermissionsResult. Below API 23 without permission nothing happens.
     */
    public void startFlowGeolocation(){
        if(havePermission()) {
            if(isLocationEnabled())
                startTracker();
            else
                showSettingsAlert();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ApiHelper.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_POSITION_DIALOG);
        }
    }

    private boolean havePermission(){
        // Only fine location is checked, so a grant of coarse location alone counts as no
        // permission.
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. It handles the return from the settings screen by rechecking the
     * providers instead of reading the result code.
     */
    ActivityResultLauncher<Intent> getPositionActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (isLocationEnabled()) {
                                startTracker();
                            } else {
                                forceErrorLocation();
                            }
                        }
                    }
            );

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled.
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    private void startTracker() {
        MyLocation location = new MyLocation(this);
        location.getCurrentLocation();
    }

    /**
     * The two codes separate the startup request, whose result is ignored, from the request made
     * by startFlowGeolocation, whose result drives the flow; they must stay distinct from each
     * other and from 112.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_POSITION_DIALOG = 2;

    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ApiHelper.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which Android delivers when the request is interrupted, skips
        // both branches, so the page gets neither a fix nor an error callback.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case LOCATION_PERMISSION_REQUEST_CODE: {
                    break;
                }
                case PERMISSION_POSITION_DIALOG: {
                    // Rechecks the permission instead of reading grantResults; a denial of fine
                    // location ends in forceErrorLocation.
                    if(havePermission()) {
                        if(isLocationEnabled())
                            startTracker();
                        else
                            showSettingsAlert();
                    }else
                        forceErrorLocation();
                    break;
                }
            }
        }


    }

    private void showSettingsAlert() {
        // Returns early while an earlier dialog is visible, so repeated flow starts do not stack
        // dialogs.
        if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Configuracion del GPS");
        alertDialog.setMessage("El GPS no esta activado. Quieres ir al menu de ajustes?");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ajustes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Launching through the registered launcher makes the return from settings
                        // arrive in getPositionActivityResultLauncher.
                        getPositionActivityResultLauncher.launch(intent);
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports the failure to the page before closing the dialog.
                        forceErrorLocation();
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    @Override protected void onStop() { super.onStop(); }

    @Override protected void onResume() {

        super.onResume();
        try {
            // Registration runs on every resume and pairs with unregisterReceiver in onPause, so
            // location broadcasts are handled only while the activity is in the foreground. Any
            // exception here is swallowed.
            registerReceiver(myReceiver, mIntentFilter);
        }catch (Exception e) {
        }
    }

    @Override protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver;
    private void attachListenerNewLocation() {
        // Create a new IntentFilter and add the action
        // for the broadcast intents we want to listen to.
        mIntentFilter = new IntentFilter();

        // Adds every action listed in BroadCastLocations to the filter.
        for(int i = 0 ; i < BroadCastLocations.length; i++)
            mIntentFilter.addAction(BroadCastLocations[i]);

        // Initialize our BroadcastReceiver
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Check action just to be on the safe side.
                if(intent.getAction().equals(BroadCastLocations[0])){
                    // Missing extras default to 0, so a broadcast without coordinates reports
                    // latitude 0 and longitude 0.
                    String locationLat = String.valueOf(intent.getDoubleExtra("Latitude", 0));
                    String locationLng = String.valueOf(intent.getDoubleExtra("Longitude", 0));
                    setLocation(locationLat, locationLng);
                }
            }
        };
    }

    private void forceErrorLocation(){
        // runOnUiThread lets this be called from any thread, since WebView calls must happen on
        // the UI thread.
        runOnUiThread(new Runnable(){
            @Override public void run() {
                // The loaded page must define window.rejectErrorLocation for the error to reach
                // it.
                myWebView.loadUrl("javascript: window.rejectErrorLocation()");
            }
        });
    }

    private void setLocation(final String latitude, final String longitude){
        runOnUiThread(new Runnable(){
            @Override public void run() {
                // setLocation is not part of the standard Geolocation API, so the page must define
                // it. Accuracy is fixed at 1000 and altitude, heading and speed at 0; coordinates
                // go in as quoted strings, so 40.4 and -3.7 become latitude:'40.4',
                // longitude:'-3.7'.
                myWebView.loadUrl("javascript: navigator.geolocation.setLocation({accuracy : 1000,altitude: 0,altitudeAccuracy: 0,heading: 0,"+
                        "latitude:'"+latitude+"', longitude:'"+longitude+"',speed:0})");
            }
        });
    }

    public void loginSocial(final String type){
        // Matching is exact and case-sensitive: only "G" and "F" do anything, and only when that
        // provider's flag is true.
        if(type.equals("G")){
            if(googleEnabled)
                signInGoogle();
        }else if(type.equals("F")){
            if(facebookEnabled)
                signInFacebook();
        }
    }

    public void openAppStore(final String ruta){
       // The string is parsed as a URI and handed to whatever app handles ACTION_VIEW for it.
       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ruta)));
    }

    GoogleSignInClient mGoogleSignInClient;
    public void configGoogle(){
        // Requesting the ID token and email makes acct.getIdToken and acct.getEmail available in
        // firebaseAuthWithGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
    }

    private void signInGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result returns to startActivityGoogleLoginResult.
        startActivityGoogleLoginResult.launch(signInIntent);
    }

    ActivityResultLauncher<Intent> startActivityGoogleLoginResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // The returned intent is decoded into a Task; a failed sign-in
                            // surfaces as ApiException in handleSignInResult.
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                            handleSignInResult(task);
                        }
                    }
            );

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            // A failed sign-in is only logged; the page receives no callback.
            Log.w("LOG", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        // The account fields are copied into final locals because the completion listener reads
        // them after signInWithCredential finishes.
        final String uid_ = acct.getId();
        final String idToken_ = acct.getIdToken();
        final String email_ = acct.getEmail();
        final String displayName_ = acct.getDisplayName();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is tied to this activity, so the Task API removes it when the activity
        // stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The Google path fills uid, provider "google.com", the ID token,
                            // email and display name; the other four slots are empty strings.
                            newLoginOnApp(uid_, "google.com", idToken_, "", "",
                                    email_,displayName_, "", "");
                        } else {
                            Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
                            Log.d("Action", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    public void newLoginOnApp( String uid,
                               String providerId,
                               String idToken,
                               String accessToken,
                               String secret,
                               String email,
                               String displayName,
                               String phoneNumber,
                               String identitytoolkitToken){
        Log.w("Data : ","uid:"+uid+"\nproviderId:"+providerId+
                "\nemail:"+email+"\ndisplayName:"+displayName+"\nphoneNumber:"+phoneNumber+"\n");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Builds a call with nine single-quoted string arguments, each passed through
                // escapeJs; their order must match the parameters of the page function.
                myWebView.loadUrl("javascript: window.newShowDetailsUserApps('"+
                        escapeJs(uid)+"','"+
                        escapeJs(providerId)+"','"+
                        escapeJs(idToken)+"','"+
                        escapeJs(accessToken)+"','"+
                        escapeJs(secret)+"','"+
                        escapeJs(email)+"','"+
                        escapeJs(displayName)+"','"+
                        escapeJs(phoneNumber)+"','"+
                        escapeJs(identitytoolkitToken)+"')");
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before a quote would be doubled too. Example: O'Neil becomes O\'Neil and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    //For facebookLogin ...
    public  void signInFacebook(){
        try{
            // The outcome arrives through the callback registered in configFacebook, so
            // configFacebook must have created callbackManager first.
            LoginManager.getInstance().logInWithReadPermissions(this, callbackManager, Arrays.asList("email", "public_profile"));
        }catch(Exception e){
            Log.d("Exception",e.getMessage());
        }
    }

    private void configFacebook() {
        // Must run before signInFacebook, which passes this manager to the login call.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d("Log", "onSuccess");
                handleFacebookAccessToken(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d("Log", "onCancel");
                Toast.makeText(getApplicationContext(), "Not logged in facebook", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(FacebookException e) {
                Log.d("Log", "onError");
                Toast.makeText(getApplicationContext(), "Not logged in facebook", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleFacebookAccessToken(final LoginResult result) {
        // The Facebook access token is exchanged for a Firebase credential using mAuth from
        // configGoogle.
        AuthCredential credential = FacebookAuthProvider.getCredential(result.getAccessToken().getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            handleSignInResultFacebook(result.getAccessToken());
                        } else {
                            Log.d("Log", "signInWithCredential", task.getException());
                        }
                    }
                });
    }

    private void handleSignInResultFacebook(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    String uid_ = token.getUserId();
                    String idToken_ = token.getToken();
                    String email_ = object.getString("email");
                    String displayName_ = object.getString("name");
                    // Unlike the Google path, the Facebook token goes into the fourth,
                    // accessToken, slot and idToken stays empty.
                    newLoginOnApp(uid_, "facebook.com", "", idToken_, "",
                            email_,displayName_, "", "");
                }catch (JSONException jsonEx) {
                    // Reached when getString throws because email or name is absent; email becomes
                    // empty and name is retried, staying empty if it is also missing.
                    String uid_ = token.getUserId();
                    String idToken_ = token.getToken();
                    String email_ = "";
                    String displayName_ = "";
                    try {
                        displayName_ = object.getString("name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    newLoginOnApp(uid_, "facebook.com", "", idToken_, "",
                            email_,displayName_, "", "");
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the /me response to id, name and email, the fields read in onCompleted.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        // Runs in the background; onCompleted is called when the response arrives.
        request.executeAsync();
    }

    public void getNotificationPermission() {
        // Asks only above S_V2, that is API 33 and up where POST_NOTIFICATIONS exists, and only
        // when the system would not show a rationale.
        final boolean shouldAskForNotifications =
                Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 &&
                        !ApiHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);

        if (!shouldAskForNotifications) return;
        // Any exception from the request is swallowed, so a failure here does not stop onCreate.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }

        } catch (Exception e) {}
    }
}
