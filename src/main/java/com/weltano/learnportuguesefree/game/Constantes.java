/*
 * Holds the app-wide constants: the AdMob app and ad-unit ids, the database name and version, the
 * word topics with their word counts, trophy sizes, and text-size factors. ConsentEU passes
 * admob_app_id to MobileAds.initialize, uses id_interstitial_entrada for its entry ad, and scales
 * text by the textsize values. Topic names and counts are kept as parallel arrays, so the same
 * index in each array refers to the same topic.
 */
package com.weltano.learnportuguesefree.game;

public class Constantes {


    //ADMOB
    public static final String admob_app_id = "YOUR_ADMOB_APP_ID";


    //database
    public static final int db_version = 1;
    public static final String db_name = "db_LearnPortuguese";
    public static final String num_letters = "23";

    //data topics
    public static final int num_topics = 36;
    /**
     * Has 45 entries, index-aligned with topics_num. The 36 real topics match num_topics. The nine
     * placeholder slots (vacio1 to vacio6, bronze, silver, gold) sit at indices 9–11, 24–26 and
     * 42–44. For example, topics_name[12] is "wildanimal" and pairs with topics_num[12], which is
     * "15".
     */
    public static final String[] topics_name = {"letter_", "numero", "color", "actionverb", "food", "vegetable", "fruit", "drink", "tran", "vacio1", "bronze", "vacio2", "wildanimal", "farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "season", "weather", "school", "body", "clothes", "vacio3", "silver", "vacio4", "holidays", "sport", "city", "bedroom", "bathroom", "kitchen", "livingroom", "shape", "nature", "opposite", "tech", "appliance", "navidad", "space", "musical_instrument", "vacio5", "gold", "vacio6"  };
    //vacio1..vacio6, bronze, silver y gold no son temas con palabras

    private static String num_color = "14";
    /**
     * These per-topic counts, like num_color above, must stay declared above topics_num and the
     * tier arrays. Java rejects reading a static field by simple name in an initializer before the
     * field's declaration.
     */
    private static String num_numero = "37";

    private static String num_actionverb = "12";

    private static String num_food = "21";
    private static String num_vegetable = "15";
    private static String num_fruit = "12";
    private static String num_drink = "15";

    private static String num_tran = "12";

    private static String num_wildanimal = "15";
    private static String num_farmanimal = "12";
    private static String num_seanimals = "12";
    private static String num_pet = "6";
    private static String num_insect = "7";


    private static String num_daysweek = "7";
    private static String num_month = "12";
    private static String num_season = "4";
    private static String num_weather = "14";

    private static String num_school = "21";

    private static String num_body = "17";
    private static String num_clothes = "18";

    private static String num_holidays = "12";
    private static String num_sport = "15";
    private static String num_city = "9";

    private static String num_bedroom = "9";
    private static String num_bathroom = "12";
    private static String num_kitchen = "9";
    private static String num_livingroom = "10";

    private static String num_shape = "18";
    private static String num_nature = "12";
    private static String num_opposite = "12";
    private static String num_tech = "9";
    private static String num_appliance = "12";
    private static String num_navidad = "9";
    private static String num_space = "9";
    private static String num_musical_instrument = "9";



    /**
     * Each word count is stored as a String at the same index as its name in topics_name. Every
     * placeholder slot holds "0", so index 10 ("bronze") gives "0".
     */
    public static final String[] topics_num = {num_letters, num_numero, num_color, num_actionverb, num_food, num_vegetable, num_fruit, num_drink, num_tran, "0", "0", "0", num_wildanimal, num_farmanimal, num_seanimals, num_pet, num_insect, num_daysweek, num_month, num_season, num_weather, num_school, num_body, num_clothes, "0", "0", "0",  num_holidays, num_sport, num_city, num_bedroom, num_bathroom, num_kitchen, num_livingroom, num_shape, num_nature, num_opposite, num_tech, num_appliance, num_navidad, num_space, num_musical_instrument, "0", "0", "0" }; //45: ponemos 0 en trofeos y huecos


    /**
     * Equals the length of topics_minigame1, which has 4 entries.
     */
    public static final int num_tem_sin_minijuegos = 4;

    public static final int num_trophies = 3;

    /**
     * The three question counts for the bronze, silver and gold trophies.
     */
    public static final int num_questions_trophy_bronze = 10;
    public static final int num_questions_trophy_silver = 25;
    public static final int num_questions_trophy_gold = 50;


    //temas de Bronze
    public static final String[] topics_bronze = {"letter_", "numero", "color", "actionverb", "food", "vegetable", "fruit", "drink", "tran"};
    /**
     * The tiers nest. Bronze is the first 9 real topics, silver adds the next 12 for 21, and gold
     * covers all 36. Each tier's name and count arrays are index-aligned, so topics_silver[9]
     * "wildanimal" pairs with topics_silver_num[9], which is "15".
     */
    public static final String[] topics_bronze_num = {num_letters, num_numero, num_color, num_actionverb, num_food, num_vegetable, num_fruit, num_drink, num_tran }; //9

    public static final String[] topics_silver = {"letter_", "numero", "color", "actionverb", "food", "vegetable", "fruit", "drink", "tran", "wildanimal", "farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "season", "weather", "school", "body", "clothes" };
    public static final String[] topics_silver_num = {num_letters, num_numero, num_color, num_actionverb, num_food, num_vegetable, num_fruit, num_drink, num_tran, num_wildanimal, num_farmanimal, num_seanimals, num_pet, num_insect, num_daysweek, num_month, num_season, num_weather, num_school, num_body, num_clothes }; //21

    public static final String[] topics_gold = {"letter_", "numero", "color", "actionverb", "food", "vegetable", "fruit", "drink", "tran", "wildanimal", "farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "season", "weather", "school", "body", "clothes", "holidays", "sport", "city", "bedroom", "bathroom", "kitchen", "livingroom", "shape", "nature", "opposite", "tech", "appliance", "navidad", "space", "musical_instrument"  };
    public static final String[] topics_gold_num = {num_letters, num_numero, num_color, num_actionverb, num_food, num_vegetable, num_fruit, num_drink, num_tran, num_wildanimal, num_farmanimal, num_seanimals, num_pet, num_insect, num_daysweek, num_month, num_season, num_weather, num_school, num_body, num_clothes, num_holidays, num_sport, num_city, num_bedroom, num_bathroom, num_kitchen, num_livingroom, num_shape, num_nature, num_opposite, num_tech, num_appliance, num_navidad, num_space, num_musical_instrument  }; //36

    public static final String[] topics_minigame1 = {"letter_", "daysweek", "month", "season"};

    public static final int gold_stars = 50;
    public static final int silver_stars = 25;
    public static final int bronze_stars = 10;


    public static final int wait_sound_vacio = 200;


    //text size
    public static final double textsize_verybig = 0.066;
    /**
     * These are fractions, not pixel sizes. ConsentEU multiplies one by its hypotenuse value and
     * applies the product with TypedValue.COMPLEX_UNIT_PX. For example, textsize_euconsent 0.02
     * times 2000 gives 40 px.
     */
    public static final double textsize_big = 0.053;
    public static final double textsize_mediumbig = 0.046;
    public static final double textsize_head = 0.04;
    public static final double textsize_medium = 0.03;
    public static final double textsize_learn = 0.035;
    public static final double textsize_grid = 0.038;
    public static final double textsize_small = 0.026;
    public static final double textsize_euconsent = 0.02;
    public static final double textsize_verysmall = 0.016;
    public static final double textsize_veryverysmall = 0.010;


    //ENLACES DE THE APP PRIVACY POLICY
    public static final String link_privacy_webpage = "http://www.appmaker.example/privacy";


    //ADS
    public static final String id_interstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * ConsentEU loads this unit in onCreate, only on a later launch whose stored content rating is
     * not G or PG. It shows the ad after the wait when the EU message is not needed.
     */
    public static final String id_interstitial_entrada = "YOUR_INTERSTITIAL_ENTRADA_AD_UNIT_ID";

}
