/*
 * Binds game records into RecyclerView rows and narrows the shown rows by a case-insensitive title
 * match. bindView reads viewerList by position, getItemCount reports its size, and search rebuilds
 * it from currentList before calling notifyDataSetChanged, so the count and the bound rows stay
 * consistent. Clicks and long clicks on a row are passed to MainActivity, which decides what they
 * do. Because holders are recycled, each bind sets every view's text, visibility and listener
 * explicitly, so a row never keeps values from an earlier game.
 */
package br.com.prirorex.nsgames;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter.FilterListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of Game that supports in-place title filtering; currentList keeps every
 * record given at construction and viewerList holds only what the list shows.
 */
class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the context for string and color lookups and Picasso, and receives the row click
     * callbacks.
     */
    private MainActivity activity;
    private List<Game> currentList;
    private List<Game> viewerList;

    GameAdapter(MainActivity activity, List<Game> res) {
        this.activity = activity;

        // Create a temporary list to store records while filtering.
        currentList = new ArrayList<>();
        // currentList and viewerList are two separate ArrayLists filled from res, so clearing
        // viewerList in search leaves currentList untouched; the Game objects themselves are
        // shared by both.
        currentList.addAll(res);

        // Create adapter list, the data that we'll use to show in the list
        viewerList = new ArrayList<>();
        viewerList.addAll(res);
    }

    @Override
    public int getItemCount() {
        // The count must come from viewerList, the same list bindView indexes, or binding would
        // read past the filtered results.
        return viewerList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout parameters be resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent,
                false);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates GameViewHolder.
        bindView((GameViewHolder) holder, position);
    }

    private void bindView(final GameViewHolder holder, final int position) {
        final Game game = viewerList.get(position);

        // Status 1 paints the marker with the header color and any other positive status with the
        // wish color, so status 2 gives fundo_game_desejo. Zero or below hides it with INVISIBLE,
        // which keeps its space so rows stay aligned.
        if (game.getUserStatus() > 0) {
            holder.v_hasGame.setBackgroundColor(Utils.getColor(activity, game.getUserStatus() == 1 ?
                    R.color.fundo_cabecalho : R.color.fundo_game_desejo));
            holder.v_hasGame.setVisibility(View.VISIBLE);
        } else {
            holder.v_hasGame.setVisibility(View.INVISIBLE);
        }

        // The listener captures the bind-time position, which can go stale after a search until
        // the list is rebound; notifyDataSetChanged in search rebinds every item.
        holder.ll_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                activity.onLongClickGameItem(game, position);
                return true;
            }
        });

        // A row is clickable only when the game has a non-empty URL.
        if (game.getUrl() != null && game.getUrl().length() > 0) {
            holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.onClickGameItem(game);
                }
            });
        } else {
            // Clearing the listener stops a recycled row from still opening the previous game's
            // URL.
            holder.ll_layout.setOnClickListener(null);
        }

        try {
            if (game.getImage() != null && game.getImage().length() > 0) {
                Picasso.with(activity).load(game.getImage())
                        .error(R.drawable.logo)
                        .into(holder.iv_cover);
            } else {
                // Cancelling first keeps a pending load from an earlier bind of this holder from
                // replacing the logo later.
                Picasso.with(activity).cancelRequest(holder.iv_cover);
                holder.iv_cover.setImageResource(R.drawable.logo);
            }
        } catch (Exception e) {
            // Any failure while setting up the image load falls back to the logo.
            e.printStackTrace();
            holder.iv_cover.setImageResource(R.drawable.logo);
        }

        holder.tv_title.setText(game.getTitle());

        // The release countdown and the size row never show together; mostrarTamanho turns false
        // only when the countdown is shown.
        boolean mostrarTamanho = true;
        if (game.getRelease() != null && game.getRelease().length() > 0) {
            holder.tv_release.setText(game.getVisibleRelease());
            holder.tv_release.setVisibility(View.VISIBLE);
            holder.iv_release.setVisibility(View.VISIBLE);

            // Zero shows the "today" text, 1 shows the single-day text, and larger values are
            // formatted into msg_time_to_release, so 5 gives that message with 5. A negative value
            // means the game is already out, and the countdown is hidden.
            if (game.getDaysToUsRelease() >= 0) {
                // Lançamento para mostrar
                if (game.getDaysToUsRelease() == 0) {
                    holder.tv_daysToRelease.setText(activity.getString(R.string.msg_today));
                } else if (game.getDaysToUsRelease() == 1) {
                    holder.tv_daysToRelease.setText(activity.getString(R.string.msg_day_to_release));
                } else {
                    holder.tv_daysToRelease.setText(activity.getString(R.string.msg_time_to_release,
                            game.getDaysToUsRelease()));
                }
                holder.ll_daysToRelease.setVisibility(View.VISIBLE);
                mostrarTamanho = false;
            } else {
                holder.ll_daysToRelease.setVisibility(View.GONE);
            }
        } else {
            holder.tv_release.setVisibility(View.GONE);
            holder.iv_release.setVisibility(View.GONE);
            holder.ll_daysToRelease.setVisibility(View.GONE);
        }

        // Size shows only when no countdown is shown and the size text is non-empty.
        if (mostrarTamanho) {
            if (game.getSize() != null && game.getSize().length() > 0) {
                holder.tv_size.setText(game.getSize());
                holder.ll_size.setVisibility(View.VISIBLE);
            } else {
                holder.ll_size.setVisibility(View.GONE);
            }
        } else {
            holder.ll_size.setVisibility(View.GONE);
        }

        holder.tv_mediaType.setText(activity.getString(
                game.getPhysical() ? R.string.msg_physical_digital : R.string.msg_only_digital));

        // An empty price hides both price views even if a best price exists. Otherwise a best
        // price wins and is shown in the header color, combined with the discount through
        // str_price when the discount is above 0. Without a best price, the plain price is shown
        // in grey.
        if (game.getPrice() != null && game.getPrice().length() > 0) {
            if (game.getPriceBest() != null && game.getPriceBest().length() > 0) {
                if (game.getPriceDiscount() > 0) {
                    holder.tv_price.setText(activity.getString(R.string.str_price,
                            game.getPriceBest(), game.getPriceDiscount()));
                } else {
                    holder.tv_price.setText(game.getPriceBest());
                }
                holder.tv_price.setTextColor(Utils.getColor(activity, R.color.fundo_cabecalho));
            } else {
                holder.tv_price.setText(game.getPrice());
                holder.tv_price.setTextColor(Utils.getColor(activity, R.color.texto_cinza));
            }
            holder.iv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.VISIBLE);
        } else {
            holder.tv_price.setVisibility(View.GONE);
            holder.iv_price.setVisibility(View.GONE);
        }
    }

    // Do search
    void search(String query, FilterListener filterListener) {
        // viewerList is rebuilt from scratch on every call, so each query filters the full
        // currentList rather than the previous result.
        viewerList.clear();

        // An empty query restores every record.
        if (query.isEmpty()) {
            viewerList.addAll(currentList);
        } else {
            // The query and each title are lowercased with the default locale, so "ABC" matches a
            // title containing "xAbCy".
            query = query.toLowerCase();

            for (final Game game: currentList) {
                if (game.getTitle().toLowerCase().contains(query)) {
                    viewerList.add(game);
                }
            }
        }

        // Update UI
        filterListener.onFilterComplete(viewerList.size());
        // The listener gets the match count before the list is refreshed; an empty result leaves
        // the list empty and reports zero.
        notifyDataSetChanged();
    }

    /**
     * Each inflated row looks up its views once here, so repeated binds avoid findViewById.
     */
    @SuppressWarnings("unused")
    private static class GameViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_layout, ll_size, ll_daysToRelease;
        ImageView iv_cover, iv_size, iv_release, iv_price;
        TextView tv_title, tv_size, tv_release, tv_daysToRelease, tv_price, tv_mediaType;
        View v_hasGame;

        GameViewHolder(View itemView) {
            super(itemView);

            ll_layout = itemView.findViewById(R.id.ll_layout);
            ll_daysToRelease = itemView.findViewById(R.id.ll_daysToRelease);
            ll_size = itemView.findViewById(R.id.ll_size);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_size = itemView.findViewById(R.id.iv_size);
            iv_price = itemView.findViewById(R.id.iv_price);
            iv_release = itemView.findViewById(R.id.iv_release);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_release = itemView.findViewById(R.id.tv_release);
            tv_daysToRelease = itemView.findViewById(R.id.tv_daysToRelease);
            tv_mediaType = itemView.findViewById(R.id.tv_mediaType);
            v_hasGame = itemView.findViewById(R.id.v_hasGame);
        }
    }

}
