/*
 * Shows a list of seasons passed in by the launching activity and returns the one the user taps.
 * onCreate reads the integer list under the "arrayList" extra, and setupRecycler binds it to a
 * vertical RecyclerView through the inner adapter and view holder. Tapping a row sets result code
 * 2, puts the chosen value under "season" and closes the screen.
 */
package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.R;

import java.util.ArrayList;

public class MediaFilterActivity extends AppCompatActivity {

    /**
     * Season numbers shown as rows. After onCreate this list is never null or empty, and -1 stands
     * for the whole season list rather than for one season.
     */
    ArrayList<Integer> seasonList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_filter);
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            seasonList = b.getIntegerArrayList("arrayList");
        }
        if(seasonList ==null) {
            seasonList = new ArrayList<>();
        }
        // A missing or empty list becomes [-1], so the screen still offers one row, which shows
        // the season list title.
        if(seasonList.isEmpty()) {
            seasonList.add(-1);
        }

        setupRecycler();
    }



    public void setupRecycler() {
        RecyclerView mediaFilterRecycler =  findViewById(R.id.filterRecycler);
        // Returns without showing a list if the layout has no filterRecycler view.
        if (mediaFilterRecycler == null) {
            return;
        }

        mediaFilterRecycler.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // onCreate already ensures at least one entry, so when setupRecycler is called from there
        // the adapter is always set.
        if(seasonList!=null && seasonList.size()>0) {
            mediaFilterRecycler.setAdapter(new MediaFilterListAdapter(seasonList));
        }

        mediaFilterRecycler.setLayoutManager(layoutManager);

    }

    public class MediaFilterListAdapter extends RecyclerView.Adapter<MediaFilterViewHolder> {

        private ArrayList<Integer> list;


        public MediaFilterListAdapter(ArrayList<Integer> data){
            list = data;
        }

        @Override
        public MediaFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_filter, parent, false);
            return new MediaFilterViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final MediaFilterViewHolder holder, final int position) {
        // Each value is put into the season_x format string; for example, 3 gives that text filled
        // in with 3. The -1 entry replaces this text with the season list title.
        String itemStr = String.format(getString(R.string.season_x),list.get(position));
        if(list.get(position) == -1){
            itemStr = getString(R.string.SEASON_LIST_NAVIGATION_BAR_TITLE);
        }
        holder.itemTitle.setText(itemStr);
        holder.itemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads the value at the position captured when the row was bound and returns it
                // as "season", so the caller receives -1 when the title row is tapped.
                intent.putExtra("season", list.get(position));
                setResult(2,intent);
                finish();
            }
        });
        }

        @Override
        public int getItemCount() {
                return list.size();

        }
    }

    /**
     * Holds the single title text view of an item_episode_filter row.
     */
    public class MediaFilterViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTitle;

        public MediaFilterViewHolder(View v) {
            super(v);
            itemTitle = v.findViewById(R.id.itemTitle);
        }
    }


}
