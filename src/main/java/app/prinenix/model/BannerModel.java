/*
 * Mutable holder for one banner slide: title, image URL, type id, internal and external targets,
 * background color, an extra string and a version value. Every field is public and also reachable
 * through getter and setter pairs. The six-argument constructor fills the id, title, image, type
 * and target fields and leaves backgroundColor, internalString and versionShow null until they are
 * set.
 */
package app.prinenix.model;

public class BannerModel {

    public String Id;
    public String title;
    public String slideImageUrl;
    public String slideTypeId;
    public String internalId;
    public String externalUrl;
    public String backgroundColor;
    public String internalString;
    public String versionShow;


    public BannerModel() {
    }

    /**
     * The slideUrl parameter is stored in slideImageUrl.
     */
    public BannerModel(String id, String title, String slideUrl, String slideTypeId, String internalId, String externalUrl) {
        this.Id = id;
        this.title = title;
        this.slideImageUrl = slideUrl;
        this.slideTypeId = slideTypeId;
        this.internalId = internalId;
        this.externalUrl = externalUrl;
    }

    /**
     * Neither constructor sets versionShow; only setVersionShow or direct field access assigns it.
     */
    public String getVersionShow() {
        return versionShow;
    }

    public void setVersionShow(String versionShow) {
        this.versionShow = versionShow;
    }

    /**
     * getId and setId read and write the capitalised Id field.
     */
    public String getId() {
        return Id;
    }
    public void setId(String id) {
        this.Id = id;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }


    public String getSlideImageUrl() {
        return slideImageUrl;
    }
    public void setSlideImageUrl(String slideImageUrl) {
        this.slideImageUrl = slideImageUrl;
    }

    public String getSlideTypeId() {
        return slideTypeId;
    }
    public void setSlideTypeId(String slideTypeId) {
        this.slideTypeId = slideTypeId;
    }


    public String getInternalId() {
        return internalId;
    }
    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getExternalUrl() {
        return externalUrl;
    }
    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getInternalString() {
        return internalString;
    }
    public void setInternalString(String internalString) {
        this.internalString = internalString;
    }
}
