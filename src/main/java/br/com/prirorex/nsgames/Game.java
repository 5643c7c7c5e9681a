/*
 * Plain data holder. The constructor takes the catalogue fields as stored, and
 * Database.getGamesList fills the derived fields afterwards through the setters. The getters that
 * compute, such as those for the release year, the date in milliseconds and the size in bytes,
 * work from the raw release and size text on each call instead of caching.
 */
package br.com.prirorex.nsgames;

/**
 * One game of the catalogue, with the user's status and the prices already formatted for display.
 */
class Game {

    private int id;
    private String title;
    private String url;
    private String image;
    private String size;
    private String release;
    private boolean physical;
    private String players;
    private String slug;

    /**
     * Stays -1 until setDaysToUsRelease is called.
     */
    private int daysToUsRelease = -1;
    /**
     * Null until set, in which case getVisibleRelease falls back to the raw release text.
     */
    private String visibleRelease;
    private int userStatus = 0;

    /**
     * The raw dollar amount, kept beside the formatted strings below; all five price fields change
     * together through setPrices.
     */
    private float priceUsd = 0;
    private String price = "";
    private String priceBest = "";
    private String priceBestEshop = "";
    private int priceDiscount = 0;

    Game(int id, String title, String url, String image, String size, String release,
         boolean physical, String players, String slug) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.image = image;
        this.size = size;
        this.release = release;
        this.physical = physical;
        this.players = players;
        this.slug = slug;
    }

    int getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }

    String getImage() {
        return image;
    }

    String getSize() {
        return size;
    }

    String getRelease() {
        return release;
    }

    boolean getPhysical() {
        return physical;
    }

    String getPlayers() {
        return players;
    }

    String getSlug() {
        return slug;
    }

    int getDaysToUsRelease() {
        return daysToUsRelease;
    }

    void setDaysToUsRelease(int daysToUsRelease) {
        this.daysToUsRelease = daysToUsRelease;
    }

    /**
     * The release date in the chosen date format, or the release text as given when no conversion
     * was set (a year, TBD or the default format).
     */
    String getVisibleRelease() {
        return visibleRelease != null ? visibleRelease : release;
    }

    void setVisibleRelease(String visibleRelease) {
        this.visibleRelease = visibleRelease;
    }

    /**
     * The year label the statistics group by: the last four characters of the release ("TBD"
     * stays "TBD").
     */
    String getReleaseYear() {
        // E.g. "03/03/2017" gives "2017"; a text of four characters or fewer, such as "2018", is
        // returned unchanged, and null stays null.
        return release != null && release.length() > 4 ? release.substring(release.length() - 4) : release;
    }

    long getReleaseDateLong() {
        return Utils.convertStringDateToLong(Utils.getValidDate(release), Utils.MASCARA_DATA_PT);
    }

    long getSizeInBytes() {
        return Utils.ConvertSizeInBytes(size);
    }

    int getUserStatus() {
        return userStatus;
    }

    void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    float getPriceUsd() {
        return priceUsd;
    }

    String getPrice() {
        return price;
    }

    String getPriceBest() {
        return priceBest;
    }

    String getPriceBestEshop() {
        return priceBestEshop;
    }

    int getPriceDiscount() {
        return priceDiscount;
    }

    void setPrices(float priceUsd, String price, String priceBest, String priceBestEshop, int priceDiscount) {
        this.priceUsd = priceUsd;
        this.price = price;
        this.priceBest = priceBest;
        this.priceBestEshop = priceBestEshop;
        this.priceDiscount = priceDiscount;
    }

}
