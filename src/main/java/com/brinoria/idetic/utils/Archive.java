package com.brinoria.idetic.utils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;

/**
 * A packed file source. load must be called before getFile, and unload frees it.
 */
public interface Archive {

    /**
     * Name of the archive
     * @return the name of the archive
     */
    public String getName();
    
    /**
     * load the archive
     * @throws FileNotFoundException
     */
    public void load() throws FileNotFoundException;
    
    /**
     * unload the archive
     */
    public void unload();
    
    /**
     * retrieves a file from the archive
     * @param fileName the file to retrieve
     * @param type the file type
     * @return the file handle of the particular file
     * @throws FileNotFoundException
     */
    public FileHandle getFile(String fileName, Files.FileType type) throws FileNotFoundException;
}
