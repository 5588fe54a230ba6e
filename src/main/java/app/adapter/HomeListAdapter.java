/*
 * Binds each home-screen row, which is a title plus a horizontal RecyclerView of posters driven by
 * PosterAdapter. bindRow adds a "more" PostersModel to the end of a row's poster list when the
 * last entry is not already one, so each row ends in a card that opens the full list. Only the row
 * at the current last index gets a focus listener. When a poster in that row gains focus, the next
 * row from Setting.homeListModels is appended to items and inserted, so rows load one at a time as
 * the user moves down.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.HomeListModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.listener.ItemClickListener;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.HomeListViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list of HomeListModel rows. It is the caller's list, and it grows in place as rows are
     * appended from Setting.homeListModels.
     */
    private List items;
    /**
     * The outer vertical list that holds the rows. It is used to find a row's view by position so
     * focus can be put back after an insertion.
     */
    private RecyclerView recyclerView;
    public interface HomeListCallback{}

    public HomeListAdapter(Context context, List items, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
    }
    public void bindRow(HomeListViewHolder holder, int position) {
        HomeListModel row = (HomeListModel) items.get(position);
        holder.titleView.setText(row.getTitle());

        // Reads the final poster of the row. An empty poster list makes this get throw
        // IndexOutOfBoundsException.
        PostersModel last = row.getPostersModels().get(row.getPostersModels().size()-1);
        // The marker stays in the model list, so rebinding the same row finds isLast true and does
        // not add a second "more" entry.
        if(last.isLast() == false) {
            PostersModel more = new PostersModel(true);
            row.getPostersModels().add(more);
        }
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.rowRecyclerView.setLayoutManager(llm);
        // Only the row bound at the current last index registers the listener that loads the next
        // row. Earlier rows get a plain adapter.
        if(position == items.size()-1) {
            PosterAdapter adapter = new PosterAdapter(context,row.getPostersModels(),holder.rowRecyclerView,1,row.getId(),row.getTitle(),true,position);
            adapter.setReplaceOnClick(true);
            holder.rowRecyclerView.setAdapter(adapter);
            // PosterAdapter calls this each time one of its cards gains focus, passing its own
            // rowPosition as rowIndex.
            adapter.setItemFocusListener(new ItemClickListener() {
                @Override
                public void onItemClick(int rowIndex, View view)
                {
                    try {
                        // Append the next home row once focus reaches the end of the loaded rows
                        if (items.size() == rowIndex + 1) {
                            // rowIndex is sent by PosterAdapter. With 3 rows loaded, focus
                            // in row 2 appends Setting.homeListModels[3]. When no further row
                            // exists, get throws before add, so items stays unchanged.
                            items.add(Setting.homeListModels.get(rowIndex + 1));

                            // notifyItemInserted adds the new row. The range change then marks
                            // rows from position+1 onward for rebinding.
                            notifyItemInserted(rowIndex+1);
                            notifyItemRangeChanged(position+1, items.size());
                            // Posted so it runs after the layout caused by the insertion. It puts
                            // focus on the first card_focus view found inside the row at position.
                            recyclerView.post(new Runnable() {
                                public void run()
                                {
                                    try {
                                        // findViewByPosition returns null when that row is not
                                        // laid out, and the resulting exception is caught below.
                                        MaterialCardView focusCard = recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.card_focus);
                                        focusCard.requestFocus();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }
        else {
            PosterAdapter adapter = new PosterAdapter(context,row.getPostersModels(),holder.rowRecyclerView,1,row.getId(),row.getTitle(),true,position);
            adapter.setReplaceOnClick(true);
            holder.rowRecyclerView.setAdapter(adapter);
        }

        // Rebinds every poster card in the row's newly set adapter.
        holder.rowRecyclerView.getAdapter().notifyDataSetChanged();
        // A zero delay still queues the scroll behind the pending layout. It then scrolls the
        // HorizontalScrollView to the right edge of the inner list.
        holder.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.scrollView.smoothScrollTo(holder.rowRecyclerView.getRight(), 0);
            }
        }, 0);

        // The scroll view itself takes no focus, so D-pad focus goes straight to the poster cards
        // inside it.
        holder.scrollView.setFocusable(false);
        holder.scrollView.setFocusableInTouchMode(false);
    }

    @Override
    public HomeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates home_poster_row, which holds the title, the scroll view and the inner
        // RecyclerView.
        View view = inflater.inflate(R.layout.home_poster_row, parent, false);

        HomeListViewHolder holder = new HomeListViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HomeListViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public class HomeListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerView rowRecyclerView;
        private TextView titleView;
        private HorizontalScrollView scrollView;

        HomeListViewHolder(View itemView) {
            super(itemView);
            scrollView = itemView.findViewById(R.id.scroll_view);
            rowRecyclerView = itemView.findViewById(R.id.recycler_view);
            titleView = itemView.findViewById(R.id.txt_row_title);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Rows have no click action of their own
        }
    }

}
