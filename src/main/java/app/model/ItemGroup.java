package app.model;

import java.util.ArrayList;

/*
 * The entity for a metadata group of linked slides in the book
 */
public final class ItemGroup {

    public String id;
    public String name;
    /**
     * Left null until assigned; callers must set it before iterating.
     */
    public ArrayList<Slide> items;

}
