/*
 * Extends POI with contact, category, flag, media, form and social fields, and lists of links,
 * promotions, comments and phone numbers; the point subtypes all share this shape.
 */
package com.torrovan.groupmap.service.model;

import java.util.ArrayList;

public class PoiInfo extends POI {

    private static final long serialVersionUID = 7994351620000174506L;

    /**
     * Most string fields default to empty, but facebookLikeId, favoriteID, groupCategoryPinIcon
     * and groupCategoryName start null, and so do the lists.
     */
    public String email = "";
    public int categoryId = 0;
    public boolean flagFavorite = false;
    public String isPromotion = "";
    public String isGallery = "";
    public String picture = "";
    public String logo = "";
    public String pin = "";
    public String type = "";
    public String lastupdate = "";
    public String showroomUrl = "";
    public String socialLink = "";
    public String extraformName = "";
    public String extraformUrl = "";
    public String countComment = "";

    public String locationId = "";

    public boolean flagOwner = false;

    public int groupCategoryID;
    public String groupCategoryPinIcon;
    public String groupCategoryName;
    public String facebookLikeId = null;

    public String favoriteID;

    public ArrayList<Link> links;
    public ArrayList<Promotion> promotions;
    public ArrayList<Comment> comments;
    public ArrayList<Telephone> tels;
    /**
     * fadingColor, categoryId and groupCategoryID are ints and start at 0 when not set.
     */
    public int fadingColor;

    public PoiInfo() {
    }

    /**
     * Sets only id and name; every other field keeps its default.
     */
    public PoiInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
