/*
 * Signs the player in with a Google account through Firebase Authentication and syncs their
 * profile and progress with the Realtime Database "Leaderboard" node. Local progress (level
 * counter and mozg score), display name and country live in SharedPreferences; onCreate shows them
 * and updateUI redraws the screen for a signed-in or signed-out user. The sign-in path runs
 * onClick, signIn, onActivityResult and firebaseAuthWithGoogle, ending in updateUI. onStart calls
 * updateUI directly for an existing session. For a signed-in user, updateUI reconciles each
 * profile field between device and database, then reads the top-100 query to show the player's
 * rank.
 */
package an.osintsev.riddles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class GoogleSignInActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GoogleActivity";
    /**
     * Ties the result seen in onActivityResult to the intent started by signIn.
     */
    private static final int RC_SIGN_IN = 9111;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView mStatusTextView;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private SharedPreferences mSettings;
    private TextView t_country;
    private ImageView img_record;
    private TextView t_level;
    private TextView t_mozg;
    /**
     * display_name and city_name cache preference values; updateUI rereads both from
     * SharedPreferences on every call, and the database callbacks may replace them.
     */
    private String display_name="";
    private String city_name="";
    /**
     * Level counter, always shown minus one (stored 1 shows 0).
     */
    private Integer n_pic;
    private Integer n_mozg=0;
    private TextView myPosition;

    //начало отображения страницы аутентификации
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);
        setTitle(getResources().getString(R.string.label_google_sign_in));

        mStatusTextView = findViewById(R.id.status);

        mSettings = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);

        // A missing counter defaults to 1 and a missing score to 0; the database sync below
        // uploads a level only once it is above that default.
        n_pic = mSettings.getInt(getString(R.string.APP_PREFERENCES_N_RIDDLES), 1);
        n_mozg = mSettings.getInt(getString(R.string.APP_PREFERENCES_MOZG), 0);

        t_level = findViewById(R.id.textlevel);
        t_level.setBackgroundResource(R.drawable.buttonedit2);
        t_level.setText(Integer.toString(n_pic-1));


        t_mozg = findViewById(R.id.textrecord);
        t_mozg.setText(Integer.toString(n_mozg));


        myPosition = findViewById(R.id.position);
        // Hidden until the rank query finds this player; INVISIBLE keeps its space in the layout.
        myPosition.setVisibility(View.INVISIBLE);

        // Кнопка, которая обрабатывает логику аутентифицирования
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        t_country=findViewById(R.id.contry);

        img_record=findViewById(R.id.leaderboard);

        // Press feedback: shrinks to 80% on touch down and restores on release or cancel, 250 ms
        // each. View.animate() arrives in API 12, hence the version check.
        img_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.animate().scaleX(0.8f).scaleY(0.8f).setDuration(250);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(250);
                    }
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs.
                return false;
            }
        });

        // Настройка входа по клиенту
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // requestIdToken with the web client id makes acct.getIdToken() available later for
        // building the Firebase credential; requestEmail asks for the account's email.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Firebase authorization
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate; FirebaseAuth.getInstance returns a shared
        // instance that would otherwise keep a reference to this destroyed activity.
        mAuth.removeAuthStateListener(mAuthListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Проверка на наличие пользователя
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Covers an existing session: the screen is rebuilt each time the activity starts, which
        // also reruns the database sync in updateUI.
        updateUI(currentUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the Google sign-in result is handled. getResult throws ApiException when sign-in
        // did not complete, for example when the user backs out, and the screen falls back to the
        // signed-out state.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                updateUI(null);
            }
        }

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // The dialog is hidden in the completion callback and again at the start of updateUI.
        showProgressDialog();
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Shows a short Snackbar anchored to main_layout, then resets to the
                            // signed-out UI.
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUI(null);
                        }

                        hideProgressDialog();

                    }
                });

    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult tagged with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    private void signOut() {
        // Firebase sign out
        mAuth.signOut();
        // Google sign out

        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * Rebuilds the screen for a user, or for the signed-out state when given null. It first
     * rereads name and country from preferences, so values saved by the callbacks below are picked
     * up on the next call.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();
        ImageView img=findViewById(R.id.foto);

        display_name = mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
        city_name = mSettings.getString(getString(R.string.APP_PREFERENCES_DEFCITY), "");

        if (user != null) {

            img_record.setVisibility(View.VISIBLE);

            // Local values win when present: the Google name is copied only if no name was saved
            // yet. An empty country is filled with the device locale's three-letter code, e.g.
            // "USA" for en_US; if the locale has no country the code is empty.
            if (display_name.equals("") && user.getDisplayName() != null) {
                display_name = user.getDisplayName();
                SaveName(display_name);
            }
            if (city_name.equals("")) {
                String deviceCountry=Locale.getDefault().getISO3Country();
                SaveCountry(deviceCountry);
            }

            // city_name already holds the new code here, because SaveCountry sets the field as
            // well as the preference.
            t_country.setText(city_name);

            Picasso.get()
                    .load(user.getPhotoUrl())
                    .error(R.drawable.deffoto)
                    .transform(new CircularTransformation(0))
                    .into(img);

            mStatusTextView.setText(display_name);
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);



            // обновление имени если оно изменится
            DatabaseReference userReference = FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+user.getUid());

            // One read of this player's node drives every sync decision below; the writes go out
            // through separate references and are not awaited.
            userReference.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Name rule: a non-empty server name replaces the local one on screen
                            // and in preferences; a missing or empty one is filled with the
                            // trimmed local name.
                            String name = dataSnapshot.child("displayname").getValue(String.class);
                            if (name == null) {
                                name = "";
                            }
                            if (name.equals("") == false) {
                                if (name.equals(display_name) == false) {
                                    mStatusTextView.setText(name);
                                    display_name = name;

                                    SharedPreferences.Editor editor = mSettings.edit();

                                    editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), name);
                                    editor.commit();
                                }
                            }else {
                                // Each doTransaction here sets the value without looking at
                                // mutableData, so it replaces whatever the server holds at commit
                                // time. The handler can run more than once and reads display_name
                                // when it runs, not when the transaction started.
                                FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+user.getUid()).child("displayname").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(display_name.trim());
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });
                            }

                            // DevaiceId, img and email are written only when absent; img also
                            // needs the account to have a photo URL.
                            String value=dataSnapshot.child("DevaiceId").getValue(String.class);
                            if (value==null){
                                FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+user.getUid()).child("DevaiceId").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        // Stores the ANDROID_ID, or "error" if reading it threw.
                                        mutableData.setValue(GetDeviceId(GoogleSignInActivity.this));
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });
                            }

                            value=dataSnapshot.child("img").getValue(String.class);
                            if (value==null && user.getPhotoUrl()!=null){
                                FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+user.getUid()).child("img").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(user.getPhotoUrl().toString());
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });
                            }

                            value=dataSnapshot.child("email").getValue(String.class);
                            if (value==null){
                                FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+user.getUid()).child("email").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(user.getEmail());
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });
                            }

                            // Country follows the same rule as the name: a non-empty server value
                            // wins locally, otherwise the trimmed local value is uploaded.
                            String city = dataSnapshot.child("city").getValue(String.class);
                            if (city == null) {
                                city = "";
                            }
                            if (city.equals("") == false) {
                                if (city.equals(city_name) == false) {
                                    city_name=city;
                                    t_country.setText(city);

                                    SharedPreferences.Editor editor = mSettings.edit();

                                    editor.putString(getString(R.string.APP_PREFERENCES_DEFCITY), city);
                                    editor.commit();
                                }

                            }else {
                                FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+user.getUid()).child("city").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(city_name.trim());
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });
                            }

                            // Progress sync keeps the higher level. A larger server level replaces
                            // both the local level and score (a missing score becomes 0). A
                            // smaller one is overwritten by the local pair, and equal levels
                            // change nothing even if scores differ. Example: local 5 and server 7
                            // sets n_pic to 7 and shows 6; local 5 and server 3 uploads level 5
                            // with the local score.
                            Integer level = dataSnapshot.child("level").getValue(Integer.class);
                            if (level != null) {

                                if (level > n_pic) {
                                    n_pic = level;

                                    Integer mozg = dataSnapshot.child("mozg").getValue(Integer.class);
                                    if (mozg==null){
                                        mozg=0;
                                    }
                                    n_mozg=mozg;
                                    SaveLevel();
                                }
                                if (level < n_pic) {
                                    FirebaseDatabase.getInstance().getReference().child("Leaderboard/" + mAuth.getCurrentUser().getUid() + "/level").setValue(n_pic);
                                    FirebaseDatabase.getInstance().getReference().child("Leaderboard/" + mAuth.getCurrentUser().getUid() + "/mozg").setValue(n_mozg);
                                }


                            } else {
                                // No server level yet: upload only when the local counter has
                                // moved past its default of 1, so a fresh install writes no level
                                // or score.
                                if (n_pic > 1) {
                                    FirebaseDatabase.getInstance().getReference().child("Leaderboard/" + mAuth.getCurrentUser().getUid() + "/level").setValue(n_pic);
                                    FirebaseDatabase.getInstance().getReference().child("Leaderboard/" + mAuth.getCurrentUser().getUid() + "/mozg").setValue(n_mozg);
                                }

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });


            // Same top-100 query as the leaderboard screen, used here only to find this player's
            // rank.
            DatabaseReference leaderboardReference = FirebaseDatabase.getInstance().getReference().child("Leaderboard");


            Query query = leaderboardReference.getRef().orderByChild("mozg").startAt(1).limitToLast(100);
            query.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Iteration is lowest score first, so rank is count minus index: with
                            // 40 results the first child is rank 40 and the last is rank 1. A
                            // player outside the top 100, or with a score below 1, is never
                            // matched, and the rank view keeps its current visibility.
                            long n=snapshot.getChildrenCount();
                            long p=0;
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                                if (dataSnapshot.getRef().getKey().equals(mAuth.getCurrentUser().getUid())){
                                    myPosition.setVisibility(View.VISIBLE);
                                    myPosition.setText(Long.toString(n-p));
                                    // Badge ranges match the leaderboard grid: 1 to 3, 4 to 10,
                                    // above 10.
                                    if ((n-p)<=3){
                                        myPosition.setBackgroundResource(R.drawable.textwinner1);
                                    }

                                    if ((n-p)>3 && (n-p)<=10){
                                        myPosition.setBackgroundResource(R.drawable.textwinner2);
                                    }
                                    if ((n-p)>10){
                                        myPosition.setBackgroundResource(R.drawable.textwinner3);
                                    }
                                }
                                p++;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            // Signed-out state. The default photo goes through the same circular transform as a
            // signed-in photo, and the rank is hidden again in case an earlier signed-in pass
            // showed it.
            setTitle(getResources().getString(R.string.label_google_sign_in));
            img_record.setVisibility(View.GONE);
            mStatusTextView.setText(R.string.sign_out_status);
            myPosition.setVisibility(View.INVISIBLE);
            Picasso.get()
                    .load(R.drawable.deffoto)
                    .transform(new CircularTransformation(0))
                    .into(img);
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);


        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Only the sign-in button is routed through this listener.
        if (i == R.id.sign_in_button) {
            signIn();
        }
    }
    /**
     * Returns Settings.Secure.ANDROID_ID, or the literal "error" if the lookup throws, so callers
     * get a string rather than an exception.
     */
    public static String GetDeviceId(Context context){
        String id="error";

        try{
            id=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception exception){
            id="error";
        }

        return id;
    }

    /**
     * Persists n_pic and n_mozg together with a synchronous commit and refreshes both labels,
     * showing the level minus one as onCreate does.
     */
    private void SaveLevel() {
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putInt(getString(R.string.APP_PREFERENCES_N_RIDDLES), n_pic);
        editor.putInt(getString(R.string.APP_PREFERENCES_MOZG), n_mozg);

        editor.commit();
        t_level.setText(Integer.toString(n_pic-1));
        t_mozg.setText(Integer.toString(n_mozg));

    }


    /**
     * Updates both the preference and the city_name field, so later code in updateUI sees the new
     * value without rereading preferences.
     */
    private void SaveCountry(String city) {
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString(getString(R.string.APP_PREFERENCES_DEFCITY), city);

        editor.commit();
        city_name=city;

    }

    /**
     * Updates both the preference and display_name, so the status text set later in updateUI uses
     * the new name.
     */
    private void SaveName(String name) {
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), name);

        editor.commit();
        display_name=name;

    }

    /**
     * Opens the leaderboard screen; the public method taking a View matches the signature a layout
     * onClick attribute needs.
     */
    public void ClickRecord(View view) {
        Intent myIntent = new Intent(GoogleSignInActivity.this, CityActivity.class);
        GoogleSignInActivity.this.startActivity(myIntent);
    }
}
