/*
 * Shows a leaderboard grid of up to 100 players, read once from the Realtime Database
 * "Leaderboard" node. onCreate gives the inner adapter an empty list, then starts a single-value
 * query ordered by "mozg". The query callback turns each child into a CityUser and assigns its
 * rank. It then reverses the list so rank 1 comes first, hides the progress bar and notifies the
 * adapter. The adapter reads the same CityUser_list field on every call, so any change to the list
 * must be followed by notifyDataSetChanged.
 */
package an.osintsev.riddles;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CityActivity extends  Activity{
    private myAdapter mAdapter;
    /**
     * Filled by the query callback and read by index in the adapter; it stays empty until data
     * arrives, so the grid starts blank.
     */
    private ArrayList<CityUser> CityUser_list;
    private GridView Myview;
    ProgressBar t_dosearch;
    private FirebaseAuth mAuth;

    boolean avt=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.city_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        t_dosearch=findViewById(R.id.progressBar);

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser!=null) avt=true;

        // Must exist before setAdapter, because getCount reads its size as soon as the grid lays
        // out.
        CityUser_list = new ArrayList<CityUser>();
        Myview = findViewById(R.id.list_of_city);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);

        DatabaseReference leaderboardReference = FirebaseDatabase.getInstance().getReference().child("Leaderboard");


        // Sorts children ascending by mozg and drops any whose mozg is below 1, including those
        // without the field, since missing values sort first. It then keeps the last 100, which
        // are the highest scores, so the snapshot iterates lowest score first.
        Query query = leaderboardReference.getRef().orderByChild("mozg").startAt(1).limitToLast(100);
        // Reads once; later leaderboard changes do not refresh the grid.
        query.addListenerForSingleValueEvent(
        new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                CityUser_list.clear();

                long n=snapshot.getChildrenCount();
                int p=0;

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    CityUser _CityUser = new CityUser();
                    // Missing text fields become empty strings, so the adapter can call equals on
                    // img without a null check.
                    if(dataSnapshot.child("displayname").getValue(String.class)!=null){
                        _CityUser.displayname = dataSnapshot.child("displayname").getValue(String.class);
                    }
                    else{
                        _CityUser.displayname="";
                    }
                    if(dataSnapshot.child("img").getValue(String.class)!=null){
                        _CityUser.img = dataSnapshot.child("img").getValue(String.class);
                    }
                    else{
                        _CityUser.img="";
                    }

                    // The stored level is shown minus one (stored 1 shows as 0); a missing level
                    // shows 0.
                    if(dataSnapshot.child("level").getValue(int.class)!=null){
                        _CityUser.level = dataSnapshot.child("level").getValue(int.class)-1;
                    }
                    else{
                        _CityUser.level=0;
                    }

                    if(dataSnapshot.child("mozg").getValue(int.class)!=null){
                        _CityUser.mozg = dataSnapshot.child("mozg").getValue(int.class);
                    }
                    else{
                        _CityUser.mozg=0;
                    }

                    // Iteration is ascending, so rank is count minus index. With three players
                    // scoring 5, 9 and 12, p runs 0 to 2 and they get positions 3, 2 and 1.
                    _CityUser.position=(int)n-p;

                    CityUser_list.add(_CityUser);
                    p++;
                }

                // Unconditional adjacent swaps: each outer pass carries the current first element
                // up to index i, which reverses the list. For [A, B, C], pass i=2 gives [B, C, A]
                // and pass i=1 gives [C, B, A], so rank 1 ends up at index 0.
                for(int i = CityUser_list.size() -1; i > 0; i--){
                    for(int f = 0; f < i; f++){
                        CityUser temp1 =  CityUser_list.get(f);
                        CityUser_list.set(f,CityUser_list.get(f + 1));
                        CityUser_list.set(f + 1,temp1);
                    }
                }

                t_dosearch.setVisibility(View.GONE);
                if (mAdapter!=null) {
                   mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read the list stays empty and only the spinner is hidden.
                t_dosearch.setVisibility(View.GONE);
            }
        });
    }


    /**
     * As an inner class it reads the activity's CityUser_list directly rather than holding its own
     * copy.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return CityUser_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the CityUser; code that needs the player must index
            // CityUser_list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every field below is rewritten on each call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.city, null);
            }
            TextView t1 =  convertView.findViewById(R.id.message_text);
            TextView t2 =  convertView.findViewById(R.id.textlevel);
            TextView t3 =  convertView.findViewById(R.id.textrecord);

            t1.setText(CityUser_list.get(position).displayname);

            TextView t4 =  convertView.findViewById(R.id.position);

            t2.setBackgroundResource(R.drawable.buttonedit2);
            t2.setText(Integer.toString(CityUser_list.get(position).level));
            t4.setText(Integer.toString(CityUser_list.get(position).position));
            t3.setText(Integer.toString(CityUser_list.get(position).mozg));

            // The three ranges cover every int, so a recycled row always gets its badge replaced:
            // ranks 1 to 3, 4 to 10 and above 10 each get their own drawable.
            if (CityUser_list.get(position).position<=3){
                t4.setBackgroundResource(R.drawable.textwinner1);
            }

            if (CityUser_list.get(position).position>3 && CityUser_list.get(position).position<=10){
                t4.setBackgroundResource(R.drawable.textwinner2);
            }
            if (CityUser_list.get(position).position>10){
                t4.setBackgroundResource(R.drawable.textwinner3);
            }

            ImageView photo =  convertView.findViewById(R.id.fotouser);


            // An empty URL skips the network load and shows the default photo. On a failed load
            // Picasso falls back to the same image, and fit sizes the bitmap to the ImageView.
            if (CityUser_list.get(position).img.equals("")==false){
            Picasso.get()
                    .load(CityUser_list.get(position).img)
                    .fit()
                    .error(R.drawable.deffoto)
                    .transform(new CircularTransformation(0))
                    .into(photo);
            }
            else{
                photo.setImageResource(R.drawable.deffoto);
            }

            return convertView;
        }
    }
}
