/*
 * Holds one list row's text and a flag telling a letter header from a brand.
 */
package model;

/** A row of a brand list: a brand, or the letter header that starts a group of brands. */
public class BrandItem {
    public String name;
    public boolean isHeader;

    public BrandItem(String name, boolean isHeader) {
        this.name = name;
        this.isHeader = isHeader;
    }
}
