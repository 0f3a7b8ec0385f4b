package vlor.net.airing.widget.calendar.widget;

/**
 * Cell position tables of the calendar pages: [row][column] gives the position of a cell in its
 * page's day map. Columns count from 1 (Sunday) to 7 (Saturday); column 0 is unused. A month page
 * has 6 rows (positions 1-42), a week page one row (1-7).
 */
public class CalendarConstant {

    public static final int[][] CELL_ARRAY_MONTH = new int[6][8];
    public static final int[][] CELL_ARRAY_WEEK = new int[1][8];

    static {
        for (int row = 0; row < 6; row++) {
            for (int col = 1; col <= 7; col++) {
                CELL_ARRAY_MONTH[row][col] = row * 7 + col;
            }
        }
        for (int col = 1; col <= 7; col++) {
            CELL_ARRAY_WEEK[0][col] = col;
        }
    }
}
