/*
 * Holds a single public path string, set by the constructor.
 */
package ru.dravotro.share;

public class ImageEntry {
    public String path;

    public ImageEntry(String path) {
        this.path = path;
    }
}
