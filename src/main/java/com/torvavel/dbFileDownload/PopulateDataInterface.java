package com.torvavel.dbFileDownload;

/**
 * Called once the quotes database file is ready to read.
 */
public interface PopulateDataInterface {
    void populateQuotes();
}
