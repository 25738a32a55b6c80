/*
 * Holds one promoted app's title, store URL, icon URL and package id as plain settable fields;
 * AppAdapter reads the title, icon and store link from it.
 */
package obdaria.idcardwallet.gsdatum;

public class AppInfo {

    private String title;
    private String storeUrl;
    private String iconUrl;
    private String packageId;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
