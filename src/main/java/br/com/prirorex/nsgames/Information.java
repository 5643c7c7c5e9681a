/*
 * Holds the counters for one release-year label; LoadDataTask.getInfoFromGame fills them and
 * InformationFragment reads them.
 */
package br.com.prirorex.nsgames;

class Information {

    private int totalReleasedGames = 0;
    private int totalPhysicalReleasedGames = 0;
    /**
     * A running total of getSizeInBytes over released games, kept as a long so large byte sums do
     * not overflow an int.
     */
    private long totalSizeReleased = 0;
    private int totalNextGames = 0;

    void incrementTotalReleasedGames() {
        this.totalReleasedGames += 1;
    }

    int getTotalReleasedGames() {
        return totalReleasedGames;
    }

    void incrementTotalPhysicalReleasedGames() {
        this.totalPhysicalReleasedGames += 1;
    }

    int getTotalPhysicalReleasedGames() {
        return totalPhysicalReleasedGames;
    }

    void incrementTotalSizeReleased(long currentSize) {
        this.totalSizeReleased += currentSize;
    }

    long getTotalSizeReleased() {
        return totalSizeReleased;
    }

    void incrementTotalNextGames() {
        this.totalNextGames += 1;
    }

    int getTotalNextGames() {
        return totalNextGames;
    }

}
