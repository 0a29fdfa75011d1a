/*
 * Holds a back button's caption and description, an app bar title and a page number; the
 * constructor sets them once and only getters read them back.
 */
package ca.fennolio.android.amiandroid.utils;

public class BreadCrumb {
    private String backButtonCaption;
    private String backButtonDescription;
    private int pageNumber;
    private String appBarTitle;

    public String getBackButtonDescription() {
        return backButtonDescription;
    }

    public String getBackButtonCaption() {
        return backButtonCaption;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getAppBarTitle() {
        return appBarTitle;
    }

    /**
     * Arguments come in caption, description, title, page-number order, which is not the field
     * order.
     */
    public BreadCrumb(String backButtonCaption, String backButtonDescription, String appBarTitle, int pageNumber){
        this.backButtonCaption = backButtonCaption;
        this.backButtonDescription = backButtonDescription;
        this.pageNumber = pageNumber;
        this.appBarTitle = appBarTitle;
    }
}
