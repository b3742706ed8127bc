package com.weltano.learnportuguesefree.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.ScreenMetrics;

/**
 * Startup screen shown while ads load. It either shows the EU consent screen or moves on to Main
 * after a fixed delay. Back is disabled, so the screen is only left through the timer, the
 * Continue button, onResume or the ad-failure path.
 */
public class ConsentEU extends Activity{

    private InterstitialAd interstitial_entrada;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences prefs;

    /**
     * Only the consent callback sets this, and only for EEA or unknown locations. The timer and
     * onResume both read it, so a true value keeps the user on the consent screen.
     */
    private boolean mostrar_mensaje = false;
    /**
     * Set in onPause and cleared in onResume. A return after leaving the app jumps straight to
     * Main.
     */
    private boolean close_app;
    /**
     * False while the activity is paused. If the timer fires while the user is away it does
     * nothing, and onResume then does the navigation.
     */
    private boolean estoy_dentro;
    private ImageView loading_circle;

    private double hypotenuse;
    /**
     * First-time users get 4000 ms. consent_admob lowers it to 3000 for users already past the EU
     * message, before the timer is posted.
     */
    private int tiempo_espera = 4000; //milisegundos
    private boolean mostrar_interstitial_entrada = true;
    /**
     * Instance state only. Recreating the activity returns the "more info" button to its first
     * step.
     */
    private boolean show_relevent_ads_toggle = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consenteu);
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // Initialised before the entry interstitial is requested below.
        MobileAds.initialize(this, Constantes.admob_app_id);

        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        String  my_content_rating_admob = prefs.getString("my_content_rating_admob", "G");
        boolean relevant_ads = prefs.getBoolean("relevant_ads", true);

        //control de entrar/salir de la app
        close_app = false;

        //get actual resolution to adjust different sizes
        hypotenuse = ScreenMetrics.getHypotenusePixels(ConsentEU.this);

        //Loading screen
        loading_circle = (ImageView) findViewById(R.id.loading_circle);
        // Runs before consent_admob can update usuario_eumessage, so the spinner reflects what
        // earlier launches saved.
        animation_loading();


        //Solo muestra el interstitial al entrar en la app si el usuario no es el primer acceso
        boolean primer_acceso = prefs.getBoolean("primer_acceso_app", true);

        // The first launch never shows the entry interstitial. The flag is cleared at once, so
        // only the very first run is skipped.
        if (primer_acceso) {
            mostrar_interstitial_entrada = false;
            //PONEMOS EL VALOR DE PRIMER ACCESO A FALSE
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putBoolean("primer_acceso_app", false);
            editor3.commit();
        }


        //No mostramos el interstitial_entrada con los ratings G o PG
        if ((my_content_rating_admob.equals("G")) || (my_content_rating_admob.equals("PG"))) {
            // The stored rating defaults to "G", so without a saved rating the entry interstitial
            // is never loaded.
            mostrar_interstitial_entrada = false;
        }


        //cargamos el interstitial de entrada
        if ( mostrar_interstitial_entrada ) {
            // Requested now so the ad has the whole tiempo_espera delay to arrive. Only when this
            // runs is interstitial_entrada non-null.
            cargar_Interstitial_entrada();
        }


        //start consent process by invoking a properly formatted consent request.
        consent_admob();

    }

    /**
     * Decides whether the EU message is needed, then posts a single timer that later shows that
     * screen or continues to Main.
     */
    private void consent_admob(){

        boolean usuario_eumessage = prefs.getBoolean("usuario_eumessage", false);
        boolean usuario_eumessage_click_continue = prefs.getBoolean("usuario_eumessage_click_continue", false);


        // There are three paths. If the message was already handled, there is no request and the
        // wait is shorter. A returning player with no pending message is marked done without
        // asking. Anyone else triggers an asynchronous consent request.
        if (usuario_eumessage == false) { //si no ha sido usado el mensaje EU ya mostrado
            //por defecto es false
            if ( (prefs.contains("num_estrellas")) && (!prefs.getBoolean("user_eu_notshowmessage", false)) ){
                // el usuario ya ha jugado y no tiene pendiente el mensaje EU:
                // marcamos usuario_eumessage como true
                SharedPreferences.Editor editor = prefs.edit();
                // Later launches take the already-handled branch and wait 3000 ms instead of 4000.
                editor.putBoolean("usuario_eumessage", true);
                editor.commit();
            } else {

                // Necesita comprobar si es EU
                String[] usuario_publisher_id = {"YOUR_PUBLISHER_ID"};
                // The answer arrives asynchronously. If it comes after the timer below has fired,
                // mostrar_mensaje is set too late and this launch continues to Main.
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                consentInformation.requestConsentInfoUpdate(usuario_publisher_id, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // User's consent status successfully updated.
                        // Check if user location is in a region with EEA consent requirements.
                        boolean userInEEA = ConsentInformation.getInstance(ConsentEU.this).isRequestLocationInEeaOrUnknown();

                        //creación de eventos EU
                        Bundle params = new Bundle();

                        // isRequestLocationInEeaOrUnknown is also true when the location is
                        // unknown, so unknown users are treated as EEA.
                        if ( !userInEEA ) {
                            //el usuario NO es de UE
                            params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NO_EU");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                            //  poner usuario_eumessage como true
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("usuario_eumessage", true);
                            // Users outside the EEA are never asked again.
                            editor.commit();

                        } else {
                            //el usuario es de UE. Hay que dar pagina de information y hay que leer

                            //poner user_eu_notshowmessage como true
                            SharedPreferences.Editor editor = prefs.edit();
                            // Marks the message as pending. Only the Continue button clears it, so
                            // a returning player is asked again on each launch until it is
                            // clicked.
                            editor.putBoolean("user_eu_notshowmessage", true);
                            editor.commit();



                            params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EU");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                            // Read by the timer, which then shows the consent screen instead of
                            // continuing.
                            mostrar_mensaje = true;
                        }
                    }
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        //If each attempt to asynchronously request an update to the consent info fails, the app should give up.

                        //poner a true user_eu_notshowmessage
                        SharedPreferences.Editor editor = prefs.edit();
                        // A failed request also marks the message as pending. The next launch
                        // retries instead of skipping the check.
                        editor.putBoolean("user_eu_notshowmessage", true);
                        editor.commit();

                        //creación de eventos EU
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "failed");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                    }
                });
            }
        } else {
            // el usuario ya ha usado el mensaje EU
            tiempo_espera = 3000;

        }

        //creamos un timer que tras tiempo_espera ms pasa a initiateconsentEU o al Main
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // mostrar_mensaje is read when the timer fires, not when it is posted.
                if ( mostrar_mensaje ) {
                    initiateconsentEU();

                    //creación de eventos EU
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID,"interstitial_entrada");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME,"anuncio_NOmostrado_EU");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                } else {
                    // When paused, nothing happens here. onResume sees close_app and opens Main
                    // when the user returns.
                    if (estoy_dentro) { //por si mientras tanto ha salido del app

                        //LANZa el interstitial y luego lanza el main activity
                        if (mostrar_interstitial_entrada) {
                            // This opens Main itself when the ad has not loaded. Otherwise Main is
                            // opened once the ad is closed.
                            mostrar_interstitial_entrada();
                            interstitial_entrada.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // onResume may already have opened Main when the ad closed.
                                    if (isFinishing()) return;
                                    Intent i = new Intent(ConsentEU.this, Main.class);
                                    startActivity(i);
                                    finish();  // Terminar la actividad actual
                                }
                            });

                        } else {
                            //creación de eventos EU
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_NOmostrado_1access");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                            Intent i = new Intent(ConsentEU.this, Main.class);
                            startActivity(i);
                            finish();  // Terminar la actividad actual
                        }
                    }
                }

            }
        }, tiempo_espera);
    }

    /**
     * Swaps the loading view for the consent view and wires its controls. The only way out is
     * Continue, which always opens Main.
     */
    public void initiateconsentEU() {

        //mostramos la pantalla del mensaje EU y ocultamos la de carga
        LinearLayout main_layout = findViewById(R.id.pantalla_eucontent);
        LinearLayout loading_layout = findViewById(R.id.pantalla_loading);
        main_layout.setVisibility(View.VISIBLE);
        loading_layout.setVisibility(View.INVISIBLE);


        final TextView consent1 = findViewById(R.id.consent1);
        final TextView consent2 = findViewById(R.id.consent2);
        final TextView consent_moreinfo = findViewById(R.id.consent_moreinfo);
        final TextView consent_continue = findViewById(R.id.consent_continue);
        TextView company = findViewById(R.id.company);
        final TextView tv_relevant_ads = findViewById(R.id.tv_relevant_ads);
        final ToggleButton toggle_relevant_ads = (ToggleButton) findViewById(R.id.toggle_relevant_ads);


        // Sizes are fractions of hypotenuse, in pixels. For example, a hypotenuse of 2000 gives
        // 0.02 × 2000 = 40 px for the consent text.
        consent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_euconsent * hypotenuse));
        consent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_euconsent * hypotenuse));
        consent_moreinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_verysmall * hypotenuse));
        consent_continue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_mediumbig * hypotenuse));
        company.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_verysmall * hypotenuse));
        tv_relevant_ads.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_euconsent * hypotenuse));
        toggle_relevant_ads.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Constantes.textsize_euconsent * hypotenuse));


        //le asignamos aleatoriamente un OK o un CONTINUE
        if (!prefs.contains("continue_or_ok")) { //si no hay nada guardado
            // The OK / CONTINUE variant is chosen once with equal odds and saved. The user then
            // sees the same button every time, and analytics events carry the variant name.
            double aleatorio = Math.random(); //creamos numero aleatorio entre 0 y 1
            if (aleatorio < 0.5) {
                //pintamos OK
                consent_continue.setText(" OK ");
                consent_continue.setBackgroundResource(R.drawable.shape_square_ok);
                consent_continue.setTextColor(Color.parseColor("#ffffff")); //blanco
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("continue_or_ok", "ok");
                editor.commit();
            } else {
                //pintamos CONTINUE
                consent_continue.setText("CONTINUE");
                consent_continue.setBackgroundResource(R.drawable.shape_square_continue);
                consent_continue.setTextColor(Color.parseColor("#0099ff")); //azul
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("continue_or_ok", "continue");
                editor.commit();
            }
        } else {
            // Any saved value other than "ok" shows CONTINUE.
            String text = prefs.getString("continue_or_ok", "ok");
            if (text.equals("ok")) {
                consent_continue.setText(" OK ");
                consent_continue.setBackgroundResource(R.drawable.shape_square_ok);
                consent_continue.setTextColor(Color.parseColor("#ffffff")); //blanco
            } else {
                consent_continue.setText("CONTINUE");
                consent_continue.setBackgroundResource(R.drawable.shape_square_continue);
                consent_continue.setTextColor(Color.parseColor("#0099ff")); //azul
            }
        }

        //hemos entrado en la pantalla por primer vez
        if (!prefs.getBoolean("evento_eumessage", false)) {

            //creación de eventos EU
            Bundle params = new Bundle();
            // Logged only on the first display. The evento_eumessage flag is saved right after so
            // the event is not repeated.
            params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "show_message_"+prefs.getString("continue_or_ok", "ok"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("evento_eumessage", true);
            editor.commit();

        }


        consent_moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two steps. The first tap reveals the ads toggle and relabels the button. Every
                // later tap opens the privacy policy in a browser.
                if (!show_relevent_ads_toggle) {
                    show_relevent_ads_toggle = true;
                    consent_moreinfo.setText("Privacy policy");
                    consent2.setText("Can we continue to use your data to tailor ads for you?");
                    tv_relevant_ads.setVisibility(View.VISIBLE);
                    toggle_relevant_ads.setVisibility(View.VISIBLE);


                    //creación de eventos EU
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "more_info");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                } else {
                    //llevamos a la web page de la privacy policy

                    //creación de eventos EU
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "privacy_policy");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/privacy/index.html"));
                    startActivity(browserIntent);

                }
            }
        });



        // The choice is saved immediately. Continue reads it back from prefs, not from the toggle.
        toggle_relevant_ads.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("relevant_ads", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("relevant_ads", false);
                    editor.commit();
                }
            }
        });

        // Saves that the message is done, stores the ads choice with the consent SDK and leaves
        // for Main.
        consent_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //creación de eventos EU
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
                String continue_or_ok = prefs.getString("continue_or_ok","ok");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "continue"+continue_or_ok);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                //refrescamos variable de usuario_eumessage dado que el usuario
                SharedPreferences.Editor editor = prefs.edit();
                // From the next launch on, consent_admob skips the request and uses the 3000 ms
                // wait.
                editor.putBoolean("usuario_eumessage", true);
                editor.commit();

                //indicamos que el user_eu_notshowmessage = false dado que ya ha clicado continue o ok
                SharedPreferences.Editor editor2 = prefs.edit();
                // Clears the pending flag set on EEA or failure, so returning players are not
                // asked again.
                editor2.putBoolean("user_eu_notshowmessage", false);
                editor2.commit();

                //indicamos que ha clicado continue
                SharedPreferences.Editor editor4 = prefs.edit();
                editor4.putBoolean("usuario_eumessage_click_continue", true);
                editor4.commit();


                //vamos a comprobar la respuesta sobre tailor ads

                boolean relevant_ads = prefs.getBoolean("relevant_ads", true);
                // If the toggle was never touched, relevant_ads defaults to true and consent is
                // stored as PERSONALIZED.
                if (relevant_ads) {
                    // User gives consent to Admob to show them tailored ads.
                    ConsentInformation.getInstance(ConsentEU.this).setConsentStatus(ConsentStatus.PERSONALIZED);

                    //creación de eventos EU
                    Bundle params2 = new Bundle();
                    params2.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                    params2.putString(FirebaseAnalytics.Param.ITEM_NAME, "ads");
                    params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PERSONALIZED");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);
                } else {
                    ConsentInformation.getInstance(ConsentEU.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                    //creación de eventos EU
                    Bundle params2 = new Bundle();
                    params2.putString(FirebaseAnalytics.Param.ITEM_ID,"eu_consent");
                    params2.putString(FirebaseAnalytics.Param.ITEM_NAME, "ads");
                    params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NO_PERSONALIZED");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);
                }

                Intent i = new Intent(ConsentEU.this, Main.class);
                startActivity(i);
                finish();  // Terminar la actividad actual

            }
        });

    }



    /**
     * Picks one of two spinner animations depending on whether the EU message was already handled.
     */
    private void animation_loading() {
        boolean usuario_eumessage = prefs.getBoolean("usuario_eumessage", false);
        if ( usuario_eumessage == false ) {
            Animation rotate_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading);
            loading_circle.startAnimation(rotate_animation);
        } else {
            Animation rotate_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading2);
            loading_circle.startAnimation(rotate_animation);
        }
    }



    //CARGAMOS INTERSTITIAL EN EL ONCREATE
    public void cargar_Interstitial_entrada() {
        // The ad request carries the stored content rating, defaulting to "G".
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating",prefs.getString("my_content_rating_admob", "G"));
        if (!prefs.getBoolean("relevant_ads", true)){
            // "npa" = "1" asks AdMob for non-personalised ads. It is added only when the user
            // turned relevant ads off.
            extras.putString("npa", "1");
        }

        interstitial_entrada = new InterstitialAd(this);
        interstitial_entrada.setAdUnitId(Constantes.id_interstitial_entrada);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        interstitial_entrada.loadAd(adRequest);

        //creación de eventos EU
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID,"interstitial_entrada");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,"anuncio_solicitado");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }




    public void mostrar_interstitial_entrada() {

        // Needs interstitial_entrada non-null. The only caller runs when
        // mostrar_interstitial_entrada is true, which is also the condition for loading it in
        // onCreate.
        if (interstitial_entrada.isLoaded()) {

            //creación de eventos EU
            Bundle params2 = new Bundle();
            params2.putString(FirebaseAnalytics.Param.ITEM_ID,"interstitial_entrada");
            params2.putString(FirebaseAnalytics.Param.ITEM_NAME,"anuncio_mostrado");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

            interstitial_entrada.show();
        } else {

            //creación de eventos EU
            Bundle params2 = new Bundle();
            params2.putString(FirebaseAnalytics.Param.ITEM_ID,"interstitial_entrada");
            params2.putString(FirebaseAnalytics.Param.ITEM_NAME,"anuncio_NOmostrado_load");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

            Intent i = new Intent(ConsentEU.this, Main.class);
            startActivity(i);
            finish();  // Terminar la actividad actual

        }
    }


    //OBLIGATORIO PARA QUE SE QUEDE "ESTOY DENTRO" SINO VUELVE A PASAR EL ADD DE INTERSTITIALENTRADA
    @Override
    public void onResume(){
        super.onResume();
        //Metemos valor TRUE cuando dentro de la APP
        estoy_dentro = true;

        // close_app is true only after an onPause. Coming back skips the rest of this screen
        // unless the consent message is due.
        if (close_app) {
            close_app = false;
            // Not again when the closed entry ad has already opened Main.
            if (!mostrar_mensaje && !isFinishing()) {
                Intent i = new Intent(ConsentEU.this, Main.class);
                startActivity(i);
                finish();  // Terminar la actividad actual
            }
        }
    }




    //PERMITIMOS SALIDA DE LA APP CON PAUSE
    @Override
    protected void onPause(){
        super.onPause();
        //Metemos valor FALSE cuando el usuario sale de LA APP
        //AL VOLVER, onResume PASA DIRECTAMENTE AL MAIN
        estoy_dentro = false;
        // Pairs with onResume. The next return goes to Main.
        close_app = true;

    }



    /**
     * Back is swallowed so consent cannot be skipped.
     */
    @Override
    public void onBackPressed() {
        // Prevent BACK pressed.
    }

}
