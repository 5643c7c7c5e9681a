/*
 * Wraps one games table. init must open the connection before any query or write, and stop closes
 * it, as AutomaticValidations and NotificationReceiver do around each use. insertOrUpdateGame
 * writes only catalogue columns, while updateGameStatus and updateGamePrices write only the status
 * and price columns, so a catalogue refresh and a price refresh never overwrite each other's data.
 * getGamesList reads every row back into Game objects and derives their display fields through
 * Utils and the chosen date format.
 */
package br.com.prirorex.nsgames;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite copy of the catalogue, holding each game with the user's status (0 none, 1 have it,
 * 2 want it) and its prices in dollars.
 */
class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nsgames.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and so loses every user status
     * and price.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_GAMES = "games";

    /**
     * Used by getGamesList for the date format preference and for formatting prices.
     */
    private Context context;
    /**
     * Null until init. Every query and write method dereferences it, so calling one before init
     * throws a NullPointerException.
     */
    private SQLiteDatabase db;

    Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // physical is stored as 1 or 0. The status and price columns start at their defaults,
        // except price_best_eshop, which starts as NULL.
        db.execSQL("CREATE TABLE " + TABLE_GAMES + " (id INTEGER PRIMARY KEY, title TEXT, url TEXT, "
                + "image TEXT, size TEXT, release TEXT, physical INTEGER, players TEXT, slug TEXT, "
                + "user_status INTEGER DEFAULT 0, price REAL DEFAULT 0, price_best REAL DEFAULT 0, "
                + "price_discount INTEGER DEFAULT 0, price_best_eshop TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAMES);
        onCreate(db);
    }

    /**
     * Opens the database; with forceUpgrade it is opened for writing, which creates or upgrades it.
     */
    void init(boolean forceUpgrade) {
        db = forceUpgrade ? getWritableDatabase() : getReadableDatabase();
    }

    void stop() {
        close();
    }

    List<Game> getGamesList() {
        List<Game> list = new ArrayList<>();
        String mascaraData = Preferencias.getDateFormat(context);

        // Reads all columns of all rows, ordered by title.
        Cursor c = db.query(TABLE_GAMES, null, null, null, null, null, "title");
        try {
            while (c.moveToNext()) {
                String release = c.getString(c.getColumnIndexOrThrow("release"));
                Game game = new Game(c.getInt(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("url")),
                        c.getString(c.getColumnIndexOrThrow("image")),
                        c.getString(c.getColumnIndexOrThrow("size")), release,
                        c.getInt(c.getColumnIndexOrThrow("physical")) == 1,
                        c.getString(c.getColumnIndexOrThrow("players")),
                        c.getString(c.getColumnIndexOrThrow("slug")));
                // Days to release and the visible date are worked out from the stored release text
                // on each read, so they follow the current date and date format.
                game.setDaysToUsRelease(Utils.getDaysToRelease(release));
                game.setVisibleRelease(Utils.getVisibleRelease(release, mascaraData));
                game.setUserStatus(c.getInt(c.getColumnIndexOrThrow("user_status")));
                String eshop = c.getString(c.getColumnIndexOrThrow("price_best_eshop"));
                float price = c.getFloat(c.getColumnIndexOrThrow("price"));
                // A NULL store name, as in a row never priced, becomes an empty string.
                game.setPrices(price, Utils.getPriceString(context, price),
                        Utils.getPriceString(context, c.getFloat(c.getColumnIndexOrThrow("price_best"))),
                        eshop != null ? eshop : "", c.getInt(c.getColumnIndexOrThrow("price_discount")));
                list.add(game);
            }
        } finally {
            c.close();
        }

        return list;
    }

    /**
     * Stores the game's catalogue fields; a game already stored keeps its user status and prices.
     */
    void insertOrUpdateGame(Game game) {
        ContentValues values = new ContentValues();
        values.put("title", game.getTitle());
        values.put("url", game.getUrl());
        values.put("image", game.getImage());
        values.put("size", game.getSize());
        values.put("release", game.getRelease());
        values.put("physical", game.getPhysical() ? 1 : 0);
        values.put("players", game.getPlayers());
        values.put("slug", game.getSlug());

        String[] id = {String.valueOf(game.getId())};
        // update returns the number of rows changed. A result of 0 means the id is absent (e.g. id
        // 5 not yet stored), so the row is inserted with that id and the column defaults.
        if (db.update(TABLE_GAMES, values, "id = ?", id) == 0) {
            values.put("id", game.getId());
            db.insert(TABLE_GAMES, null, values);
        }
    }

    /**
     * Returns 1 when the game exists and 0 when no row has that id.
     */
    int updateGameStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("user_status", status);
        return db.update(TABLE_GAMES, values, "id = ?", new String[]{String.valueOf(id)});
    }

    void updateGamePrices(int id, float price, float priceBest, int discount, String bestEshop) {
        ContentValues values = new ContentValues();
        values.put("price", price);
        values.put("price_best", priceBest);
        values.put("price_discount", discount);
        values.put("price_best_eshop", bestEshop);
        // An id with no stored game changes nothing; no row is created for it.
        db.update(TABLE_GAMES, values, "id = ?", new String[]{String.valueOf(id)});
    }

}
