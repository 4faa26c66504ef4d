/*
 * Game screen that shows the riddle image for the stored level, collects up to four digits from
 * keypad buttons and checks them against that level's entry in ListAnswer. Level, attempt count,
 * score and hint unlock live in SharedPreferences; they are reloaded in onCreate and written after
 * each answer, and a correct answer also writes level and score to Firebase Realtime Database
 * under the signed-in user's id. A hint is unlocked by a rewarded video, or by an interstitial
 * loaded when the video fails, and the field reklama tracks that flow: 0 idle, 1 loading, 2
 * loaded, 3 rewarded.
 */
package an.osintsev.riddles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

public class PlayActivity extends AppCompatActivity implements RewardedVideoAdListener {
	private TextView t_number, t_level;
	private TextView t_mozg;
	private ImageView img_play, img_enter, img_hint;
	private String my_otvet = "";
	private SharedPreferences mSettings;
	private Integer n_pic;
	/**
	 * These three are static, so they outlive the activity instance, but onCreate overwrites them
	 * from preferences each time.
	 */
	private static Integer n_otvet = 0;
	private static Integer n_mozg = 0;
	private static Boolean hint = false;
	private final Integer n_easy = 3; // up to this level the hint appears only from level 6 on

	private RewardedVideoAd mAd;
	private InterstitialAd interstitial;
	private FirebaseAuth mAuth;
	/**
	 * Ad state read by ClickHint: 0 idle, 1 request sent, 2 an ad is ready, 3 reward granted until
	 * the video closes.
	 */
	int reklama = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.play);

			mSettings = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
			n_pic = mSettings.getInt(getString(R.string.APP_PREFERENCES_N_RIDDLES), 1);
			n_otvet = mSettings.getInt(getString(R.string.APP_PREFERENCES_N_OTVET), 0);
			n_mozg = mSettings.getInt(getString(R.string.APP_PREFERENCES_MOZG), 0);
			hint = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_HINT), false);

			t_number = findViewById(R.id.number);
			t_number.setBackgroundResource(R.drawable.buttonedit1);
			t_level = findViewById(R.id.textlevel);
			t_level.setBackgroundResource(R.drawable.buttonedit0);
			t_mozg = findViewById(R.id.textrecord);
			img_play = findViewById(R.id.img_play);
			img_play.setBackgroundResource(R.drawable.image1);
			img_enter = findViewById(R.id.img_enter);
			img_enter.setVisibility(View.INVISIBLE);
			img_hint = findViewById(R.id.img_hint);

			try {
		    mAuth = FirebaseAuth.getInstance();
			} catch (Throwable thr) {
			}

			Update();
	}
	public void ClickNumber(View v) {
		String s = "";
		switch (v.getId()) {
	    case R.id.img_0:
						s = "0";
	        break;
	    case R.id.img_1:
						s = "1";
	        break;
	    case R.id.img_2:
						s = "2";
	        break;
			case R.id.img_3:
						s = "3";
	        break;
			case R.id.img_4:
						s = "4";
	        break;
			case R.id.img_5:
						s = "5";
	        break;
			case R.id.img_6:
						s = "6";
	        break;
			case R.id.img_7:
						s = "7";
	        break;
			case R.id.img_8:
						s = "8";
	        break;
			case R.id.img_9:
						s = "9";
	        break;
		}

		// Input is capped at four digits; further presses are ignored, and an unknown view id
		// leaves s empty so nothing is appended.
		if (my_otvet.length() < 4) {
				my_otvet += s;
				if (my_otvet.length()>0) img_enter.setVisibility(View.VISIBLE);
				t_number.setText(my_otvet);
		}
	}
	public void ClickDel(View v) {
		if (my_otvet.length()>0) {
			img_enter.setVisibility(View.VISIBLE);
			my_otvet = my_otvet.substring(0, my_otvet.length()-1);
			t_number.setText(my_otvet);
		}
		// Hides Enter whenever the entry is empty, including when delete is pressed with nothing
		// typed.
		if (my_otvet.length()==0) img_enter.setVisibility(View.INVISIBLE);
	}
	public void ClickPlay(View v) {
		if (n_pic > getResources().getStringArray(R.array.ListAnswer).length) // game over
			return; //pass

		if (n_pic > 0) { // valid level
			img_enter.setVisibility(View.INVISIBLE);// dont show the button is the Enter
			// The attempt is counted before the comparison, so a correct first try leaves n_otvet
			// at 1.
			n_otvet++; // attempts counter

			if (my_otvet.equals(getResources().getStringArray(R.array.ListAnswer)[n_pic-1])) {

				// The prize is read before n_pic is incremented, because index n_pic-1 belongs to
				// the level just solved.
				Integer mozg = getResources().getIntArray(R.array.ListPrize)[n_pic-1];
				n_pic++;

				SharedPreferences.Editor editor = mSettings.edit();
				editor.putInt(getString(R.string.APP_PREFERENCES_N_RIDDLES), n_pic);
					// Points: a hint halves the prize plus one, then every two attempts cost a
					// point, with 1 as the floor. Prize 10 with hint gives 6, and 5 attempts
					// subtract 5/2 = 2, so 4. Prize 3 with 8 attempts subtracts min(3, 4) = 3,
					// giving 0, which becomes 1.
					if (hint) mozg = mozg/2 + 1;
					Integer mozg_time = mozg - Math.min(mozg, n_otvet/2);
					if (mozg_time == 0) mozg_time = 1; // min prise for right answer

				n_mozg = n_mozg + mozg_time;
				editor.putInt(getString(R.string.APP_PREFERENCES_MOZG), n_mozg);
				n_otvet = 0;
				editor.putInt(getString(R.string.APP_PREFERENCES_N_OTVET), n_otvet);
				hint = false;
				editor.putBoolean(getString(R.string.APP_PREFERENCES_HINT), hint);
				// commit writes synchronously, so the new level and score are on disk before the
				// dialog appears.
				editor.commit();

				my_otvet = "";

				// Uses the incremented n_pic, so the next riddle image and level number are
				// loaded.
				Update();// update screen
				if (mAuth.getCurrentUser() != null) {
						FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+mAuth.getCurrentUser().getUid()+"/level").setValue(n_pic);
						FirebaseDatabase.getInstance().getReference().child("Leaderboard/"+mAuth.getCurrentUser().getUid()+"/mozg").setValue(n_mozg);
				}

				alert_trueanswer(mozg_time, this); // show an alert

			} else {// false answer
				// On a wrong answer only the attempt count is saved; the level stays the same.
				alert_falseanswer(my_otvet, this);// show an alert
				my_otvet = "";
				t_number.setText("");

				SharedPreferences.Editor editor = mSettings.edit();
				editor.putInt(getString(R.string.APP_PREFERENCES_N_OTVET), n_otvet);
				editor.commit();
				// A second wrong attempt can make the hint button appear here.
				UpdateHint();
			}

		}
	}
	public void ClickHint(View v) {
			// An unlocked hint is shown directly, with no ad.
			if (hint) alert_hint(n_pic, this);
			else {
				// Idle: ask first; on OK the rewarded ad is created, its listener is set to this
				// activity and loading begins.
				if (reklama == 0)
				new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.hinthead))
					.setMessage(getResources().getString(R.string.hintload))
					.setNegativeButton(getResources().getString(R.string.NotSend), null)
					.setPositiveButton(getResources().getString(R.string.OkSend), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
									mAd = MobileAds.getRewardedVideoAdInstance(PlayActivity.this);
									mAd.setRewardedVideoAdListener(PlayActivity.this);
			     				try {
												loadRewardedVideoAd();
										} catch (Throwable thr) {
										}
					}}).create().show();
				if (reklama == 1)
					Toast.makeText(this, getResources().getString(R.string.msg_wait), Toast.LENGTH_LONG).show();
				// mAd is assigned before loading starts, so it exists once reklama reaches 2; the
				// interstitial is tried when the video is not the loaded ad.
				if (reklama == 2) {
					if (mAd.isLoaded()) mAd.show();
					// fallback ad loaded after the rewarded video failed
					else if (interstitial != null && interstitial.isLoaded()) interstitial.show();
				}
			}
	}
	private void Update() {
		t_mozg.setText(Integer.toString(n_mozg));

		// Past the last riddle the level and hint are hidden and the finish image replaces the
		// riddle.
		if (n_pic > getResources().getStringArray(R.array.ListAnswer).length) {
			t_level.setVisibility(View.INVISIBLE);
			t_number.setText("");
			Picasso.get().load(R.drawable.finish).into(img_play);
			img_hint.setVisibility(View.INVISIBLE);
		} else {
				t_number.setText(my_otvet);
				t_level.setText(Integer.toString(n_pic));
				// The image comes from assets by level number, so level 7 loads img/7.gif.
				Picasso.get().load("file:///android_asset/img/" + n_pic + ".gif").into(img_play);
				UpdateHint();
		}
	}
	private void UpdateHint() {
		if (hint) {
			img_hint.setVisibility(View.VISIBLE);
			img_hint.setImageDrawable(getResources().getDrawable(R.drawable.podskazka));
		} else {
			// When no hint is unlocked, the disabled hint icon shows on level 6 and up, or on
			// levels 4 and 5 after two attempts; on levels 1 to 3 it stays hidden.
			if ((n_pic > n_easy && n_otvet > 1) || n_pic > 5) {
 						img_hint.setVisibility(View.VISIBLE);
						img_hint.setImageDrawable(getResources().getDrawable(R.drawable.podskazka_off));
				} else img_hint.setVisibility(View.INVISIBLE);
		}
	}
	public static void alert_falseanswer(String str, Context context) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			LayoutInflater inflater = LayoutInflater.from(context);
			View alertLayout = inflater.inflate(R.layout.alert, null);
			alert.setView(alertLayout);
			// The wrong entry itself is shown as the message, beside the false-answer icon.
			alert.setMessage(str);
			alert.setIcon(R.drawable.falseanswer);
			alert.setPositiveButton("OK", null);
			alert.create().show();
	}
	public static void alert_trueanswer(Integer mozg, Context context) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			LayoutInflater inflater = LayoutInflater.from(context);
			// The "R.layout.alert_ok" is alert_ok.xml file that is added in res/layout folder
			View alertLayout = inflater.inflate(R.layout.alert_ok, null);
			alert.setView(alertLayout);
			TextView textmozg = alertLayout.findViewById(R.id.textmozg);

			// Shows the points just earned with a leading plus sign, such as "+4".
			textmozg.setText("+" + Integer.toString(mozg));
			alert.setPositiveButton("OK", null);
			alert.create().show();
	}
	public static void alert(String str, Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(str);
		alert.setNeutralButton("OK", null);
		alert.create().show();
	}
	public static void alert_hint(Integer photo, Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The "R.layout.alert_hint" is alert_hint.xml file that is added in res/layout folder
		View alertLayout = inflater.inflate(R.layout.alert_hint, null);
		alert.setView(alertLayout);

		ImageView img_hint = alertLayout.findViewById(R.id.hint_imageview);
		// The hint image is picked from assets by level number, for example hint/7.gif for level
		// 7.
		Picasso.get().load("file:///android_asset/hint/"+photo+".gif").into(img_hint);

		alert.setPositiveButton("OK", null);
		alert.create().show();
	}
	private void loadRewardedVideoAd() {
		mAd.loadAd(getResources().getString(R.string.admobVideo), new AdRequest.Builder().build());
		// The state moves to loading as soon as the request is sent, so ClickHint shows the wait
		// toast until a load callback arrives.
		reklama=1;
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The unlock is saved and the hint shown at once; reklama stays 3 until the video is
		// closed.
		reklama=3;
		hint = true;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(getString(R.string.APP_PREFERENCES_HINT), hint);
		editor.commit();
		img_hint.setImageDrawable(getResources().getDrawable(R.drawable.podskazka));
		alert_hint(n_pic, this);
	}
	@Override
	public void onRewardedVideoAdClosed() {
		// Closing the video returns to idle, whether or not a reward was granted.
		reklama=0;
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		// Use an InterstitialAd object to show the interstitial ad

		try {
			// Fallback when the rewarded video cannot load: an interstitial is requested, and the
			// listener is attached after loadAd is called.
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admobInterstitial));
			AdRequest adRequest = new AdRequest.Builder().build(); // Create ad request.
			interstitial.loadAd(adRequest); // Begin loading your interstitial.
			interstitial.setAdListener(new AdListener() {// Set the ad listener.
			  @Override
				public void onAdLoaded() {
						// Marks an ad as ready and shows the active hint icon, so the next
						// ClickHint shows the interstitial.
						reklama = 2;
			      img_hint.setImageResource(R.drawable.podskazka_on);
			  }
			  @Override
					public void onAdClosed() {
						reklama=0;
						// Closing the interstitial unlocks and saves the hint the same way a
						// rewarded video does.
						hint = true;
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putBoolean(getString(R.string.APP_PREFERENCES_HINT), hint);
						editor.commit();
						img_hint.setImageDrawable(getResources().getDrawable(R.drawable.podskazka));
						alert_hint(n_pic, PlayActivity.this);
					}
				@Override
		        public void onAdFailedToLoad(int errorCode) {
					// Failure returns to idle with the disabled icon, and the error code picks the
					// message shown; codes not listed use the generic load error.
					reklama = 0;
					img_hint.setImageResource(R.drawable.podskazka_off);
									switch(errorCode) {
										case AdRequest.ERROR_CODE_INTERNAL_ERROR:
								            alert(getResources().getString(R.string.msg_errorload), PlayActivity.this);
								            break;
								        case AdRequest.ERROR_CODE_NETWORK_ERROR:
								            alert(getResources().getString(R.string.msg_error2), PlayActivity.this);
								            break;
								        case AdRequest.ERROR_CODE_NO_FILL:
								            alert(getResources().getString(R.string.msg_error3), PlayActivity.this);
								            break;
								        default:
								        	alert(getResources().getString(R.string.msg_errorload), PlayActivity.this);
								        	break ;
					        	}
				  }
			});
		} catch (Throwable thr) {
		}
	}
	@Override
	public void onRewardedVideoAdLoaded() {
		// The video is ready, so ClickHint will now show it.
		reklama=2;
		img_hint.setImageResource(R.drawable.podskazka_on);
	}
	@Override
	public void onRewardedVideoAdLeftApplication() {
	}
	@Override
	public void onRewardedVideoAdOpened() {
	}
	@Override
	public void onRewardedVideoStarted() {
	}
	@Override
	public void onRewardedVideoCompleted() {
	}


	@Override
	public void onResume() {
			   // The ad object exists only after the user accepted the hint dialog, so these
			   // lifecycle calls are skipped until then.
			   if(mAd!=null)
				   mAd.resume(this);
			   super.onResume();
			}
			@Override
			public void onPause() {
				if(mAd!=null)
					mAd.pause(this);
				super.onPause();
			}
			@Override
			public void onDestroy() {
				if(mAd!=null)
					mAd.destroy(this);
				super.onDestroy();
			}
}
