/*
 * Home screen that shows the number of the riddle the player has reached, read from private
 * SharedPreferences, plus two image buttons that shrink while pressed. Play opens PlayActivity and
 * Leader opens GoogleSignInActivity, both with the same request code, so onActivityResult
 * refreshes the number and the leaderboard icon after either one returns. Ads initialisation and
 * the Firebase sign-in check are wrapped in catch-all blocks, so any Throwable from them is
 * swallowed and the screen keeps its layout defaults.
 */
package an.osintsev.riddles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;

public class MainActivity extends AppCompatActivity {
	private FirebaseAuth mAuth;
	private SharedPreferences mSettings;
	/**
	 * Stored riddle number; the default of 1 means the first riddle when nothing has been saved
	 * yet.
	 */
	private Integer n_pic;

	private TextView t_number;
	private ImageView img, iplay, irecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		try {
	    MobileAds.initialize(getApplicationContext(), getString(R.string.admobAPP));
		} catch (Throwable thr) {
		}

		mSettings = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);

		t_number = findViewById(R.id.number);
		t_number.setBackgroundResource(R.drawable.buttonedit0);
		img = findViewById(R.id.img_riddle);

		iplay = findViewById(R.id.play);
		irecord = findViewById(R.id.leaderboard);

		iplay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Older platforms lack the view animation API, so there the buttons simply do not
				// scale.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					// press animation
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(250);
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
						view.animate().scaleX(1f).scaleY(1f).setDuration(250);
					}
				}
				// Returning false does not consume the touch, so the view's normal click handling
				// still runs after the animation starts.
				return false;
			}
		});
		irecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					// press animation
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(250);
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
						view.animate().scaleX(1f).scaleY(1f).setDuration(250);
					}
				}
				return false;
			}
		});

		try {
				mAuth = FirebaseAuth.getInstance();

				// A signed-in user sees the leaderboard icon; otherwise the login icon is shown.
				if (mAuth.getCurrentUser() != null) {
						irecord.setImageResource(R.drawable.leaderboard);
				} else// if not sign in
						irecord.setImageResource(R.drawable.login);

		} catch (Throwable thr) {
		}

		// Runs after the views are found, because Update writes into t_number.
		Update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
			// Both ClickPlay and ClickLeader launch with this code, so the refresh runs after
			// returning from either screen.
			if (requestCode == getResources().getInteger(R.integer.REQUEST_CODE_PLAY)) {
					Update();
					// update irecord
					try {
							mAuth = FirebaseAuth.getInstance();

							if (mAuth.getCurrentUser() != null) {
									irecord.setImageResource(R.drawable.leaderboard);
							} else// if not sign in
									irecord.setImageResource(R.drawable.login);

					} catch (Throwable thr) {
					}
				}
		}

	public void ClickPlay(View v) {
		Intent intent = new Intent(MainActivity.this, PlayActivity.class);
			startActivityForResult(intent, getResources().getInteger(R.integer.REQUEST_CODE_PLAY));
	}
	public void ClickLeader(View v) {
		Intent intent = new Intent(MainActivity.this, GoogleSignInActivity.class);
		startActivityForResult(intent, getResources().getInteger(R.integer.REQUEST_CODE_PLAY));
	}
	private void Update() {
		n_pic = mSettings.getInt(getString(R.string.APP_PREFERENCES_N_RIDDLES), 1);
		// A stored value one past the answer count means every riddle is solved; with 10 answers,
		// a stored 11 hides the number.
		if (n_pic > getResources().getStringArray(R.array.ListAnswer).length) {
			t_number.setVisibility(View.INVISIBLE);
		} else {
				t_number.setText(Integer.toString(n_pic));
		}
	}
}
