/*
 * Loads the game list off the UI thread, filters and sorts it for the main list, and builds
 * per-year statistics. The static FULL_LIST, INFO_LIST and YEAR_LIST outlive each task and are
 * read by InformationDialog and InformationFragment. FULL_LIST is read from SQLite, or parsed from
 * bundled JSON and inserted into the database when preparation is pending or the table is empty;
 * INFO_LIST and YEAR_LIST are built on the run that creates INFO_LIST. doInBackground fills
 * resultList, and onPostExecute sorts YEAR_LIST, records preparation and hands resultList to
 * MainActivity.terminaCarregarDados.
 */
package br.com.prirorex.nsgames;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class LoadDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * Null until the first run loads it; later runs reuse it without opening the database.
     */
    static List<Game> FULL_LIST;
    static HashMap<String, Information> INFO_LIST;
    /**
     * Filled in first-seen order and sorted in onPostExecute by plain string order, so
     * ["2019","2017","TBD"] becomes ["2017","2019","TBD"].
     */
    static List<String> YEAR_LIST;

    private MainActivity activity;
    private List<Game> resultList;
    private String filter, sort, sortDirection;
    /**
     * loadInfoList is true only on the run that creates INFO_LIST. prepareFailed records a failed
     * insert.
     */
    private boolean onlyPhysical, loadInfoList, shouldPrepareDatabase, prepareFailed;

    LoadDataTask(MainActivity activity, String filter, String sort,
                 String sortDirection, boolean onlyPhysical) {
        this.activity = activity;
        this.filter = filter;
        this.sort = sort;
        this.sortDirection = sortDirection;
        this.onlyPhysical = onlyPhysical;
        this.loadInfoList = false;
        // True when the saved preference says preparation is not done; doInBackground also
        // switches it on when the database returns no games.
        this.shouldPrepareDatabase = !Preferencias.getPrepareDatabase(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Debug.showToast(activity, "Iniciando a carregar dados...");
        // The preparing indicator shows only when preparation is expected, and onPostExecute hides
        // it again.
        activity.updateTextViewPreparingDatabase(shouldPrepareDatabase ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Debug.showToast(activity, "Carregamento concluído!");

        Collections.sort(YEAR_LIST, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });

        // The preparation flag is saved only here, after doInBackground finishes and only when
        // every insert succeeded, so a run that stops midway or fails an insert prepares again
        // next time.
        if (shouldPrepareDatabase) {
            if (!prepareFailed)
                Preferencias.setPrepareDatabase();
            activity.updateTextViewPreparingDatabase(View.GONE);
        }

        // Runs on the UI thread with the filtered, sorted list, which may be empty.
        activity.terminaCarregarDados(resultList);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if (FULL_LIST == null) {
            Database database = new Database(activity);
            database.init(true); // Instante inicial, sempre forçar upgrade do banco

            if (!shouldPrepareDatabase) {
                // Se já finalizou preparar o banco, carregar do SQLite
                FULL_LIST = database.getGamesList();
                // An empty or null read falls back to the JSON preparation even though the
                // preference says it was done.
                if (FULL_LIST == null || FULL_LIST.size() == 0) {
                    shouldPrepareDatabase = true;
                }
            }

            if (shouldPrepareDatabase) {
                // Preparar o banco de dados com as informações estáticas em JSON
                Utils.validateJsonFile(activity, Utils.readJsonBaseFile(activity));

                String jsonStr = Utils.readJsonInternalFile(activity, "database.json");
                FULL_LIST = Utils.getGameListFromJson(activity, jsonStr);

                if (FULL_LIST != null && FULL_LIST.size() > 0) {
                    // One failed insert stops the remaining inserts and leaves the preparation
                    // unrecorded, but FULL_LIST stays as read from JSON.
                    try {
                        for (final Game game : FULL_LIST) {
                            database.insertOrUpdateGame(game); // Inserir todos game no banco
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        prepareFailed = true;
                    }
                }
            }

            // The database is stopped inside this branch because it is opened only here.
            database.stop();
        }

        // Configurar retorno
        resultList = new ArrayList<>();
        // INFO_LIST is null only until its first build, so later runs neither recount nor
        // duplicate year statistics.
        if (INFO_LIST == null) {
            loadInfoList = true;
            INFO_LIST = new HashMap<>();
            YEAR_LIST = new ArrayList<>();
        }

        if (FULL_LIST != null && FULL_LIST.size() > 0) {
            for (final Game game : FULL_LIST) {
                // Verificar de acordo com o filtro
                if (filter.equals("todos") ||
                        (filter.equals("lancamentos") &&
                                (game.getDaysToUsRelease() >= 0 || game.getRelease().length() <= 4)) ||
                        (filter.equals("meus_jogos") && game.getUserStatus() == 1) ||
                        (filter.equals("meus_desejos") && game.getUserStatus() == 2)) {

                    // Verificar filtro de mídia física
                    if (!onlyPhysical || game.getPhysical()) {
                        resultList.add(game);
                    }
                }

                // Statistics cover every game in FULL_LIST, whatever the filter.
                if (loadInfoList) {
                    Information info = getInfoFromGame(game);
                    if (info != null) {
                        // When the year already exists this stores the same object again, so all
                        // counts for one label accumulate in a single Information.
                        INFO_LIST.put(game.getReleaseYear(), info);

                        if (!YEAR_LIST.contains(game.getReleaseYear())) {
                            YEAR_LIST.add(game.getReleaseYear());
                        }
                    }
                }
            }

            if (resultList.size() > 0) {
                Collections.sort(resultList, new Comparator<Game>() {
                    @Override
                    public int compare(Game obj1, Game obj2) {
                        int returnValue;

                        // Any direction other than "asc" swaps the operands for descending order;
                        // with "preco" descending, 59.99 comes before 19.99.
                        if (sortDirection.equals("asc")) {
                            switch (sort) {
                                case "data":
                                    returnValue = Long.compare(obj1.getReleaseDateLong(),
                                            obj2.getReleaseDateLong());
                                    break;
                                case "tamanho":
                                    returnValue = Long.compare(obj1.getSizeInBytes(), obj2.getSizeInBytes());
                                    break;
                                case "preco":
                                    returnValue = Float.compare(obj1.getPriceUsd(), obj2.getPriceUsd());
                                    break;
                                // The title key and unknown keys sort by title.
                                default:
                                    returnValue = obj1.getTitle().compareToIgnoreCase(obj2.getTitle());
                                    break;
                            }
                        } else {
                            switch (sort) {
                                case "data":
                                    returnValue = Long.compare(obj2.getReleaseDateLong(),
                                            obj1.getReleaseDateLong());
                                    break;
                                case "tamanho":
                                    returnValue = Long.compare(obj2.getSizeInBytes(), obj1.getSizeInBytes());
                                    break;
                                case "preco":
                                    returnValue = Float.compare(obj2.getPriceUsd(), obj1.getPriceUsd());
                                    break;
                                default:
                                    returnValue = obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                                    break;
                            }
                        }

                        return returnValue;
                    }
                });
            }
        }

        return null;
    }

    /**
     * Returns the year's existing Information or a new one. It counts the game only when its
     * release text contains its own year label. "TBD" counts as upcoming; otherwise days ≤ 0
     * counts as released, adding the size and, if physical, the physical count, and positive days
     * count as upcoming. A game whose release text lacks its label still leaves a zeroed entry for
     * that year.
     */
    private Information getInfoFromGame(Game game) {
        String year = game.getReleaseYear();
        Information info;

        if (INFO_LIST.containsKey(year)) {
            info = INFO_LIST.get(year);
        } else {
            info = new Information();
        }

        if (game.getRelease() != null && game.getRelease().contains(year)) {
            if (year.equals("TBD")) {
                info.incrementTotalNextGames();
            } else {
                if (game.getDaysToUsRelease() <= 0) {
                    info.incrementTotalReleasedGames();
                    info.incrementTotalSizeReleased(game.getSizeInBytes());

                    if (game.getPhysical()) {
                        info.incrementTotalPhysicalReleasedGames();
                    }
                } else {
                    info.incrementTotalNextGames();
                }
            }
        }

        return info;
    }

}
