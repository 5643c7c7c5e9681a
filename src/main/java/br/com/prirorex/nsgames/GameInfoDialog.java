/*
 * Builds a title-less dialog with one game's details: title, a player-count text, the eShop price
 * or a not-available message, an optional best-price row, and a button that hands the game's URL
 * to MainActivity. All view setup happens in the constructor, and nothing appears until Show is
 * called. Show then widens the displayed window.
 */
package br.com.prirorex.nsgames;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class GameInfoDialog {

    /**
     * Created and filled in the constructor and displayed later by Show.
     */
    private Dialog dialog;

    GameInfoDialog(final MainActivity activity, final Game game) {
        dialog = new Dialog(activity);
        // A window feature has to be requested before setContentView, so this order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_info);
        dialog.setCancelable(true);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(game.getTitle());

        TextView tv_players = dialog.findViewById(R.id.tv_players);
        // A null or empty description hides the players line rather than showing a blank.
        String playersDescription = getPlayersDescription(activity, game.getPlayers());
        if (playersDescription != null && playersDescription.length() > 0) {
            tv_players.setText(playersDescription);
            tv_players.setVisibility(View.VISIBLE);
        } else {
            tv_players.setVisibility(View.GONE);
        }

        TextView tv_price = dialog.findViewById(R.id.tv_price);
        if (game.getPrice() != null && game.getPrice().length() > 0) {
            tv_price.setText(game.getPrice());
        } else {
            // A missing price still leaves the line visible, showing the resource text instead.
            tv_price.setText(R.string.str_eshopPriceNotAvailable);
        }

        LinearLayout ll_priceBestEshop = dialog.findViewById(R.id.ll_priceBestEshop);
        // The best-price row appears only with a non-empty best price and shows that price next to
        // the getPriceBestEshop text.
        if (game.getPriceBest() != null && game.getPriceBest().length() > 0) {
            TextView tv_priceBestEshop = dialog.findViewById(R.id.tv_priceBestEshop);
            TextView tv_priceBest = dialog.findViewById(R.id.tv_priceBest);

            tv_priceBestEshop.setText(game.getPriceBestEshop());
            tv_priceBest.setText(game.getPriceBest());
            ll_priceBestEshop.setVisibility(View.VISIBLE);
        } else {
            ll_priceBestEshop.setVisibility(View.GONE);
        }

        Button bt_website = dialog.findViewById(R.id.bt_website);
        bt_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored URL is passed exactly as it is, even when empty; how it is opened is
                // up to MainActivity.openURL.
                activity.openURL(game.getUrl());
            }
        });
    }

    void Show() {
        dialog.show();

        // The window size is set after show. Its width fills the parent, and its height wraps the
        // content.
        Window window = dialog.getWindow();
        if (window != null){
            window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps a player code to a string resource; "2a" has its own text, separate from "2". Null,
     * empty or any unlisted code such as "3" returns null, which hides the line.
     */
    private String getPlayersDescription(Context context, String players) {
        String playersDescription = null;

        if (players != null && players.length() > 0) {
            switch (players) {
                case "1":
                    playersDescription = context.getString(R.string.str_players_1);
                    break;
                case "2":
                    playersDescription = context.getString(R.string.str_players_2);
                    break;
                case "2a":
                    playersDescription = context.getString(R.string.str_players_2a);
                    break;
                case "4":
                    playersDescription = context.getString(R.string.str_players_4);
                    break;
                case "6":
                    playersDescription = context.getString(R.string.str_players_6);
                    break;
                case "8":
                    playersDescription = context.getString(R.string.str_players_8);
                    break;
                case "10":
                    playersDescription = context.getString(R.string.str_players_10);
                    break;
                case "12":
                    playersDescription = context.getString(R.string.str_players_12);
                    break;
            }
        }

        return playersDescription;
    }

}
