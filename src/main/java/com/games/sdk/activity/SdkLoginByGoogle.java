/*
 * Runs a Google sign-in and returns the account's name, email and ID token as result extras, or a
 * small integer failure code. onCreate checks Play Services and builds an auto-managed client. A
 * connection leads through onConnected to signOutThenSignIn and the sign-in screen, whose answer
 * reaches handleSignInResult through onActivityResult. The signInInProgress flag is shared by
 * these callbacks, so restarting the activity while a sign-in screen is up does not launch a
 * second attempt.
 */
package com.games.sdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.games.sdk.base.util.SdkUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SdkLoginByGoogle extends SdkBaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener {
    /**
     * Failure result codes: 2 when the user backs out of the sign-in screen, 3 when Play Services
     * or the connection is unusable, 4 when the sign-in reports an error, and 5 when the account
     * lacks an email or ID token.
     */
    private final int resultCancel = 2;
    private final int resultFailed = 3;
    private final int resultError  = 4;
    private final int resultNoEmail = 5;

    private GoogleApiClient apiClient;
    /**
     * Set when the sign-in screen or a connection resolution is launched. Leaving for that screen
     * stops and restarts this activity, and the flag keeps onStart and onConnected from starting
     * again.
     */
    private Boolean         signInInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWaitScreen(true);
        int errorCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        // Without usable Play Services only the platform error dialog is shown, with 10002 as its
        // request code; dismissing it finishes with code 3.
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this,
                    errorCode, 10002);
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SdkUtils.logError("SdkLoginByGoogle", "onDismiss:GooglePlayServicesUtil.showErrorDialogFragment");
                    dialog.dismiss();
                    signInInProgress = false;
                    setResult(resultFailed);
                    finish();
                }
            });
            errorDialog.show();
        } else {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(SdkUtils.getResourceId("string" , "default_web_client_id")))
                    .build();
            //建Google API客户端对象
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                    .build();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (apiClient == null)
            return;
        // An already connected client means the activity came back without a running attempt, so
        // the old account is signed out and sign-in restarts.
        if (!signInInProgress) {
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                signOutThenSignIn();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both startSignIn and the connection resolution use request code 9001, so both answers
        // arrive here; a back-out gives 2 and other non-OK codes give 4.
        if (requestCode == 9001) {
            if (resultCode == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else if (resultCode == RESULT_CANCELED) {
                setResult(resultCancel);
                finish();
            } else {
                setResult(resultError);
                finish();
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {//success
            GoogleSignInAccount acct = result.getSignInAccount();
            if (TextUtils.isEmpty(acct.getEmail()) || TextUtils.isEmpty(acct.getIdToken())) {
                setResult(resultNoEmail);
            } else {
                Intent data = new Intent();
                data.putExtra("name", TextUtils.isEmpty(acct.getDisplayName()) ? acct.getEmail() : acct.getDisplayName());
                data.putExtra("email", acct.getEmail());
                data.putExtra("token", acct.getIdToken());
                setResult(RESULT_OK, data);
            }
        } else {//failed
            setResult(resultError);
        }
        finish();
    }

    private void startSignIn() {
        signInInProgress = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Sign-in starts only after the sign-out result arrives, so the sign-in screen opens with no
     * account signed in; with a null or disconnected client nothing happens.
     */
    private void signOutThenSignIn() {
        if (apiClient != null && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    startSignIn();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With no attempt running, a resolvable error opens its resolution on request code 9001,
        // an outdated Play Services shows the update dialog, and anything else finishes with code
        // 3. During an attempt, any failure finishes with code 3.
        if (!signInInProgress) {
            if (connectionResult.hasResolution()) {
                SdkUtils.logError("SdkLoginByGoogle" ,
                        connectionResult.getErrorCode()
                                + "\n" + connectionResult.getErrorMessage()
                                + "\n" + connectionResult.toString() );
                try {
                    connectionResult.startResolutionForResult(this, 9001);
                    // Set only once the resolution has launched; a launch failure lands in the
                    // catch and finishes with code 3.
                    signInInProgress = true;
                } catch (IntentSender.SendIntentException e) {
                    signInInProgress = false;
                    setResult(resultFailed);
                    finish();
                }
            } else if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this,
                        connectionResult.getErrorCode(), 10002);
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SdkUtils.logError("SdkLoginByGoogle", "onDismiss:GooglePlayServicesUtil.showErrorDialogFragment");
                        dialog.dismiss();
                        signInInProgress = false;
                        setResult(resultFailed);
                        finish();
                    }
                });
                errorDialog.show();
            }else {
                signInInProgress = false;
                setWaitScreen(false);
                setResult(resultFailed);
                finish();
            }
        } else {
            signInInProgress = false;
            setWaitScreen(false);
            setResult(resultFailed);
            finish();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (!signInInProgress) {
            if (apiClient != null && apiClient.isConnected()){
                signOutThenSignIn();
            } else {
                startSignIn();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects after a suspension; onConnected then skips sign-in if one is already running.
        apiClient.connect();
    }

}
