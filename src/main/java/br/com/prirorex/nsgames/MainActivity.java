package br.com.prirorex.nsgames;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter.FilterListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult for purchase results that the BillingProcessor did
     * not consume itself.
     */
    private static final int IAB_RESPONSE_CODE = 1001;

    /**
     * Covers the list while a load runs; its visibility also decides which menu items are enabled.
     */
    private ProgressBar progressBar;
    /**
     * Separate small indicator toggled by showUpdatingProgressBar; it is independent of the load
     * progress bar.
     */
    private ProgressBar pb_updating;

    private RecyclerView recyclerView;
    private GameAdapter adapter;

    private TextView tv_titulo;
    private TextView tv_versao_json;
    private TextView tv_qtde_games;
    private TextView tv_empty;
    private TextView tv_preparingDatabase;
    private TextView tv_debug;

    private EditText et_filtro;

    private ImageView iv_menu;
    private ImageView iv_fechar;

    private LinearLayoutManager layoutManager;
    /**
     * Scroll snapshot written by saveRecyclerPosition and read by restoreRecyclerPosition; it also
     * travels through onSaveInstanceState under "layout_manager".
     */
    private Parcelable layoutManagerState;

    private BillingProcessor billingProcessor;
    /**
     * Set only by onBillingInitialized. Until then the remove-ads menu option shows an error and
     * the first-time purchase prompt is skipped.
     */
    private boolean readyToPurchase;

    /**
     * True while the search field replaces the title and menu icon; atualizaTelaPesquisa must run
     * after every change so the views match.
     */
    private boolean modoPesquisa = false;
    /**
     * Static, so it outlives this activity instance within the process. eventsFirstTimeOnly
     * therefore runs at most once per process, and only after a load made while online.
     */
    private static boolean FIRST_TIME = true;
    /**
     * Set by onClickGameItem so the next onResume skips one reload; onResume clears it each time.
     */
    private boolean naoAtualizar = false;
    /**
     * Set when the preferences screen is opened so that onResume reloads the list from scratch.
     */
    private boolean reiniciarDados = false;
    private String filter;
    /**
     * One of "titulo", "data", "tamanho" or "preco"; the sort menu sets it and marcaOpcaoPopupMenu
     * marks the matching item.
     */
    private String sort;
    /**
     * Either "asc" or "desc"; mudaDirecaoOrderBy toggles it when the current sort is picked again.
     */
    private String sortDirection;
    private boolean onlyPhysical;

    /**
     * Compared with the developerPayload of a purchase result in onActivityResult; it is nulled
     * after a match, so one value accepts only one result.
     */
    private String iabRandomString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Loads preferences before the database, language and ad checks below read them.
        Preferencias.carregar(this);

        // Opens the database with init(true) and stops it at once, so whatever init performs runs
        // before the first list load starts.
        Database db = new Database(this);
        db.init(true);
        db.stop();

        // Extras from the launching intent set the initial filter and order; each missing key
        // falls back to the same default as the else branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filter = bundle.getString("FILTER", "todos");
            sort = bundle.getString("SORT", "titulo");
            sortDirection = bundle.getString("SORT_DIRECTION", "asc");
            onlyPhysical = bundle.getBoolean("ONLY_PHYSICAL", false);
        } else {
            filter = "todos";
            sort = "titulo";
            sortDirection = "asc";
            onlyPhysical = false;
        }

        /*
         * Menu Principal
         */
        iv_menu = findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregaMenuPrincipal(v);
            }
        });

        tv_preparingDatabase = findViewById(R.id.tv_preparing_database);
        // Stays hidden until updateTextViewPreparingDatabase changes it.
        tv_preparingDatabase.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);
        Utils.updateProgressBarColor(progressBar, Utils.getColor(this, R.color.fundo_cabecalho));
        progressBar.setVisibility(View.GONE);

        pb_updating = findViewById(R.id.pb_updating);
        Utils.updateProgressBarColor(pb_updating, Utils.getColor(this, android.R.color.white));
        pb_updating.setVisibility(View.INVISIBLE);

        tv_debug = findViewById(R.id.tv_debug);
        tv_debug.setVisibility(View.INVISIBLE);

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Kept hidden until terminaCarregarDados receives a non-empty list.
        recyclerView.setVisibility(View.GONE);

        tv_qtde_games = findViewById(R.id.tv_qtde_games);
        tv_versao_json = findViewById(R.id.tv_versao_json);
        tv_empty = findViewById(R.id.tv_empty);

        tv_titulo = findViewById(R.id.tv_titulo);
        et_filtro = findViewById(R.id.et_filtro);
        // Starts empty; onRestoreInstanceState may put back the previous search text afterwards.
        et_filtro.setText("");
        et_filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the current adapter, so typing never reloads from the
                // database; searchGame ignores edits made before any adapter exists.
                searchGame(s.toString());
            }
        });
        et_filtro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed, and it just hides the keyboard; returning
                // false for other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.escondeTeclado(MainActivity.this, et_filtro);
                    handled = true;
                }
                return handled;
            }
        });

        iv_fechar = findViewById(R.id.iv_fechar);
        iv_fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableSearchMode();
            }
        });

        // The screen always starts outside search mode; saved state can switch it back on in
        // onRestoreInstanceState.
        modoPesquisa = false;
        atualizaTelaPesquisa();

        // Only a warning. The processor is still created, and checkNoAdsPurchased returns false
        // while the service is unavailable, so ads stay enabled.
        if (!isBillingSupported()) {
            Toast.makeText(this, getString(R.string.msg_no_in_app_support), Toast.LENGTH_SHORT).show();
        }

        // A completed purchase and a restored history both re-run validaAdmobBanner, so the banner
        // disappears as soon as the remove-ads product is owned.
        billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                Debug.showToast(MainActivity.this, "onProductPurchased: " + productId);
                validaAdmobBanner();
            }
            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                Debug.showToast(MainActivity.this, "onBillingError: " + Integer.toString(errorCode));
            }
            @Override
            public void onBillingInitialized() {
                Debug.showToast(MainActivity.this, "onBillingInitialized");
                readyToPurchase = true;
            }
            @Override
            public void onPurchaseHistoryRestored() {
                Debug.showToast(MainActivity.this, "onPurchaseHistoryRestored");
                for (String sku : billingProcessor.listOwnedProducts())
                    Debug.showToast(MainActivity.this, "Owned Managed Product: " + sku);
                validaAdmobBanner();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.showToast(this, "Modo DEBUG ativo");
        // Applies the chosen locale before any reload, so texts set afterwards use it.
        checkLanguage();
        validaAdmobBanner();
        // Back from the preferences the list is reloaded from scratch, so it takes the new
        // formats; otherwise it reloads unless a game dialog was opened, which skips this one
        // reload only.
        if (reiniciarDados) {
            // The false argument suppresses the "data updated" toast, since this reload follows a
            // return from preferences.
            reiniciaDados(false);
            reiniciarDados = false;
        } else if (!naoAtualizar) {
            carregaDados();
        }
        // Cleared on every path, so one game dialog suppresses exactly one reload.
        naoAtualizar = false;
        restoreRecyclerPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The snapshot taken here is the one onResume restores when the screen comes back.
        saveRecyclerPosition();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is destroyed.
        if (billingProcessor != null) billingProcessor.release();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("modoPesquisa", modoPesquisa);
        outState.putString("pesquisa", et_filtro.getText().toString());
        outState.putString("filtro", filter);
        outState.putString("ordenacao", sort);
        outState.putString("ordenacao_direcao", sortDirection);
        outState.putBoolean("apenas_fisico", onlyPhysical);

        // Refreshes the snapshot first, so the saved Parcelable holds the current scroll position.
        saveRecyclerPosition();
        outState.putParcelable("layout_manager", layoutManagerState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            modoPesquisa = savedInstanceState.getBoolean("modoPesquisa");
            // Setting the text fires afterTextChanged and searchGame, which does nothing if no
            // adapter has been built yet.
            et_filtro.setText(savedInstanceState.getString("pesquisa"));
            filter = savedInstanceState.getString("filtro");
            sort = savedInstanceState.getString("ordenacao");
            sortDirection = savedInstanceState.getString("ordenacao_direcao");
            onlyPhysical = savedInstanceState.getBoolean("apenas_fisico");
            layoutManagerState = savedInstanceState.getParcelable("layout_manager");
        }
        // Reapplies the restored search mode to the views and reloads with the restored filter and
        // order.
        atualizaTelaPesquisa();
        carregaDados();
    }

    @Override
    public void onBackPressed() {

        // Back first leaves search mode. Otherwise it asks for confirmation when the preference is
        // on, and falls back to the default behaviour when it is off.
        if (modoPesquisa)
            disableSearchMode();
        else if (Preferencias.getShowDialogOnBack(this))
            showExitDialog();
        else
            super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The library gets the result first, and a result it handled stops here.
        if (billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data))
            return;

        if (requestCode == IAB_RESPONSE_CODE && resultCode == RESULT_OK) {

            // Defaults to 1 when the extra is missing, so only an explicit 0 counts as a
            // successful purchase.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 1);

            if (responseCode == 0) {

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                if (purchaseData != null && purchaseData.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(purchaseData);
                        String productId = json.getString("productId");
                        String developerPayload = json.getString("developerPayload");
                        // Acts only when the payload equals the stored random string, and clears
                        // that string, so a repeated result with the same payload is ignored.
                        if (iabRandomString != null && developerPayload != null && developerPayload.equals(iabRandomString)) {
                            iabRandomString = null;
                            if (productId != null && productId.equals(Utils.getRemoveAdsProductId())) {
                                validaAdmobBanner();
                            }
                        }
                    } catch (Exception e) {
                        // getString throws for a missing key and the JSONObject constructor throws
                        // for malformed text; both are logged and the result is dropped.
                        e.printStackTrace();
                    }
                }
            }

        } else super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds the main popup anchored to the menu icon. Items that need a finished load are
     * disabled while the progress bar shows.
     */
    private void carregaMenuPrincipal(final View view) {

        PopupMenu popup = new PopupMenu(getApplicationContext(), view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // The return value reports whether the click was handled; any id not listed
                // returns false.
                boolean contains = true;

                switch (item.getItemId()) {

                    case R.id.opt_menu_pesquisar:
                        modoPesquisa = true;
                        atualizaTelaPesquisa();
                        break;
                    case R.id.opt_menu_filtrar:
                        carregaMenuFiltros(view);
                        break;
                    case R.id.opt_menu_ordenar:
                        carregaMenuOrdenacao(view);
                        break;
                    case R.id.opt_menu_informacoes:
                        InformationDialog infoDialog = InformationDialog.newInstance();
                        infoDialog.show(getSupportFragmentManager(), "infoDialog");
                        break;
                    case R.id.opt_menu_preferencias:
                        // Set before opening preferences, so onResume rebuilds the list from
                        // scratch on return.
                        reiniciarDados = true;
                        Intent intent = new Intent(MainActivity.this, PreferencesActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.opt_menu_remove_ads:
                        // Before onBillingInitialized fires, shows an error and still consumes the
                        // click.
                        if (!readyToPurchase) {
                            Toast.makeText(MainActivity.this, getString(R.string.msg_in_app_init_error), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        purchaseItem(Utils.getRemoveAdsProductId());
                        break;
                    case R.id.opt_menu_sobre:
                        SobreDialog aboutDialog = new SobreDialog(MainActivity.this);
                        aboutDialog.Show();
                        break;
                    default:
                        contains = false;
                }

                return contains;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            public void onDismiss(PopupMenu menu) {
                //does nothing
            }

        });

        // The menu with the remove-ads entry is used only when billing is available and the
        // product is not owned; otherwise menu_no_ads is used.
        popup.inflate(!checkNoAdsPurchased() && isBillingSupported() ? R.menu.menu : R.menu.menu_no_ads);
        marcaOpcaoPopupMenu(popup.getMenu(), null);
        habilitaItensMenu(popup.getMenu());

        popup.show();
    }

    private void atualizaTelaPesquisa() {

        tv_titulo.setVisibility(modoPesquisa ? View.GONE : View.VISIBLE);
        iv_menu.setVisibility(modoPesquisa ? View.GONE : View.VISIBLE);
        et_filtro.setVisibility(modoPesquisa ? View.VISIBLE : View.GONE);
        iv_fechar.setVisibility(modoPesquisa ? View.VISIBLE : View.GONE);

    }

    /**
     * Picks the plural form from the count: 0 gives msg_nenhumRegistro, 1 gives msg_um_registro,
     * and 12 gives msg_mais_registros formatted with 12.
     */
    private void atualizaQtdeRegistros(int qtde) {

        if (qtde == 0)
            tv_qtde_games.setText(getString(R.string.msg_nenhumRegistro));
        else
            tv_qtde_games.setText(qtde == 1 ? getString(R.string.msg_um_registro) : getString(R.string.msg_mais_registros, qtde));

    }

    /**
     * Nulls LoadDataTask.FULL_LIST before loading, so the next task does not find the previous
     * list there.
     */
    public void reiniciaDados(boolean exibir_mensagem) {
        LoadDataTask.FULL_LIST = null;
        carregaDados();
        if (exibir_mensagem) {
            Toast.makeText(this, getString(R.string.msg_data_updated), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the list, labels and empty text and shows only the progress bar; terminaCarregarDados
     * reverses this when results arrive.
     */
    public void carregaDados() {

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tv_versao_json.setVisibility(View.GONE);
        tv_qtde_games.setVisibility(View.GONE);
        tv_empty.setVisibility(View.GONE);

        // The task gets the field values as they are now, so any later change needs another
        // carregaDados call.
        LoadDataTask task = new LoadDataTask(this, filter, sort, sortDirection, onlyPhysical);
        task.execute();

    }

    /**
     * A null or empty list skips the adapter step and ends with the empty message. The list stays
     * hidden because carregaDados hid it.
     */
    public void terminaCarregarDados(List<Game> list) {

        progressBar.setVisibility(View.GONE);

        if (list != null && list.size() > 0) {

            atualizaQtdeRegistros(list.size());

            tv_qtde_games.setVisibility(View.VISIBLE);

            adapter = new GameAdapter(this, list);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            if (modoPesquisa)
                searchGame(et_filtro.getText().toString());
            else if (filter != null && filter.equals("todos"))
                restoreRecyclerPosition();

        }

        // A null or empty date makes the label INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        String data = Utils.convertLongDateToString(Preferencias.getLastUpdate(), Utils.MASCARA_DATA_PT);
        if (data != null && data.length() > 0) {
            tv_versao_json.setText(getString(R.string.str_updated, data));
            tv_versao_json.setVisibility(View.VISIBLE);
        } else
            tv_versao_json.setVisibility(View.INVISIBLE);

        // Offline loads skip the interstitial and leave FIRST_TIME true, so the first online load
        // still runs the one-time events.
        if (Utils.verificaConexaoInternet(this)) {
            /*
             * O anúncio do Admob é carregado no Load assim que o aplicativo abre
             * e deixo o mesmo pronto para exibir quando o usuário estiver voltando
             * para a lista.
             */
            if (Preferencias.getAdmobChecker(checkNoAdsPurchased())) Admob.carregaInterstitial(this);
            /*
             * Realiza determinados eventos apenas no primeiro acesso pelo usuário.
             */
            if (FIRST_TIME) {
                FIRST_TIME = false;
                eventsFirstTimeOnly();
            }
        }

        // Checked after the online work, so an empty result still loads the interstitial and runs
        // the first-time events when online.
        if (list == null || list.size() == 0) {
            tv_qtde_games.setVisibility(View.INVISIBLE);
            tv_empty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The count shown comes from the filtered result reported by onFilterComplete, not from the
     * full list.
     */
    private void searchGame(String texto) {
        if (adapter != null)
            adapter.search(texto, new FilterListener() {
                public void onFilterComplete(int count) {
                    atualizaQtdeRegistros(count);
                }
            });
    }

    public void carregaMenuFiltros(View view) {

        PopupMenu popup = new PopupMenu(getApplicationContext(), view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                boolean contains = true;

                switch (item.getItemId()) {

                    case R.id.opt_menu_todos:
                        if (!filter.equals("todos")) {
                            filter = "todos";
                            carregaDados();
                        }
                        break;
                    case R.id.opt_menu_proximos_lancamentos:
                        if (!filter.equals("lancamentos")) {
                            if (filter != null && filter.equals("todos"))
                                saveRecyclerPosition();
                            filter = "lancamentos";
                            carregaDados();
                        }
                        break;
                    case R.id.opt_menu_meus_jogos:
                        if (!filter.equals("meus_jogos")) {
                            if (filter != null && filter.equals("todos"))
                                saveRecyclerPosition();
                            filter = "meus_jogos";
                            carregaDados();
                        }
                        break;
                    case R.id.opt_menu_meus_desejos:
                        if (!filter.equals("meus_desejos")) {
                            if (filter != null && filter.equals("todos"))
                                saveRecyclerPosition();
                            filter = "meus_desejos";
                            carregaDados();
                        }
                        break;
                    case R.id.opt_menu_midia_fisica:
                        // isChecked reports the state before this click, so the flag becomes its
                        // opposite: an unchecked item sets onlyPhysical to true.
                        onlyPhysical = !item.isChecked();
                        carregaDados();
                        break;
                    default:
                        contains = false;
                }

                return contains;

            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            public void onDismiss(PopupMenu menu) {
                //does nothing
            }

        });

        popup.inflate(R.menu.menu_filtro);
        // Checks the item for the current filter; the physical-media item is checked from
        // onlyPhysical instead.
        marcaOpcaoPopupMenu(popup.getMenu(), filter);

        popup.show();
    }

    public void carregaMenuOrdenacao(View view) {

        PopupMenu popup = new PopupMenu(getApplicationContext(), view);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                boolean contains = true;

                switch (item.getItemId()) {
                    case R.id.opt_menu_titulo:
                        // mudaDirecaoOrderBy runs before sort changes, so picking the current sort
                        // toggles the direction and another sort keeps it. From titulo asc,
                        // tapping titulo gives titulo desc; tapping data next gives data desc.
                        mudaDirecaoOrderBy(sort.equals("titulo"));
                        sort = "titulo";
                        carregaDados();
                        break;
                    case R.id.opt_menu_data:
                        mudaDirecaoOrderBy(sort.equals("data"));
                        sort = "data";
                        carregaDados();
                        break;
                    case R.id.opt_menu_tamanho:
                        mudaDirecaoOrderBy(sort.equals("tamanho"));
                        sort = "tamanho";
                        carregaDados();
                        break;
                    case R.id.opt_menu_preco:
                        mudaDirecaoOrderBy(sort.equals("preco"));
                        sort = "preco";
                        carregaDados();
                        break;
                    default:
                        contains = false;
                }

                return contains;

            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            public void onDismiss(PopupMenu menu) {
                //does nothing
            }

        });

        popup.inflate(R.menu.menu_ordenacao);
        marcaOpcaoPopupMenu(popup.getMenu(), sort);

        popup.show();
    }

    private void mudaDirecaoOrderBy(boolean sameSort) {
        // When the same sort is picked, any value other than "asc" becomes "asc".
        if (sameSort)
            sortDirection = sortDirection.equals("asc") ? "desc" : "asc";
    }

    public void onClickGameItem(Game game) {
        // The flag makes the next onResume skip its reload, and the saved position is what gets
        // restored.
        naoAtualizar = true;
        saveRecyclerPosition();
        GameInfoDialog dialog = new GameInfoDialog(this, game);
        dialog.Show();
    }

    /**
     * Shows the status options; the chosen index is stored as the game's user status, and the
     * screen updates only after the database write succeeds.
     */
    public void onLongClickGameItem(final Game game, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(R.array.menu_long_click, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index picked in R.array.menu_long_click; the in-memory game and its
                // row change only when the update touched a row.
                if (updateDatabaseUserStatus(game.getId(), which)) {
                    game.setUserStatus(which);
                    adapter.notifyItemChanged(position);
                }
            }
        });
        builder.show();

    }

    /**
     * Called on resume and after purchase events, so the banner follows both the connection state
     * and ownership of the remove-ads product.
     */
    public void validaAdmobBanner() {
        LinearLayout ll_banner = findViewById(R.id.ll_admob);
        // The banner is loaded once into this screen's layout and stays while online and not
        // purchased, with the count text above it; any other case hides it and pins the count
        // text to the bottom.
        if (Utils.verificaConexaoInternet(this) && !checkNoAdsPurchased()) {
            // The banner is created only while its container is empty; later calls just toggle
            // visibility.
            if (ll_banner.getChildCount() == 0)
                Admob.carregarBanner(this, ll_banner);
            ll_banner.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) tv_qtde_games.getLayoutParams())
                    .removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Static flag that lets other classes read whether the banner is showing.
            Admob.BANNER_VISIBLE = true;
        } else {
            ll_banner.setVisibility(View.GONE);
            Utils.fixaViewNoRodape(tv_qtde_games);
            Admob.BANNER_VISIBLE = false;
        }
    }

    /**
     * valor_comparacao holds the current filter or sort string, which checks the matching item;
     * items with ids not listed here are left unchanged.
     */
    private void marcaOpcaoPopupMenu(Menu menu, String valor_comparacao) {

        for (int cont = 0; cont < menu.size(); cont++) {

            MenuItem mi = menu.getItem(cont);

            switch (mi.getItemId()) {

                case R.id.opt_menu_pesquisar:
                case R.id.opt_menu_filtrar:
                case R.id.opt_menu_ordenar:
                case R.id.opt_menu_informacoes:
                    // Search, filter, sort and info stay disabled while the progress bar is
                    // visible, that is, while a load runs.
                    mi.setEnabled(progressBar.getVisibility() == View.GONE);
                    break;
                case R.id.opt_menu_todos:
                    if (valor_comparacao.equals("todos"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_proximos_lancamentos:
                    if (valor_comparacao.equals("lancamentos"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_meus_jogos:
                    if (valor_comparacao.equals("meus_jogos"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_meus_desejos:
                    if (valor_comparacao.equals("meus_desejos"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_midia_fisica:
                    mi.setChecked(onlyPhysical);
                    break;
                case R.id.opt_menu_titulo:
                    if (valor_comparacao.equals("titulo"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_data:
                    if (valor_comparacao.equals("data"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_tamanho:
                    if (valor_comparacao.equals("tamanho"))
                        mi.setChecked(true);
                    break;
                case R.id.opt_menu_preco:
                    if (valor_comparacao.equals("preco"))
                        mi.setChecked(true);
                    break;

            }

        }

    }

    /**
     * Applies the same enabling rule as marcaOpcaoPopupMenu and reads no comparison value.
     */
    private void habilitaItensMenu(Menu menu) {

        for (int pos = 0; pos < menu.size(); pos++) {

            MenuItem mi = menu.getItem(pos);

            switch (mi.getItemId()) {

                case R.id.opt_menu_pesquisar:
                case R.id.opt_menu_filtrar:
                case R.id.opt_menu_ordenar:
                case R.id.opt_menu_informacoes:
                    mi.setEnabled(progressBar.getVisibility() == View.GONE);
                    break;

            }

        }

    }

    private void checkLanguage() {

        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration conf = getResources().getConfiguration();
            // Builds the locale from the language preference and applies it to the resources. Any
            // failure is logged and the current configuration stays.
            conf.locale = new Locale(Preferencias.getLanguage(this));
            getResources().updateConfiguration(conf, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looks the views up again after the locale change, so their texts come from the new
        // resources; tapping the title also enters search mode.
        TextView tv_titulo = findViewById(R.id.tv_titulo);
        tv_titulo.setText(getString(R.string.app_name_title));
        tv_titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modoPesquisa = true;
                atualizaTelaPesquisa();
            }
        });

        TextView tv_empty = findViewById(R.id.tv_empty);
        tv_empty.setText(getString(R.string.msg_nenhumRegistro));

    }

    private void disableSearchMode() {

        // Clearing the text fires searchGame with an empty string first; the full reload with the
        // current filter follows.
        et_filtro.setText("");
        modoPesquisa = false;
        Utils.escondeTeclado(this, et_filtro);
        atualizaTelaPesquisa();
        carregaDados();

    }

    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.str_warning));
        builder.setMessage(getString(R.string.msg_want_to_exit));

        builder.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //does nothing
            }
        });

        builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a Yes closes the activity; No just dismisses the dialog.
                finish();
            }
        });

        builder.show();

    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW.
     */
    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void saveRecyclerPosition() {
        // The null check guards calls made before onCreate has built the layout manager.
        if (layoutManager != null)
            layoutManagerState = layoutManager.onSaveInstanceState();
    }

    private void restoreRecyclerPosition() {
        // Without a snapshot the list keeps its current position.
        if (layoutManagerState != null)
            layoutManager.onRestoreInstanceState(layoutManagerState);
    }

    private void checkReviewApp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_review));
        builder.setItems(getResources().getStringArray(R.array.bt_review), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 marks the app as reviewed, opens the store and falls through into case 2,
                // which marks it again. Item 1 only closes the dialog, and every choice ends with
                // dismiss.
                switch (item) {
                    case 0:
                        Preferencias.setReviewApp();
                        Utils.openPlayStore(MainActivity.this);
                    case 2:
                        Preferencias.setReviewApp();
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Starts the notification alarm and automatic validations if enabled. It then shows either the
     * review prompt or, once the app is marked reviewed, a single remove-ads prompt.
     */
    private void eventsFirstTimeOnly() {
        if (Preferencias.getShowNotification(this))
            NotificationHelper.startAlarm(this);
        if (Preferencias.getAutomaticUpdate(this))
            new AutomaticValidations(this).execute();
        if (!Preferencias.getReviewApp(this))
            checkReviewApp();
        else if (!Preferencias.getRemoveAdsDialog(this)) {
            // The dialog flag is set before the readiness check, so if billing is not ready yet
            // this prompt is skipped for good.
            Preferencias.setRemoveAdsDialog();
            if (readyToPurchase)
                purchaseItem(Utils.getRemoveAdsProductId());
        }
    }

    private boolean isBillingSupported() {
        return BillingProcessor.isIabServiceAvailable(this);
    }

    /**
     * Returns true only when the library holds a transaction whose purchase data names the
     * remove-ads product. Missing billing, missing details and exceptions all give false.
     */
    private boolean checkNoAdsPurchased() {

        boolean flag = false;
        String productId = Utils.getRemoveAdsProductId();

        try {
            if (billingProcessor != null && isBillingSupported()) {
                TransactionDetails details = billingProcessor.getPurchaseTransactionDetails(productId);
                if (details != null) {
                    PurchaseInfo purchaseInfo = details.purchaseInfo;
                    if (purchaseInfo != null) {
                        PurchaseData purchaseData = purchaseInfo.purchaseData;
                        if (purchaseData != null) {
                            flag = purchaseData.productId != null && purchaseData.productId.equals(productId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * The purchase result comes back through the IBillingHandler callbacks and onActivityResult,
     * not through a return value.
     */
    public void purchaseItem(String itemId) {
        if (billingProcessor != null) {
            billingProcessor.purchase(MainActivity.this, itemId);
        }
    }

    /**
     * When the count text is not visible, as before the first load finishes, the debug text shows
     * the preparing message; hiding the indicator leaves that text unchanged.
     */
    public void showUpdatingProgressBar(boolean update) {
        pb_updating.setVisibility(update ? View.VISIBLE : View.INVISIBLE);
        if (update && tv_qtde_games.getVisibility() != View.VISIBLE) {
            tv_debug.setText(getString(R.string.msg_preparing_database));
            tv_debug.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens its own Database for this single update and returns true only when a row was affected;
     * any exception is logged and gives false.
     */
    private boolean updateDatabaseUserStatus(int gameId, int userStatus) {

        boolean update = false;

        try {
            Database db = new Database(this);
            db.init(true);
            long affected = db.updateGameStatus(gameId, userStatus);
            db.stop();
            update = affected != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return update;

    }

    /**
     * visibility is expected to be one of the View visibility constants; the call does nothing if
     * the view is not bound yet.
     */
    public void updateTextViewPreparingDatabase(int visibility) {
        if (tv_preparingDatabase != null)
            tv_preparingDatabase.setVisibility(visibility);
    }

    public void updateTextViewDebug(String debug) {
        if (tv_debug != null) {
            // A null or empty message hides the debug text instead of showing an empty label.
            if (debug != null && debug.length() > 0) {
                tv_debug.setText(debug);
                tv_debug.setVisibility(View.VISIBLE);
            } else
                tv_debug.setVisibility(View.INVISIBLE);
        }
    }

}
