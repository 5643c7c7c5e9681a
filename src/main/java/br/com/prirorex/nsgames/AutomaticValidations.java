/*
 * Runs as an AsyncTask in three steps. onPreExecute shows the updating bar on the UI thread.
 * doInBackground does both downloads and the database writes on a worker thread. onPostExecute
 * hides the bar and reloads the list when either the catalogue or the prices changed. The
 * catalogue result travels as the task's return value, while the pricesUpdated field carries the
 * price result from the worker to onPostExecute.
 */
package br.com.prirorex.nsgames;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the catalogue and the prices from the update server: a newer catalogue is saved and
 * written to the database (the user's marks kept), the dollar rate and each game's prices too,
 * then the list is reloaded.
 */
class AutomaticValidations extends AsyncTask<Void, Void, Boolean> {

    private MainActivity activity;
    /**
     * Set only after every price entry has been written without an exception.
     */
    private boolean pricesUpdated = false;

    AutomaticValidations(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showUpdatingProgressBar(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String json = Utils.readJsonUrl(activity.getString(R.string.url_database));
        boolean updated = Utils.validateJsonFile(activity, json);

        Database db = new Database(activity);
        db.init(true);
        if (updated) {
            for (Game game : Utils.getGameListFromJson(activity, json))
                db.insertOrUpdateGame(game);
        }

        String prices = Utils.readJsonUrl(activity.getString(R.string.url_prices));
        // A null or empty response leaves the stored prices as they are.
        if (prices != null && prices.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(prices);
                Preferencias.setDolarValue((float) jsonObj.getDouble("dolar"));
                JSONArray jArray = jsonObj.getJSONArray("list");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject p = jArray.getJSONObject(i);
                    // Missing optional fields default to a best price of 0, a discount of 0 and an
                    // empty store name.
                    db.updateGamePrices(p.getInt("id"), (float) p.getDouble("price"),
                            (float) p.optDouble("price_best", 0), p.optInt("discount", 0),
                            p.optString("best_eshop", ""));
                }
                pricesUpdated = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        db.stop();

        return updated;
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        activity.showUpdatingProgressBar(false);
        activity.updateTextViewDebug(null);
        if (updated || pricesUpdated)
            activity.reiniciaDados(updated);
    }

}
