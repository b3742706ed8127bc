package common;

import com.weltano.learnportuguesefree.game.Constantes;

/** SKELETON: to be laid out for the topics grid. */
public class TopicCatalog {
    private static String[][] rows(String[] cells) {
        String[][] grid = new String[cells.length / 3][];
        for (int i = 0; i < grid.length; i++) grid[i] = new String[]{cells[3 * i], cells[3 * i + 1], cells[3 * i + 2]};
        return grid;
    }

    public static final String[][] DESIGN11_TOPICS = rows(Constantes.topics_name);
    public static final String[][] DESIGN11_NUMBERS = rows(Constantes.topics_num);
    public static final String[][] DESIGN12_TOPICS = rows(Constantes.topics_name);
    public static final String[][] DESIGN12_NUMBERS = rows(Constantes.topics_num);
    public static final String[][] DESIGN13_TOPICS = rows(Constantes.topics_name);
    public static final String[][] DESIGN13_NUMBERS = rows(Constantes.topics_num);
    public static final String[][] DESIGN14_TOPICS = rows(Constantes.topics_name);
    public static final String[][] DESIGN14_NUMBERS = rows(Constantes.topics_num);
    public static final String[][] DEFAULT_TOPICS = rows(Constantes.topics_name);
    public static final String[][] DEFAULT_NUMBERS = rows(Constantes.topics_num);
    public static final String[] LEVEL1_TOPICS = Constantes.topics_bronze;
    public static final String[] LEVEL2_TOPICS = Constantes.topics_silver;
    public static final String[] LEVEL3_TOPICS = Constantes.topics_gold;
    public static final String[] SILVER_TOPICS = Constantes.topics_silver;
    public static final String[] GOLD_TOPICS = Constantes.topics_gold;
}
