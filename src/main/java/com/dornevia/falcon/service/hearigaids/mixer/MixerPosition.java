/*
 * Finds a cell on a mixer grid, with rows holding sound-in level and columns holding mic level,
 * whose offset matches a requested level. offset scores a cell as its row's distance above the row
 * neutral minus its column's distance above the column neutral. locate hands the request to
 * search, which walks one cell at a time from a given start.
 */
package com.dornevia.falcon.service.hearigaids.mixer;

public class MixerPosition {

    int column, row;

    public MixerPosition(int row, int column) {
        this.column = column;
        this.row = row;
    }

    public int getSoundInLevel() {
        return row;
    }

    public int getMicLevel() {
        return column;
    }

    /**
     * Each step changes the offset by exactly one: row++ or column-- raises it, and row-- or
     * column++ lowers it. The step goes to the axis whose share of the offset is smaller, and
     * switches axis at an edge. The walk stops early at (rowSize, 0) or (0, columnSize), the two
     * extreme offsets. Example with both neutrals 5, start (5,5) and level 2: column drops to 4,
     * then row rises to 6, giving (6,4).
     */
    private static MixerPosition search(int level,
                                        int row, int column,
                                        int rowSize, int columnSize,
                                        int rowNeutral, int columnNeutral)
    {
        int offset = offset(row, column, rowNeutral, columnNeutral);
        int diff = level - offset;
        while (diff != 0) {
            if (diff > 0) {
                if (row == rowSize && column == 0) {
                    break;
                }
                if (row - rowNeutral < columnNeutral - column) {
                    if (row == rowSize) {
                        column--;
                    } else {
                        row++;
                    }
                } else {
                    if (column == 0) {
                        row++;
                    } else {
                        column--;
                    }
                }
                diff--;
            } else {
                if (column == columnSize && row == 0) {
                    break;
                }
                if (rowNeutral - row > column - columnNeutral) {
                    if (column == columnSize) {
                        row--;
                    } else {
                        column++;
                    }
                } else {
                    if (row == 0) {
                        column++;
                    } else {
                        row--;
                    }
                }
                diff++;
            }
        }

        return new MixerPosition(row, column);

    }

    public static MixerPosition locate(int level,
                                       int row, int column,
                                       int rowSize, int columnSize,
                                       int rowNeutral, int columnNeutral)
    {
        return search(level, row, column, rowSize, columnSize, rowNeutral, columnNeutral);
    }

    public static int offset(int row, int column, int rowNeutral, int columnNeutral) {
        return (row - rowNeutral) - (column - columnNeutral);
    }

}
