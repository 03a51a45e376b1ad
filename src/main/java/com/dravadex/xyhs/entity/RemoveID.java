/*
 * Holds one public id given to its only constructor; there is no no-argument constructor.
 */
package com.dravadex.xyhs.entity;

public class RemoveID {

    public String id;
    public RemoveID(String id) {
        this.id = id;
    }
}
