/*
 * Builds, once at class load, the single topic grid that every design uses. The three level lists
 * come from the bronze, silver and gold arrays by removing each lower array from the next one.
 * Then body and city move down one level, and each level becomes a filler row, a marker row and
 * rows of paired topics. A parallel grid of word counts is looked up by name in Constantes.
 */
package common;

import com.weltano.learnportuguesefree.game.Constantes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The topics grid of Topics_new, rows of three cells with the word count of each cell beside it
 * ("0" for a cell that is no topic). Design 14 lays the topics out two to a row around a narrow
 * spacer (its cells are 0.35 to 0.375 of the screen width), each level under its level marker;
 * body closes level 1 and city level 2, as showLevelPopup counts them in designs 13 and 14; the
 * trophy rows close the grid, after level 3, where the level bubbles look for them.
 */
public class TopicCatalog {

    public static final String[] LEVEL1_TOPICS = Constantes.topics_bronze;
    public static final String[] LEVEL2_TOPICS = without(Constantes.topics_silver, Constantes.topics_bronze);
    public static final String[] LEVEL3_TOPICS = without(Constantes.topics_gold, Constantes.topics_silver);
    public static final String[] SILVER_TOPICS = LEVEL2_TOPICS;
    public static final String[] GOLD_TOPICS = LEVEL3_TOPICS;

    /**
     * Must stay below the LEVEL fields. Static fields are initialised in textual order, so
     * design14 would otherwise read null arrays and throw.
     */
    public static final String[][] DESIGN14_TOPICS = design14();
    public static final String[][] DESIGN14_NUMBERS = numbers(DESIGN14_TOPICS);
    public static final String[][] DESIGN11_TOPICS = DESIGN14_TOPICS;
    public static final String[][] DESIGN11_NUMBERS = DESIGN14_NUMBERS;
    public static final String[][] DESIGN12_TOPICS = DESIGN14_TOPICS;
    public static final String[][] DESIGN12_NUMBERS = DESIGN14_NUMBERS;
    public static final String[][] DESIGN13_TOPICS = DESIGN14_TOPICS;
    public static final String[][] DESIGN13_NUMBERS = DESIGN14_NUMBERS;
    public static final String[][] DEFAULT_TOPICS = DESIGN14_TOPICS;
    public static final String[][] DEFAULT_NUMBERS = DESIGN14_NUMBERS;

    /**
     * Keeps the order of topics and drops every entry equal to one in lower, since removeAll
     * removes all copies. For example, {a, b, c} without {b} gives {a, c}.
     */
    private static String[] without(String[] topics, String[] lower) {
        List<String> rest = new ArrayList<String>(Arrays.asList(topics));
        rest.removeAll(Arrays.asList(lower));
        return rest.toArray(new String[0]);
    }

    private static String[][] design14() {
        List<String> level1 = new ArrayList<String>(Arrays.asList(LEVEL1_TOPICS));
        List<String> level2 = new ArrayList<String>(Arrays.asList(LEVEL2_TOPICS));
        List<String> level3 = new ArrayList<String>(Arrays.asList(LEVEL3_TOPICS));
        // Moves body from level 2 to the end of level 1, and city from level 3 to the end of level
        // 2. remove does nothing when the name is absent, but add always appends, so both names
        // always appear in the grid.
        level1.add("body");
        level2.remove("body");
        level2.add("city");
        level3.remove("city");
        List<String[]> grid = new ArrayList<String[]>();
        addLevel(grid, "level1", level1);
        addLevel(grid, "level2", level2);
        addLevel(grid, "level3", level3);
        // One filler row separates level 3 from the trophy rows.
        grid.add(new String[]{"vacio3", "vacio1", "vacio1"});
        for (String trophy : new String[]{"bronze", "silver", "gold"}) {
            // Each trophy row has the same shape as a topic pair: the plain trophy and its
            // _diamond variant on either side of the vacio2 spacer.
            grid.add(new String[]{trophy, "vacio2", trophy + "_diamond"});
        }
        return grid.toArray(new String[0][]);
    }

    /**
     * Each level opens with a vacio3 row and a row with the level marker in the middle. Its topics
     * then fill rows two at a time, and an odd last topic is centred between vacio1 cells. For
     * example, five topics give (t0, vacio2, t1), (t2, vacio2, t3) and (vacio1, t4, vacio1), which
     * is five rows in all with the two header rows.
     */
    private static void addLevel(List<String[]> grid, String level, List<String> topics) {
        grid.add(new String[]{"vacio3", "vacio1", "vacio1"});
        grid.add(new String[]{"vacio1", level, "vacio1"});
        for (int i = 0; i < topics.size(); i += 2) {
            grid.add(i + 1 < topics.size() ? new String[]{topics.get(i), "vacio2", topics.get(i + 1)}
                    : new String[]{"vacio1", topics.get(i), "vacio1"});
        }
    }

    /**
     * Each cell gets the topics_num entry at the index where its name sits in topics_name.
     * Fillers, level markers and trophies are not found there and get "0".
     */
    private static String[][] numbers(String[][] topics) {
        List<String> names = Arrays.asList(Constantes.topics_name);
        // Always three columns, matching the rows that design14 and addLevel build.
        String[][] numbers = new String[topics.length][3];
        for (int i = 0; i < topics.length; i++) {
            for (int j = 0; j < 3; j++) {
                int index = names.indexOf(topics[i][j]);
                numbers[i][j] = index < 0 ? "0" : Constantes.topics_num[index];
            }
        }
        return numbers;
    }
}
