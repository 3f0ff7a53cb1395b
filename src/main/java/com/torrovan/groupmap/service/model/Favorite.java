/*
 * Holds one favorite entry; isFavorit starts true.
 */
package com.torrovan.groupmap.service.model;

public class Favorite {

    public String favID;
    public String name;
    public String address;
    public String cat;
    public String image;
    public boolean isFavorit = true;

    /**
     * Returns only the name, which is null if never set.
     */
    @Override
    public String toString() {
        return name;
    }

}
