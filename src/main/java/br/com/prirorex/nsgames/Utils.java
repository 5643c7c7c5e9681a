/*
 * Static helpers around the game catalogue. They read the JSON database from the bundled resource,
 * internal storage or a URL. They decide whether a downloaded copy is newer than the stored one
 * and save it. They turn its "list" array into Game objects with day counts and display dates.
 * Dates pass through SimpleDateFormat with the dd/MM/yyyy mask and are compared at midnight
 * granularity; sizes and prices are converted between text and numbers. It also hides the
 * keyboard, checks connectivity, tints progress bars, posts the releases notification and opens
 * the store page. Most methods print exceptions and return 0, null, "" or false instead of
 * throwing.
 */
package br.com.prirorex.nsgames;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {
    /**
     * Day/month/year mask used for release and version dates in the JSON, and the mask against
     * which the user's chosen date format is compared.
     */
    static final String MASCARA_DATA_PT = "dd/MM/yyyy";
    /**
     * Filled by the static block: indices 0 to 9 hold '0' to '9' and 10 to 35 hold 'a' to 'z';
     * RandomString draws from it.
     */
    private static final char[] symbols = new char[36];

    static {
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    /**
     * True only when an active network exists and is connected or connecting; any failure reaching
     * the connectivity service leaves ni null and yields false.
     */
    static boolean verificaConexaoInternet(Context ctx) {
        boolean resultado = false;
        NetworkInfo ni = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
                ni = cm.getActiveNetworkInfo();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ni != null && ni.isConnectedOrConnecting()) {
            resultado = true;
        }

        return resultado;
    }

    /**
     * Esconde o Teclado Virtual da View informada
     *
     * @param ctx           Contexto
     * @param v             View sob a qual o Teclado se encontra
     */

    static void escondeTeclado(Context ctx, View v) {
        // Failures obtaining the service or the view's window token are printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fixa a View no rodapé do Layout Pai
     *
     * @param v             View à ser movida para o rodapé
     */

    static void fixaViewNoRodape(View v) {
        try {
            // The cast requires the view's params to be RelativeLayout.LayoutParams; otherwise the
            // exception is printed and the view is left unchanged.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Converte uma String que representa data em um valor Long
     *
     * @param dateIn    Valor de entrada no formato String
     * @return Valor Long obtido
     */

    static long convertStringDateToLong(String dateIn, String masc) {
        // 0 is returned when the text is null, empty or does not parse with the mask, so 0 doubles
        // as the failure value.
        long result = 0;

        Date tempDate = convertStringDate(dateIn, masc);
        if (tempDate != null)
            result = tempDate.getTime();

        return result;
    }

    /**
     * Converte um valor Long que representa data para um String
     *
     * @param dateIn    Valor de entrada no formato Long
     * @return Valor String obtido
     */

    static String convertLongDateToString(long dateIn, String masc) {
        String result = null;

        // A zero timestamp is treated as absent and yields null instead of the formatted epoch.
        if (dateIn != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(masc, Locale.getDefault());
            try {
                result = sdf.format(new Date(dateIn));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Converte uma String que representa data em um objeto Date de acordo com a máscara fornecida
     *
     * @param dateIn    Valor de entrada no formato String
     * @return Valor Date obtido
     */

    private static Date convertStringDate(String dateIn, String masc) {
        Date result = null;

        // Parsing uses the default locale and SimpleDateFormat's default lenient mode, so an
        // out-of-range day such as 32 rolls into the next month instead of failing.
        if (dateIn != null && dateIn.length() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(masc, Locale.getDefault());
            try {
                result = sdf.parse(dateIn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Obtém a quantidade de dias da data atual até a data de lançamento informada
     *
     * @param usaRelease    Data de lançamento do Jogo
     * @return Quantidade de dias até a data informada
     */

    static int getDaysToRelease(String usaRelease) {
        int result = -1;

        // Strings shorter than four characters give -1. A bare four-digit year YYYY is padded to
        // 31/12/YYYY, the last day of that year.
        if (usaRelease != null && usaRelease.length() >= 4) {
            if (usaRelease.length() == 4)
                usaRelease = "31/12/" + usaRelease;

            Date tempDate = convertStringDate(usaRelease, MASCARA_DATA_PT);
            // The result follows compareLongDates: whole days until release, 0 for today, and -1
            // for past dates or unparsable text.
            if (tempDate != null)
                result = compareLongDates(tempDate.getTime(), System.currentTimeMillis());
        }

        return result;
    }

    /**
     * Retorna um objeto Calendar à partir de um valor Long
     *
     * @param date      Valor da data em Long
     * @return Calendar correspondente à data informada
     */

    private static Calendar toCalendar(long date) {
        // Truncates to midnight in the default time zone so day differences ignore the time of
        // day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Converte o tamanho obtido da lista de jogos Nintendo Switch para número
     *
     * @param size      Tamanho em string
     * @return Tamanho em número
     */

    static long ConvertSizeInBytes(String size) {
        // Spaces are removed, then the first unit found in the order KB, MB, GB, TB is stripped
        // and the number scaled by powers of 1024. For example, "1.5 GB" becomes "1.5GB", then 1.5
        // × 1024³ = 1610612736. Text with no recognised unit, or an unparsable number, gives 0.
        long fileSize = 0;

        if (size != null && size.length() > 0) {
            try {
                size = size.replace(" ", "");
                if (size.contains("KB")) {
                    float fileSizeFloat = Float.valueOf(size.replace("KB", ""));
                    fileSize = (long) (fileSizeFloat * 1024.0);
                } else if (size.contains("MB")) {
                    float fileSizeFloat = Float.valueOf(size.replace("MB", ""));
                    fileSize = (long) (fileSizeFloat * 1024.0 * 1024.0);
                } else if (size.contains("GB")) {
                    float fileSizeFloat = Float.valueOf(size.replace("GB", ""));
                    fileSize = (long) (fileSizeFloat * 1024.0 * 1024.0 * 1024.0);
                } else if (size.contains("TB")) {
                    float fileSizeFloat = Float.valueOf(size.replace("TB", ""));
                    fileSize = (long) (fileSizeFloat * 1024.0 * 1024.0 * 1024.0 * 1024.0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return fileSize;
    }

    /**
     * Converte o tamanho do arquivo para um formato legível
     *
     * @param size      Tamanho em número
     * @return Tamanho formatado em String
     */
    static String ConvertSizeInString(long size) {
        String result = "";

        // Zero or negative sizes skip formatting and are shown as "0 GB".
        if (size > 0) {
            try {
                String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
                // digitGroups is the base-1024 exponent. For 1536, log10(1536)/log10(1024) ≈ 1.06
                // truncates to 1, so the output is 1536/1024 = 1.5, formatted as "1.5 kB". Sizes
                // of 1024⁵ or more have no matching unit, end in the catch and return "".
                int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
                result = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            result = "0 GB";

        return result;
    }

    /**
     * Overwrites the private internal file with data; returns true only if writing and closing
     * both succeeded.
     */
    private static boolean saveJsonFile(Context ctx, String fileName, String data) {
        boolean result = false;
        OutputStreamWriter outputStreamWriter = null;

        try {
            outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            result = true;

        } catch (IOException ex) {
            ex.printStackTrace();
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Lê o arquivo banco de dados json padrão do APP
     *
     * @param ctx       Contexto necessário para recuperar o arquivo base
     * @return String com a estrutura de jogos
     */

    static String readJsonBaseFile(Context ctx) {
        // Reads the bundled raw resource base completely into a string.
        InputStream inputStream = ctx.getResources().openRawResource(R.raw.base);
        return readJsonFile(inputStream);
    }

    /**
     * Lê o arquivo banco de dados json interno do APP
     *
     * @param ctx           Contexto necessário para recuperar o arquivo
     * @param fileName      Nome do arquivo à ser recuperado
     * @return String com a estrutura de jogos
     */

    static String readJsonInternalFile(Context ctx, String fileName) {
        InputStream inputStream = null;
        String result = "";

        try {
            // A missing or unreadable file is caught here and leaves the result as "" instead of
            // null.
            inputStream = ctx.openFileInput(fileName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (inputStream != null)
            result = readJsonFile(inputStream);

        return result;
    }

    /**
     * Lê o arquivo banco de dados json disponibilizado na URL
     *
     * @param urlString     URL do arquivo no servidor
     * @return String com a estrutura de jogos
     */

    static String readJsonUrl(String urlString) {
        InputStream inputStream = null;
        String result = "";

        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // Connection setup is limited to 1000 ms; any failure to open the stream leaves the
            // result as "".
            conn.setConnectTimeout(1000);
            inputStream = conn.getInputStream();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (inputStream != null)
            result = readJsonFile(inputStream);

        return result;
    }

    /**
     * Lê o conteúdo da String InputStream
     *
     * @param inputStream     String do arquivo recuperado
     * @return String com a estrutura de jogos
     */

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static String readJsonFile(InputStream inputStream) {
        String result = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies the stream one byte at a time until read returns -1. Any IOException makes
            // the method return null, so its callers can pass on null as well as "".
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            // Bytes are decoded with the platform default charset.
            result = byteArrayOutputStream.toString();

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads the top-level "updated_on" field as dd/MM/yyyy; returns null for empty input, invalid
     * JSON, a missing field or an unparsable date.
     */
    private static Date getVersionDate(String strJson) {
        Date result = null;

        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(strJson);

                String updated_on = jsonObj.getString("updated_on");
                result = convertStringDate(updated_on, MASCARA_DATA_PT);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Reads the top-level integer "revision", defaulting to 0 on any failure, so a file without it
     * counts as revision 0.
     */
    private static int getFileRevision(String strJson) {
        int result = 0;

        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(strJson);

                result = jsonObj.getInt("revision");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Compara duas datas no formato Long
     *
     * @param d1            Data 1
     * @param d2            Data 2
     * @return Valor Int com a diferença em dias. Se o d1 for maior que o d2, retornará um valor positivo
     */

    static int compareLongDates(long d1, long d2) {
        int result;

        Calendar cal1 = toCalendar(d1);
        Calendar cal2 = toCalendar(d2);
        long milis1 = cal1.getTimeInMillis();
        long milis2 = cal2.getTimeInMillis();
        // Both values are first cut to midnight. A positive difference is divided by 86,400,000
        // ms and rounded, so a date two days ahead at any hour gives 2 even across a daylight
        // saving change. Every negative difference collapses to -1, so past dates are not told
        // apart by distance.
        long diff = milis1 - milis2;
        if (diff > 0)
            result = (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
        else if (diff == 0)
            result = 0;
        else
            result = -1;

        return result;
    }

    /**
     * Salva o arquivo do json do servidor na pasta interna, validando a existência de atualização
     *
     * @param ctx           Contexto necessário para recuperar arquivo interno
     * @param strJson       Arquivo do banco de dados Json em formato String
     * @return Objeto Boolean indicando se foi atualizado ou não
     */

    @SuppressWarnings("ResultOfMethodCallIgnored")
    static boolean validateJsonFile(Context ctx, String strJson) {
        // With an existing database.json, strJson replaces it only when its updated_on day is
        // later, or is the same day with a higher revision; both dates must parse. Without the
        // file, any non-empty strJson is saved. A successful save records the time through
        // Preferencias.setLastUpdate.
        boolean result = false;
        boolean updateInternalFile = false;
        Date internalVersion, newVersion;

        File internalFile = ctx.getFileStreamPath("database.json");
        if (internalFile != null && internalFile.exists()) {
            String strInternalJson = readJsonInternalFile(ctx, "database.json");

            internalVersion = getVersionDate(strInternalJson);
            newVersion = getVersionDate(strJson);
            if (newVersion != null && strJson.length() > 0 && internalVersion != null) {
                boolean onlineFileIsNew = false;
                if (compareLongDates(newVersion.getTime(), internalVersion.getTime()) > 0) {
                    onlineFileIsNew = true;

                } else if (compareLongDates(newVersion.getTime(), internalVersion.getTime()) == 0) {
                    int internalRevision = getFileRevision(strInternalJson);
                    int onlineRevision = getFileRevision(strJson);
                    if (internalRevision < onlineRevision)
                        onlineFileIsNew = true;
                }

                if (onlineFileIsNew) {
                    // The stored file is deleted first, and saving goes ahead only if the delete
                    // succeeded.
                    updateInternalFile = internalFile.delete();
                }
            }
        } else if (strJson != null && strJson.length() > 0) {
            updateInternalFile = true;
        }

        if (updateInternalFile) {
            result = saveJsonFile(ctx, "database.json", strJson);
            if (result)
                Preferencias.setLastUpdate();
        }

        return result;
    }

    /**
     * Normalises release text for parsing: "TBD" becomes 31/12/2029 and a bare year YYYY becomes
     * 31/12/YYYY. Null, empty and other values come back unchanged.
     */
    static String getValidDate(String usaRelease) {
        if (usaRelease != null && usaRelease.length() > 0) {
            if (usaRelease.equals("TBD"))
                usaRelease = "31/12/2029";
            else if (usaRelease.length() == 4)
                usaRelease = "31/12/" + usaRelease;
        }

        return usaRelease;
    }

    /**
     * A converted display date is given only for full 10-character dates when the user's mask
     * differs from dd/MM/yyyy; in every other case the visible release is null.
     */
    static String getVisibleRelease(String release, String mascaraData) {
        if (release.length() == 10 && !mascaraData.equals(MASCARA_DATA_PT)) {
            long longDate = convertStringDateToLong(release, MASCARA_DATA_PT);
            return convertLongDateToString(longDate, mascaraData);
        }
        return null;
    }

    /**
     * Recupera a cor à partir do Resources
     */

    static int getColor(Context ctx, int resColor) {
        int corApi = 0;

        // From API 23 ContextCompat is used; older versions call Resources.getColor without a
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            corApi = ContextCompat.getColor(ctx, resColor);
        else
            corApi = ctx.getResources().getColor(resColor);

        return corApi;
    }

    /**
     * Atualiza a cor do indicador da ProgressBar informada.
     *
     * @param pb                ProgressBar à ter a cor alterada
     * @param cor               Cor à ser aplicada
     */

    static void updateProgressBarColor(ProgressBar pb, int cor) {
        if (pb != null)
            try {
                // SRC_IN tints only the indeterminate drawable; a determinate progress drawable
                // keeps its colours.
                pb.getIndeterminateDrawable().setColorFilter(cor, PorterDuff.Mode.SRC_IN);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Every field read in the loop is required. A missing or mistyped one throws JSONException,
     * which ends the loop and returns the games parsed before it. "physical" is true only when it
     * equals 1.
     */
    static List<Game> getGameListFromJson(Context ctx, String gameListJson) {
        List<Game> list = new ArrayList<>();

        if (gameListJson != null && gameListJson.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(gameListJson);

                JSONArray jArray = jsonObj.getJSONArray("list");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);

                    int id = jObject.getInt("id");
                    String title = jObject.getString("title");
                    String url = jObject.getString("url");
                    String usaRelease = jObject.getString("release");
                    String image = jObject.getString("image");
                    String size = jObject.getString("size");
                    boolean physical = jObject.getInt("physical") == 1;
                    String players = jObject.getString("players");
                    String slug = jObject.getString("slug");

                    // Empty release text is stored as "" with -1 days to release.
                    int daysToUsRelease = -1;
                    if (usaRelease != null && usaRelease.length() > 0)
                        daysToUsRelease = getDaysToRelease(usaRelease);
                    else
                        usaRelease = "";

                    Game game = new Game(id, title, url, image, size, usaRelease, physical, players, slug);
                    game.setDaysToUsRelease(daysToUsRelease);

                    String mascaraData = Preferencias.getDateFormat(ctx);
                    game.setVisibleRelease(getVisibleRelease(usaRelease, mascaraData));

                    list.add(game);
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }

        return list;
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(html);
    }

    /**
     * Envia ao usuário uma notificação com a lista de lançamentos
     *
     * @param ctx               Contexto da tela atual
     * @param newTitlesList     Lista de jogos disponíveis para notificar
     */

    static void sendNotification(Context ctx, List<String> newTitlesList) {
        Debug.showToast(ctx, "Enviando notificação...");

        try {
            // The truncated time gives a request code that differs between calls, so each
            // notification gets its own PendingIntent. The notify id is fixed at 1, so a new
            // notification replaces the previous one.
            int notifID = (int) System.currentTimeMillis();

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("FILTER", "lancamentos");
            intent.putExtra("SORT", "data");
            intent.putExtra("SORT_DIRECTION", "asc");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notifID, intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            int count = 0, countMax = 3;
            // With up to four titles all are listed. With five or more, only three are listed and
            // a summary line gives the rest; for 7 titles that is 3 lines plus a line for 4 more.
            if (newTitlesList.size() <= 4)
                countMax = newTitlesList.size();

            // Inbox Style
            String inboxTitle = (newTitlesList.size() == 1 ? ctx.getString(R.string.notif_title_line) :
                    ctx.getString(R.string.notif_title_line_multiple));
            inboxStyle.addLine(inboxTitle);
            for (final String str : newTitlesList) {
                count++;
                if (count <= countMax)
                    inboxStyle.addLine(fromHtml("<b>- " + str + "</b>"));
            }
            if (newTitlesList.size() > 4) {
                int lastCount = newTitlesList.size() - countMax;
                final String lastLine = ctx.getString(R.string.notif_title_last_line, lastCount);
                inboxStyle.addLine(lastLine);
            }

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, "")
                    .setSmallIcon(R.drawable.ic_notif_lollipop)
                    .setColor(getColor(ctx, R.color.fundo_cabecalho))
                    .setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(newTitlesList.size() == 1 ? ctx.getString(R.string.notif_title) :
                            ctx.getString(R.string.notif_title_multiple))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setStyle(inboxStyle);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(1, notificationBuilder.build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static String getPriceString(Context ctx, float priceUsd) {
        String priceString = "";
        if (priceUsd > 0) {
            // Non-positive prices give "". With the "R$" format and a positive stored rate, the
            // price is multiplied by the rate, so 10.0 at 5.0 gives "R$50.00" with the default
            // locale's decimal separator. Otherwise the price falls back to "U$" and the dollar
            // amount.
            if (Preferencias.getPriceFormat(ctx).equals("R$")) {
                float valueReal;
                float dolarValue = Preferencias.getDolarValue(ctx);
                if (dolarValue > 0) {
                    valueReal = priceUsd * dolarValue;
                    priceString = "R$" + String.format(Locale.getDefault(), "%.2f", valueReal);
                }
            }
            if (priceString.isEmpty())
                priceString = "U$" + String.format(Locale.getDefault(), "%.2f", priceUsd);
        }

        return priceString;
    }

    /**
     * Abre a página do APP na loja
     *
     * @param ctx       Contexto da tela atual
     */

    static void openPlayStore(Context ctx) {
        final String appPackageName = ctx.getPackageName();

        try {
            // The market: scheme is tried first; if no activity handles it, the https store page
            // is opened instead.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException ex) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Gera uma String aleatória de acordo com o tamanho fornecido
     *
     * @param size      Número de caracteres que deve ser gerado
     * @return String gerada
     */

    private static String getRandomString(int size) {
        // Returns size characters drawn from the digits and lowercase letters in symbols; a size
        // below 1 throws IllegalArgumentException.
        RandomString randomString = new RandomString(size);
        return randomString.nextString();
    }

    static String getRemoveAdsProductId() {
        return "remove_ads";
    }

    /**
     * Classe usada para gerar Strings aleatórias
     */

    private static class RandomString {
        private final Random random = new Random();
        /**
         * One buffer is reused by every nextString call on an instance, so concurrent calls on the
         * same instance would share it.
         */
        private final char[] buf;

        RandomString(int length) {
            if (length < 1) throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }

        String nextString() {
            for (int idx = 0; idx < buf.length; ++idx) {
                buf[idx] = symbols[random.nextInt(symbols.length)];
            }
            return new String(buf);
        }
    }
}
